/*
 * Robolectric tests drive MainActivity for a signed-in passenger and check both the screen and
 * what the RideOApiServer returned by Stand.reset recorded. Each test runs setUp first, then
 * start(), which waits until the passenger and its live data have loaded. After that, each test
 * acts through view clicks, dialog buttons, drawer items and the map's marker-click listener,
 * which is read by reflection. Waits go through Stand.await with a condition, or through
 * Stand.idle. Whether the screen is following the bus is judged by listening(), which scans the
 * FirebaseDatabase instance's registrations for the bus fix path.
 */
package com.galsarex.android.ride_o.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.galsarex.android.ride_o.R;
import com.galsarex.android.ride_o.Stand;
import com.galsarex.android.ride_o.data.local.prefs.SharedPrefHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import ride_o.server.RideOApiServer;

/** The card's change-point and cancel buttons, bus feedback and the call to the school, on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTripActionsTest {

    /**
     * Marker positions the tests tap; the assertions show this one as point 3, Market Square, a
     * point the passenger can move to.
     */
    private static final LatLng MARKET_SQUARE = new LatLng(28.595, 77.195);
    /**
     * Position of the passenger's current point, Park Street, which the change panel must refuse
     * as a new choice.
     */
    private static final LatLng PARK_STREET = new LatLng(28.585, 77.185);
    /**
     * Database path of the bus's live position; it must be registered while the card shows and
     * unregistered while the change panel is open.
     */
    private static final String BUS_FIX = "school-1/vehicle-1/lat_lng";

    private RideOApiServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        // A fresh server per test, so the pointChanges, cancellations and feedbacks lists start
        // empty.
        server = Stand.reset();
        // Signing in before start() lets MainActivity load the passenger instead of sending the
        // user to login.
        Stand.signIn();
    }

    @Test
    public void changePickupSendsTheChosenPointAndRestoresTheMap() {
        start();
        assertTrue(listening(BUS_FIX));
        // Opening the panel swaps the passenger pager for the change layout, stops following the
        // bus and draws the route's 3 points as markers.
        openChangePanel(R.id.btnChange);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutChangePickUp).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.vpPassengerInfo).getVisibility());
        assertFalse(listening(BUS_FIX));
        assertEquals(3, markers().size());
        assertEquals("Park Street", text(R.id.tvCurrentPointName));

        tap(MARKET_SQUARE);
        assertEquals("New Pickup point: 3, Market Square", text(R.id.tvInstruction));
        assertSubmitColor(R.color.button_submit_green);
        main.findViewById(R.id.rlSubmitPickUpPoint).performClick();
        Stand.await(() -> main.findViewById(R.id.vpPassengerInfo).getVisibility() == View.VISIBLE);

        // Passenger 101's pickup trip sends the new pick_up_point 3 with drop_point 0, along with
        // its route and vehicle ids.
        assertEquals(101, server.pointChanges().get(0).passengerId);
        assertEquals("{\"trip_type\":\"PickUp\",\"drop_point\":0,\"pick_up_point\":3,\"route_id\":\"route-1\","
                + "\"vehicle_id\":\"vehicle-1\"}", server.pointChanges().get(0).body.toString());
        // Idling lets the bus listener be registered again and the pickup marker move before they
        // are checked.
        Stand.idle();
        assertTrue(listening(BUS_FIX));
        assertEquals(MARKET_SQUARE, ReflectionHelpers.<Marker>getField(main, "pickUpMarker").getPosition());
    }

    @Test
    public void failedPointChangeRestoresTheMap() {
        start();
        openChangePanel(R.id.btnChange);
        tap(MARKET_SQUARE);
        // With the server unreachable, the send fails, but the latest dialog is closed, the panel
        // hides and the bus listener comes back.
        server.setReachable(false);
        main.findViewById(R.id.rlSubmitPickUpPoint).performClick();
        Stand.await(() -> main.findViewById(R.id.vpPassengerInfo).getVisibility() == View.VISIBLE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.layoutChangePickUp).getVisibility());
        assertTrue(listening(BUS_FIX));
        assertTrue(server.pointChanges().isEmpty());
    }

    @Test
    public void currentPointIsNotAChoice() {
        start();
        openChangePanel(R.id.btnChange);
        tap(MARKET_SQUARE);
        // Tapping the current point after another one replaces the earlier choice, so submit turns
        // grey and only shows a toast.
        tap(PARK_STREET);
        assertEquals("Select a point other than your current point", text(R.id.tvInstruction));
        assertSubmitColor(R.color.feedback_button_grey);
        main.findViewById(R.id.rlSubmitPickUpPoint).performClick();
        Stand.idle();
        assertEquals("Select a pickup point!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutChangePickUp).getVisibility());
        assertTrue(server.pointChanges().isEmpty());
    }

    @Test
    public void backAndMenuLeaveThePanelButRecenterDoesNot() {
        start();
        openChangePanel(R.id.btnChange);
        // Recenter keeps the panel open, while back and the home menu item both close it and
        // resume following the bus.
        shadowOf(main).clickMenuItem(R.id.action_recenter);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutChangePickUp).getVisibility());
        main.onBackPressed();
        Stand.idle();
        assertEquals(View.GONE, main.findViewById(R.id.layoutChangePickUp).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.vpPassengerInfo).getVisibility());
        assertTrue(listening(BUS_FIX));

        openChangePanel(R.id.btnChange);
        shadowOf(main).clickMenuItem(android.R.id.home);
        Stand.idle();
        assertEquals(View.GONE, main.findViewById(R.id.layoutChangePickUp).getVisibility());
    }

    @Test
    public void cancelPickupAsksFirstAndNeedsTheNetwork() {
        start();
        Button cancel = main.findViewById(R.id.btnCancel);
        assertEquals("Cancel Pickup", cancel.getText().toString());
        // The first click only opens a confirmation, so nothing has been sent before confirm().
        cancel.performClick();
        assertTrue(server.cancellations().isEmpty());
        confirm();
        Stand.await(() -> "Canceled successfully!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("{\"trip_type\":\"Cancel\"}", server.cancellations().get(0).body.toString());
        assertEquals(101, server.cancellations().get(0).passengerId);

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline, so the cancel click shows only a toast;
        // ShadowDialog.reset makes the null check below see dialogs from this click alone.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ShadowDialog.reset();
        Stand.idle();
        cancel.performClick();
        assertEquals(main.getString(R.string.no_connectivity), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void dropRouteCancelsAndChangesTheDrop() {
        // A Drop route switches the cancel label and the trip_type of the cancel body to Drop.
        Stand.write("school-1/vehicle-1/route-1/route_type", "Drop");
        start();
        Button cancel = main.findViewById(R.id.btnCancel);
        assertEquals("Cancel Drop", cancel.getText().toString());
        cancel.performClick();
        confirm();
        Stand.await(() -> server.cancellations().size() == 1);
        assertEquals("{\"trip_type\":\"Drop\"}", server.cancellations().get(0).body.toString());

        // Once the passenger is marked Boarded, the change-drop button is shown and its panel sets
        // drop_point 3 with pick_up_point 0.
        Stand.write("school-1/vehicle-1/route-1/points/point-2/passengers/school-1-passenger-101/status", "Boarded");
        Stand.idle();
        assertTrue(main.findViewById(R.id.btnChangeDrop).isShown());
        openChangePanel(R.id.btnChangeDrop);
        tap(MARKET_SQUARE);
        assertEquals("New Drop point: 3, Market Square", text(R.id.tvInstruction));
        main.findViewById(R.id.rlSubmitPickUpPoint).performClick();
        Stand.await(() -> server.pointChanges().size() == 1);
        assertEquals("{\"trip_type\":\"Drop\",\"drop_point\":3,\"pick_up_point\":0,\"route_id\":\"route-1\","
                + "\"vehicle_id\":\"vehicle-1\"}", server.pointChanges().get(0).body.toString());
    }

    @Test
    public void feedbackAfterTheTripIsSentAndItsNodeRemoved() {
        // With no vehicle_id, the trip counts as over, so the feedback button shows.
        Stand.write("school-1-passenger-101/vehicle_id", null);
        start();
        View fab = main.findViewById(R.id.fabFeedBack);
        assertEquals(View.VISIBLE, fab.getVisibility());
        AlertDialog dialog = openFeedback(fab);
        assertEquals("Driver: Ravi Kumar", ((TextView) dialog.findViewById(R.id.tvDriverName)).getText().toString());
        ((EditText) dialog.findViewById(R.id.etFeedback)).setText("Bus was on time");
        dialog.findViewById(R.id.rlSubmitFeedbackButton).performClick();
        Stand.await(() -> "Feedback successfully submitted!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Bus was on time", server.feedbacks().get(0).get("feed_back").getAsString());
        assertEquals("Ravi Kumar", server.feedbacks().get(0).get("driver_name").getAsString());
        assertEquals(View.GONE, fab.getVisibility());
        // After a successful send, the feed_back node is gone from the in-memory database root and
        // the button hides.
        assertFalse(ReflectionHelpers.getField(FirebaseDatabase.getInstance(), "root").toString().contains("feed_back"));
    }

    @Test
    public void emptyFeedbackIsRefused() {
        Stand.write("school-1-passenger-101/vehicle_id", null);
        start();
        AlertDialog dialog = openFeedback(main.findViewById(R.id.fabFeedBack));
        dialog.findViewById(R.id.rlSubmitFeedbackButton).performClick();
        assertEquals("Feedback can't be empty", ShadowToast.getTextOfLatestToast());
        // An empty text is refused locally and the dialog stays open.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void feedbackWaitsForItsDataAndAFailedSendIsReported() {
        Stand.write("school-1-passenger-101/vehicle_id", null);
        start();
        View fab = main.findViewById(R.id.fabFeedBack);
        // Here the fab is clicked without idling, so the driver data has not arrived and submit is
        // refused; after the idle, a send to an unreachable server fails and the button stays.
        fab.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.llWriteFeedbackButton).performClick();
        ((EditText) dialog.findViewById(R.id.etFeedback)).setText("Bus was on time");
        dialog.findViewById(R.id.rlSubmitFeedbackButton).performClick();
        assertEquals("Data not available, try again later!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        Stand.idle();
        server.setReachable(false);
        dialog.findViewById(R.id.rlSubmitFeedbackButton).performClick();
        Stand.await(() -> "Can't submit feedback. Please try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, fab.getVisibility());
    }

    @Test
    public void callSchoolForAPassengerMissingFromTheProfileUsesTheirNode() {
        // Passenger 109 is only in the saved list, so its call number comes from its own database
        // node.
        SharedPrefHelper.getInstance().setPassengers(new ArrayList<>(List.of("school-1-passenger-109")));
        Stand.write("school-1-passenger-109/id", 109);
        Stand.write("school-1-passenger-109/name", "Kabir");
        Stand.write("school-1-passenger-109/account_phone_number", "+911140002000");
        start();
        askToCall();
        assertEquals("Call +911140002000 ?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
    }

    @Test
    public void callSchoolCallsTheProfileNumber() {
        // The node number differs from the profile's school number; the dialog must show the
        // profile's +911140001000.
        Stand.write("school-1-passenger-101/account_phone_number", "+910000000000");
        start();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        askToCall();
        assertEquals("Call +911140001000 ?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        confirm();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+911140001000", call.getDataString());
    }

    @Test
    public void callNeedsPermissionAndSim() {
        start();
        askToCall();
        confirm();
        // Without CALL_PHONE, confirming requests the permission, and a denial shows a toast.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // Clearing started activities makes the final null check cover only the SIM-absent
        // attempt.
        shadowOf(main).clearNextStartedActivities();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Go to Settings and enable permission", ShadowToast.getTextOfLatestToast());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        TelephonyManager telephony = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        // With the permission granted but no SIM, confirming shows a toast and starts no call.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        askToCall();
        confirm();
        assertEquals("Mobile network not found.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /** MainActivity after a signed-in start, once the passenger and its live data have arrived. */
    private void start() {
        main = Robolectric.setupActivity(MainActivity.class);
        // Both are needed: the passenger field is set and the progress overlay is hidden once
        // loading ends.
        Stand.await(() -> ReflectionHelpers.getField(main, "passenger") != null
                && main.findViewById(R.id.flProgressIndicator).getVisibility() == View.GONE);
    }

    /**
     * Clicks the fab, idles so the dialog's data can arrive, then taps the write button to reveal
     * the text box and submit button.
     */
    private AlertDialog openFeedback(View fab) {
        fab.performClick();
        Stand.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.llWriteFeedbackButton).performClick();
        return dialog;
    }

    /**
     * Fires the drawer's call-school item directly, without opening the drawer.
     */
    private void askToCall() {
        NavigationView drawer = main.findViewById(R.id.navigationView);
        drawer.getMenu().performIdentifierAction(R.id.nav_action_call_school, 0);
    }

    /**
     * Presses the positive button of whichever dialog opened last, then idles so its action
     * completes.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Stand.idle();
    }

    /**
     * Clicks the given change button and waits until currentPickUpMarker is set, which happens
     * once the panel has drawn its markers.
     */
    private void openChangePanel(int button) {
        main.findViewById(button).performClick();
        Stand.await(() -> ReflectionHelpers.getField(main, "currentPickUpMarker") != null);
    }

    /**
     * Each marker whose position equals the point exactly is passed to the map's click listener,
     * so a point with no marker does nothing.
     */
    private void tap(LatLng point) {
        GoogleMap map = ReflectionHelpers.getField(main, "googleMap");
        for (Marker marker : markers()) {
            if (marker.getPosition().equals(point)) {
                ReflectionHelpers.<GoogleMap.OnMarkerClickListener>getField(map, "onMarkerClickListener").onMarkerClick(marker);
            }
        }
        Stand.idle();
    }

    private List<Marker> markers() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(main, "googleMap"), "markers");
    }

    /**
     * True as soon as one database registration has exactly this path.
     */
    private boolean listening(String path) {
        for (Object registration : ReflectionHelpers.<List<?>>getField(FirebaseDatabase.getInstance(), "registrations")) {
            if (path.equals(ReflectionHelpers.getField(registration, "path"))) {
                return true;
            }
        }
        return false;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Compares the submit button's background, which must be a ColorDrawable or the cast throws,
     * with the resolved color resource.
     */
    private void assertSubmitColor(int color) {
        assertEquals(ContextCompat.getColor(main, color),
                ((ColorDrawable) main.findViewById(R.id.rlSubmitPickUpPoint).getBackground()).getColor());
    }
}
