/*
 * Robolectric tests of the profile and settings screens of MainActivity, run against the
 * RideOApiServer that Stand.reset returns. setUp resets, starts the activity and stores the push
 * flag as false, so each test can wait for the flag to turn true as the sign that a response was
 * handled. The tests read text views by id with texts, check that a 401 leaves the switch and the
 * flag unchanged, and one edits the server's private "parents" list before the profile is opened.
 */
package com.galsarex.android.ride_o.nav_options;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galsarex.android.ride_o.R;
import com.galsarex.android.ride_o.Stand;
import com.galsarex.android.ride_o.data.local.prefs.SharedPrefHelper;
import com.galsarex.android.ride_o.home.MainActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import ride_o.server.RideOApiServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileAndSettingsTest {

    /**
     * The server is kept from Stand.reset so a test can change its data before a screen asks for
     * it.
     */
    private RideOApiServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = Stand.reset();
        main = Stand.main();
        SharedPrefHelper.getInstance().setPushNotState(false);
    }

    @Test
    @Config(qualifiers = "h1000dp") // room for both passenger rows
    public void profileListsThePassengersAndTheFirstOnesContactsAndStoresThePushFlag() {
        // The drawer header already shows the parent's name and id before any drawer item is
        // opened.
        assertArrayEquals(new String[] {"Priya", "Id: #501"}, texts(
                ((NavigationView) main.findViewById(R.id.navigationView)).getHeaderView(0), R.id.tvParentName, R.id.tvParentId));
        Stand.drawer(main, R.id.nav_action_profile);
        RecyclerView list = main.findViewById(R.id.rvProfile);
        // getChildCount only counts laid-out rows, so both rows appear only with the taller screen
        // the Config qualifier gives.
        Stand.await(() -> list.getChildCount() == 2);
        int[] row = {R.id.tvChildName, R.id.tvChildId, R.id.tvPickUp, R.id.tvPickUpRoute, R.id.tvDrop, R.id.tvDropRoute};
        assertArrayEquals(new String[] {"Aarav", "Id #101", "Park Street", "North Loop", "Park Street", "N/A"},
                texts(list.getChildAt(0), row));
        assertArrayEquals(new String[] {"Diya", "Id #102", "Market Square", "North Loop", "Market Square", "North Loop"},
                texts(list.getChildAt(1), row));
        // The contacts are read from the overlay after the rows: the primary name and number, then
        // the secondary ones.
        assertArrayEquals(new String[] {"Priya", "+919876543210", "Rohan", "+919812345678"},
                texts(main.findViewById(R.id.flDrawerItems), R.id.tvNamePrimary, R.id.tvContactPrimary, R.id.tvNameSec, R.id.tvContactSec));
        assertTrue(SharedPrefHelper.getInstance().isPushNotEnabled());
    }

    @Test
    public void settingsSwitchStartsFromTheStoredFlagAndStoresItsStateOn200() {
        SwitchCompat toggle = settings();
        // The switch is off because setUp stored the flag as false.
        assertFalse(toggle.isChecked());
        toggle.performClick();
        Stand.await(() -> SharedPrefHelper.getInstance().isPushNotEnabled());
        assertTrue(toggle.isChecked());
    }

    @Test
    public void settingsSwitchStateIsNotStoredWhenTheServerRefuses() {
        // The token is made invalid before settings opens, so the request the toggle sends is
        // refused.
        SharedPrefHelper.getInstance().setAuthToken("expired"); // the stand-in answers 401
        SwitchCompat toggle = settings();
        toggle.performClick();
        // This log text is "response code :401", which differs from the notifications fragment's
        // "responseCode :401"; each wait must match its own fragment.
        Stand.await(() -> ShadowLog.getLogsForTag("SettingsFragment").stream()
                .anyMatch(item -> item.msg.contains("response code :401")));
        assertFalse(SharedPrefHelper.getInstance().isPushNotEnabled());
        assertFalse(toggle.isChecked()); // back to the stored state
    }

    @Test
    public void profileOfAnAccountWithNoPassengersStillStoresThePushFlag() {
        // ReflectionHelpers reads the server's private "parents" field, and the first parent's
        // passenger_details is replaced by an empty array before the profile is requested.
        List<JsonObject> parents = ReflectionHelpers.getField(server, "parents");
        parents.get(0).add("passenger_details", new JsonArray());
        Stand.drawer(main, R.id.nav_action_profile);
        // Waiting on the flag ensures the profile response was handled before the empty adapter is
        // checked.
        Stand.await(() -> SharedPrefHelper.getInstance().isPushNotEnabled());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rvProfile)).getAdapter().getItemCount());
    }

    private SwitchCompat settings() {
        Stand.drawer(main, R.id.nav_action_settings);
        return main.findViewById(R.id.scNotToggle);
    }

    /**
     * Each id must name a TextView under parent, and the result keeps the order of ids.
     */
    private static String[] texts(View parent, int... ids) {
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = ((TextView) parent.findViewById(ids[i])).getText().toString();
        }
        return texts;
    }
}
