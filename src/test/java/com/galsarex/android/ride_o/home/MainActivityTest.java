/*
 * Exercises MainActivity's passenger pager, trip card, map markers and back handling against the
 * sample database of a signed-in parent. Tests change the database through Stand.write, which
 * idles the main looper, so each listener-driven view update is visible to the next assertion.
 * start builds the activity and waits for the pager adapter that the profile answer sets. Internal
 * state such as the map's markers and camera bounds, or the database's listener registrations, is
 * read by reflection. setUp installs an event bus that rethrows subscriber exceptions before
 * signing in.
 */
package com.galsarex.android.ride_o.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galsarex.android.ride_o.R;
import com.galsarex.android.ride_o.Stand;
import com.galsarex.android.ride_o.data.local.prefs.SharedPrefHelper;
import com.galsarex.android.ride_o.data_manager.api.model.Passenger;
import com.galsarex.android.ride_o.login.LoginActivity;
import com.galsarex.android.ride_o.model.event.PassengerStatusEvent;
import com.galsarex.android.ride_o.model.event.PointPositionEvent;
import com.galsarex.android.ride_o.model.event.PointStatusEvent;
import com.galsarex.android.ride_o.model.event.ProgressEvent;
import com.galsarex.android.ride_o.model.event.VehicleMovementEvent;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.FirebaseDatabase;
import com.google.maps.android.SphericalUtil;

import java.time.Duration;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Ends in a slash so child paths such as status or points/... can be appended directly.
     */
    private static final String ROUTE = "school-1/vehicle-1/route-1/";
    private static final String BUS = "school-1/vehicle-1/lat_lng";
    /**
     * Status of passenger 101 at point-2; writing it moves that child's card between idle, on
     * board and off board.
     */
    private static final String AARAV = ROUTE + "points/point-2/passengers/school-1-passenger-101/status";

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // reset has to come first: it clears EventBus's default instance, and
        // installDefaultEventBus throws if a default instance already exists.
        Stand.reset();
        // A subscriber's exception fails the test instead of only being logged.
        EventBus.builder().throwSubscriberException(true).installDefaultEventBus();
        Stand.signIn();
    }

    @Test
    public void liveTripMovesTheBusAndTakesTheCardFromIdleToOffBoard() {
        start();
        assertEquals(2, pager().getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabDots).getVisibility());
        // Before any trip status is written, the card shows the idle text together with the stored
        // point, bus number and trip id.
        assertEquals("NO ONGOING TRIPS", card(R.id.tvNotification));
        assertEquals("Pickup Point : Park Street", card(R.id.tvPointName));
        assertEquals("Bus # B-12", card(R.id.tvBusNumber));
        assertEquals("Trip Id # 7001", card(R.id.tvTripId));

        Stand.write(ROUTE + "status", "Started");
        // An ETA of 480 seconds shows as "8 mins", that is 480 / 60 = 8.
        Stand.write(ROUTE + "points/point-2/ETA", 480);
        // The bus position is one "lat,lng,value" string, and the marker is placed at its first
        // two numbers.
        Stand.write(BUS, "28.5810,77.1810,30.0");
        assertEquals("Bus arriving in 8 mins", card(R.id.tvNotification));
        Marker bus = marker("Bus # B-12");
        assertEquals(new LatLng(28.581, 77.181), bus.getPosition());
        Stand.write(BUS, "28.5900,77.1900,40.0");
        // The second position animates the marker, so settle runs four seconds of looper time
        // before the end point and heading are checked.
        settle();
        assertEquals(28.59, bus.getPosition().latitude, 1e-9);
        assertEquals(77.19, bus.getPosition().longitude, 1e-9);
        // The rotation must match the spherical heading from the old point to the new one, within
        // 0.001 degrees.
        assertEquals(SphericalUtil.computeHeading(new LatLng(28.581, 77.181), new LatLng(28.59, 77.19)),
                bus.getRotation(), 1e-3);

        // In a pickup trip, Boarded turns the card to on board, and the sub text gives the time to
        // reach the school.
        Stand.write(AARAV, "Boarded");
        assertEquals("CHILD ON BOARD", card(R.id.tvOffBoard));
        assertEquals("Bus will reach Green Valley School in 25 mins", card(R.id.tvSubText));
        // Switching route_type to Drop before Dropped makes the off-board card show the total trip
        // time. The bus marker is then removed from the map's list, not just hidden.
        Stand.write(ROUTE + "route_type", "Drop");
        Stand.write(AARAV, "Dropped");
        assertEquals("CHILD OFF BOARD", card(R.id.tvOffBoard));
        assertEquals("Total trip time: 15 mins", card(R.id.tvSubText));
        assertFalse(markers().contains(bus));
    }

    @Test
    public void tripEndWithTheBusShownReloadsThePassengerOnce() {
        start();
        Stand.write(ROUTE + "status", "Started");
        Stand.write(BUS, "28.5810,77.1810,30.0");
        Marker bus = marker("Bus # B-12");
        // This is written directly rather than through Stand.write, so the looper can be stepped
        // one task at a time below.
        FirebaseDatabase.getInstance().getReference().child(ROUTE + "status").setValue("Trip_ended");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 1000 tasks are run. If ending the trip kept posting new work, such as reloading
        // the passenger again and again, the looper would not go idle and the check after the loop
        // would fail.
        for (int task = 0; task < 1000 && !looper.isIdle(); task++) {
            looper.runOneTask();
        }
        assertTrue(looper.isIdle());
        assertFalse(bus.isVisible());
        assertEquals("NO ONGOING TRIPS", card(R.id.tvNotification));
    }

    @Test
    public void onlyTheShownPassengerIsHeardAndNothingAfterDestroy() {
        start();
        swipeTo(1);
        // After the swipe, exactly one database listener on route_type remains, so the page left
        // behind holds no duplicate.
        assertEquals(1, registrations().stream().filter(r -> (ROUTE + "route_type").equals(ReflectionHelpers.getField(r, "path"))).count());
        Stand.write("school-1-passenger-101/point_id", "point-4");
        // Passenger 101's point moves to point-4, but the held passenger keeps point-3, so the
        // page no longer shown is no longer heard.
        assertEquals("point-3", ReflectionHelpers.<Passenger>getField(main, "passenger").getPoint_id());
        controller.pause().stop().destroy();
        // Destroying the activity must remove every database listener.
        assertTrue(registrations().isEmpty());
    }

    @Test
    public void cardCopesWithoutTripStatusRouteTypeOrSchoolColour() {
        // These writes come before start, so the card is built from a route with no status, no
        // type and no school colour.
        Stand.write(ROUTE + "status", null);
        Stand.write(ROUTE + "route_type", null);
        Stand.write(ROUTE + "points/point-2/status", "Arrived");
        Stand.write("school-1/primary_colour", null);
        start();
        // With no primary_colour the info strip is 0xFFFE7C02, unlike the 0xFF2E7D32 used when the
        // colour is set.
        assertEquals(0xFFFE7C02, ((ColorDrawable) cardView(R.id.llInfoStrip).getBackground()).getColor());
        // With route_type missing, the arrival text takes the drop wording.
        assertEquals("Bus Arrived at your drop point", card(R.id.tvNotification));
        // Passenger details arriving again clear the school data while the child is on board.
        Stand.write(AARAV, "Boarded");
        Stand.write("school-1-passenger-101/point_id", "point-3");
        assertEquals("CHILD ON BOARD", card(R.id.tvOffBoard));
    }

    @Test
    public void aNewPageWaitsForItsPassengerAndItsPoint() {
        start();
        // The page is added outside the pager and then gets each event separately, with the
        // passenger and its status posted last.
        PassengerInfoFragment page = PassengerInfoFragment.newInstance("-101", null);
        main.getSupportFragmentManager().beginTransaction().add(R.id.flDrawerItems, page).commitNow();
        EventBus bus = EventBus.getDefault();
        bus.post("Drop");
        bus.post(new PointStatusEvent("Not visited"));
        bus.post(new VehicleMovementEvent(600L));
        bus.post(new PointPositionEvent(new LatLng(28.585, 77.185), "Park Street"));
        // The activity's own passenger object is posted again as this page's passenger.
        bus.post(ReflectionHelpers.<Passenger>getField(main, "passenger"));
        bus.post(new PassengerStatusEvent("Boarded"));
        // A drop route, a point not yet visited, 600 s of travel and a boarded child give the drop
        // sub text, with 600 / 60 = 10 mins.
        assertEquals("Bus will arrive at Park Street in 10 mins",
                ((TextView) page.getView().findViewById(R.id.tvSubText)).getText().toString());
    }

    @Test
    public void refusedProfileSendsTheParentToLogin() {
        // The server answers 401 to this token, so the profile request is refused.
        SharedPrefHelper.getInstance().setAuthToken("expired");
        main = Robolectric.setupActivity(MainActivity.class);
        Stand.await(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The refused answer leaves the pager without an adapter while the activity finishes
        // toward login.
        assertNull(pager().getAdapter());
    }

    @Test
    public void swipeLoadsTheNextPassengerAndMissingDataShowsNoData() {
        // Passenger 101's node is removed and passenger 102 loses its vehicle, both before start,
        // to cover missing data on each page.
        Stand.write("school-1-passenger-101", null);
        Stand.write("school-1-passenger-102/vehicle_id", null);
        Stand.write("school-1-passenger-102/feed_back/driver_name", "Ravi Kumar");
        start();
        // The first page shows the no-data layout, and the feedback button stays hidden.
        assertEquals(View.VISIBLE, cardView(R.id.rlNoData).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fabFeedBack).getVisibility());
        swipeTo(1);
        assertEquals("Diya", card(R.id.tvName));
        assertEquals("NO ONGOING TRIPS", card(R.id.tvNotification));
        // Without a vehicle the bus number is empty and the buttons are hidden, while the idle
        // trip text still shows.
        assertEquals("", card(R.id.tvBusNumber));
        assertEquals(View.GONE, cardView(R.id.llButtons).getVisibility());
        // Only the school point marker is placed, tagged with the passenger id suffix 102.
        assertEquals("102", marker("POINT #Green Valley School").getTag());
        assertEquals(1, markers().size());
        // The feedback button appears for passenger 102, whose node now has a feed_back
        // driver_name.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fabFeedBack).getVisibility());
    }

    @Test
    public void pickupCardFollowsTripPointAndPassengerStatus() {
        start();
        assertEquals(0xFF2E7D32, ((ColorDrawable) cardView(R.id.llInfoStrip).getBackground()).getColor());
        assertEquals("Cancel Pickup", card(R.id.btnCancel));
        assertEquals("Change PickUp", card(R.id.btnChange));
        Stand.write(ROUTE + "status", "Started");
        // An ETA of 100 seconds shows as "1 min": integer 100 / 60 = 1, in the singular.
        Stand.write(ROUTE + "points/point-2/ETA", 100);
        assertEquals("Bus arriving in 1 min", card(R.id.tvNotification));
        Stand.write(ROUTE + "points/point-2/status", "Arrived");
        assertEquals("Bus waiting. Leaves in 1 min", card(R.id.tvNotification));
        // The No show status of the passenger replaces the point's arrival text.
        Stand.write(AARAV, "No show");
        assertEquals("Child didn't show up.", card(R.id.tvNotification));
        // Trip_ended brings back the idle text and hides the buttons.
        Stand.write(ROUTE + "status", "Trip_ended");
        assertEquals("NO ONGOING TRIPS", card(R.id.tvNotification));
        assertEquals(View.GONE, cardView(R.id.llButtons).getVisibility());
    }

    @Test
    public void dropCardShowsTheWayToTheDropPoint() {
        Stand.write(ROUTE + "route_type", "Drop");
        start();
        assertEquals("Drop Point : Park Street", card(R.id.tvPointName));
        assertEquals("Cancel Drop", card(R.id.btnCancel));
        assertEquals("Change Drop", card(R.id.btnChange));
        Stand.write(ROUTE + "status", "Started");
        Stand.write(AARAV, "Boarded");
        // Boarded on a drop trip, with the point not yet reached, names the drop point and its ETA
        // of 10 mins.
        assertEquals("Bus will arrive at Park Street in 10 mins", card(R.id.tvSubText));
        Stand.write(ROUTE + "points/point-2/status", "Arrived");
        // Once the point is Arrived, the drop sub text switches to the arrival message.
        assertEquals("Bus Arrived at your drop point", card(R.id.tvSubText));
    }

    @Test
    public void pickupTripTimeWaitsForACompletionWithDateAndTime() {
        start();
        // A completion time without a date does not produce a total: the card shows off board with
        // no trip time.
        Stand.write(ROUTE + "trip_complete_at", "08:10:00");
        Stand.write(AARAV, "Dropped");
        assertEquals("CHILD OFF BOARD", card(R.id.tvOffBoard));
        assertFalse(card(R.id.tvSubText).startsWith("Total"));
        Stand.write(ROUTE + "trip_complete_at", "2026-12-16 08:10:00");
        // Once trip_complete_at also carries a date, the total trip time appears as 24 mins.
        assertEquals("Total trip time: 24 mins", card(R.id.tvSubText));
    }

    @Test
    public void menuIconShowsUnreadAndRecenterFitsTheShownMarkers() {
        start();
        // Posted sticky, so the count reaches subscribers whether they registered before or after
        // the post.
        EventBus.getDefault().postSticky(new ProgressEvent(3));
        Stand.idle();
        assertEquals("3", ((TextView) ReflectionHelpers.getField(main, "notificationCountView")).getText().toString());
        assertEquals(R.drawable.ll_circle_white_bg_red_point,
                shadowOf(((Toolbar) main.findViewById(R.id.toolbar)).getNavigationIcon()).getCreatedFromResId());

        Stand.write(ROUTE + "status", "Started");
        Stand.write(BUS, "28.5000,77.1000,30.0");
        // With the bus shown at 28.5, the bus sets the camera's southern edge.
        assertEquals(28.5, camera().southwest.latitude, 0);
        Stand.write(ROUTE + "status", "Idle");
        // Idle hides the bus marker but keeps it in the map's marker list.
        assertFalse(marker("Bus # B-12").isVisible());
        shadowOf(main).clickMenuItem(R.id.action_recenter);
        Stand.idle();
        // Recentering fits only the visible markers, so the bounds now span just the two point
        // markers.
        assertEquals(new LatLng(28.585, 77.185), camera().southwest);
        assertEquals(new LatLng(28.6139, 77.209), camera().northeast);
    }

    @Test
    public void backClosesDrawerThenOverlayThenChangePanelThenTheScreen() {
        start();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // android.R.id.home opens the drawer, and settle finishes its slide so isDrawerOpen
        // reports true.
        shadowOf(main).clickMenuItem(android.R.id.home);
        settle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Each back press closes one layer in turn: drawer, profile overlay, change panel, and
        // only then the screen itself.
        main.onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_action_profile, 0);
        // The profile list waits on a server answer before its adapter exists.
        Stand.await(() -> ((RecyclerView) main.findViewById(R.id.rvProfile)).getAdapter() != null);
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.flDrawerItems).getVisibility());
        main.onBackPressed();
        settle();
        assertEquals(View.GONE, main.findViewById(R.id.flDrawerItems).getVisibility());

        cardView(R.id.btnChange).performClick();
        Stand.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutChangePickUp).getVisibility());
        main.onBackPressed();
        Stand.idle();
        assertEquals(View.GONE, main.findViewById(R.id.layoutChangePickUp).getVisibility());
        // Closing the change panel must bring the passenger pager back into view.
        assertEquals(View.VISIBLE, pager().getVisibility());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The pager adapter is set from the profile answer, so the looper is run until it exists;
        // the extra idle runs work the adapter posted.
        Stand.await(() -> pager().getAdapter() != null);
        Stand.idle();
    }

    // Runs the marker, drawer and overlay animations to their end.
    private void settle() {
        // idleFor moves the looper clock forward four seconds and runs the delayed animation
        // frames; computeScroll lets the drawer finish its settling step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        main.findViewById(R.id.drawerLayout).computeScroll();
        Stand.idle();
    }

    private void swipeTo(int page) {
        pager().setCurrentItem(page);
        Stand.idle();
    }

    private ViewPager pager() {
        return main.findViewById(R.id.vpPassengerInfo);
    }

    private View cardView(int id) {
        // Pages are taken from the fragment manager in the order they were added, and the current
        // pager item indexes that list, so page fragments must be added in page order.
        return main.getSupportFragmentManager().getFragments().stream().filter(PassengerInfoFragment.class::isInstance)
                .toList().get(pager().getCurrentItem()).getView().findViewById(id);
    }

    private String card(int id) {
        return ((TextView) cardView(id)).getText().toString();
    }

    private List<Marker> markers() {
        // Reads the markers field of the activity's googleMap by reflection; removed markers leave
        // this list, hidden ones stay in it.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(main, "googleMap"), "markers");
    }

    private Marker marker(String title) {
        // Returns null when no marker has the title, so assertions on a missing marker fail rather
        // than throw here.
        return markers().stream().filter(m -> title.equals(m.getTitle())).findFirst().orElse(null);
    }

    private List<?> registrations() {
        // Each active database listener is one entry, carrying the path it listens on.
        return ReflectionHelpers.getField(FirebaseDatabase.getInstance(), "registrations");
    }

    private LatLngBounds camera() {
        // cameraBounds holds the bounds the map was last fitted to.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(main, "googleMap"), "cameraBounds");
    }

}
