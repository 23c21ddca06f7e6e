/*
 * Covers three drawer actions of a signed-in MainActivity: logout while online, logout while
 * offline or refused by the server, and the about and privacy items. Each test starts from
 * Stand.main, which signs in and waits for the passenger pager. The server returned by reset lets
 * a test ask whether a token is still live, so logout is checked both in the app and on the server
 * side.
 */
package com.galsarex.android.ride_o.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.browser.customtabs.CustomTabsIntent;

import com.galsarex.android.ride_o.LauncherActivity;
import com.galsarex.android.ride_o.R;
import com.galsarex.android.ride_o.Stand;
import com.galsarex.android.ride_o.data.local.prefs.SharedPrefHelper;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ride_o.server.RideOApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityDrawerTest {

    private RideOApiServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = Stand.reset();
        main = Stand.main();
    }

    @Test
    public void logoutSignsOutTellsTheServerAndReturnsToTheLauncher() {
        // The token is captured before logout so the server can be asked about it afterwards.
        String token = SharedPrefHelper.getInstance().getAuthToken();
        Stand.drawer(main, R.id.nav_action_logout);
        // Logout waits on a server answer, so the looper is run until the launcher start is
        // queued; peek leaves the intent for the next line to take.
        Stand.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Logged out successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The server must have revoked the token, not merely the app forgetting the sign-in.
        assertFalse(server.isTokenLive(token));
    }

    @Test
    public void logoutOfflineOrRefusedStaysOnTheTrip() {
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network is how the shadow reports no connection; the saved info is put
        // back later in this test.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Stand.drawer(main, R.id.nav_action_logout);
        // No await is needed here: the offline toast appears during the tap itself, and neither
        // the sign-in nor the server token changes.
        assertEquals("No internet connection, Please try again later", ShadowToast.getTextOfLatestToast());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(server.isTokenLive(SharedPrefHelper.getInstance().getAuthToken()));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        SharedPrefHelper.getInstance().setAuthToken("expired"); // the stand-in answers 401
        Stand.drawer(main, R.id.nav_action_logout);
        // A refused logout must leave the parent on the screen: no activity is started and the
        // activity is not finishing.
        Stand.await(() -> "Could not log out !".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aboutAndPrivacyOpenInACustomTab() {
        Stand.drawer(main, R.id.nav_action_about);
        Intent about = shadowOf(main).getNextStartedActivity();
        Stand.drawer(main, R.id.nav_action_privacy_policy);
        // getNextStartedActivity is taken right after each tap, so the two intents are read in the
        // order of the taps.
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals("https://school-transit.example/", about.getDataString());
        assertEquals("https://school-transit.example/privacy-policy/", privacy.getDataString());
        // CustomTabsIntent.Builder always puts EXTRA_SESSION, so its presence separates a custom
        // tab from a plain view intent.
        assertTrue(about.hasExtra(CustomTabsIntent.EXTRA_SESSION) && privacy.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }
}
