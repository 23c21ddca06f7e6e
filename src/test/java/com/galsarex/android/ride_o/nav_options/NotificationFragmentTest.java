/*
 * Robolectric tests of the notifications list that MainActivity opens from its navigation drawer.
 * setUp resets Stand, stores a badge of 2, opens the notifications item and waits until two rows
 * are shown and the badge has dropped to 0, so every test starts with a loaded list that is all
 * marked read. The tests then check the logged request, the row texts, row taps, clearing, a
 * failed fetch, and the day and time labels the adapter builds. Several checks search
 * Robolectric's ShadowLog for the app's own log text, so changing those messages breaks these
 * tests.
 */
package com.galsarex.android.ride_o.nav_options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsarex.android.ride_o.R;
import com.galsarex.android.ride_o.Stand;
import com.galsarex.android.ride_o.data.local.prefs.SharedPrefHelper;
import com.galsarex.android.ride_o.data_manager.api.NotificationResults;
import com.galsarex.android.ride_o.home.MainActivity;
import com.galsarex.android.ride_o.model.event.ProgressEvent;
import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric runs the Android framework on the JVM, and shadowOf on the main looper lets a test
 * move its clock forward.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {

    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() {
        // The badge is set to 2 before the activity starts, so the wait below can only pass once
        // opening the list has reset it to 0.
        Stand.reset();
        SharedPrefHelper.getInstance().setBadge(2);
        main = Stand.main();
        Stand.drawer(main, R.id.nav_action_notifications);
        list = main.findViewById(R.id.rvNotifications);
        // fetched, and all marked read
        Stand.await(() -> list.getChildCount() == 2 && SharedPrefHelper.getInstance().getBadge() == 0);
    }

    @Test
    public void opensInTheOverlayMarksAllReadAndARowTapReturnsToTheTrip() {
        View overlay = main.findViewById(R.id.flDrawerItems);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The request is checked through the app's own HTTP log (see sent), not through the
        // server.
        assertTrue(sent("notifications/get/?limit=70"));
        // The times are shown in India time: 07:30 UTC plus the 5:30 offset is 1:00 PM, and 14:05
        // UTC plus 5:30 is 7:35 PM.
        assertEquals("Bus B-12 has started the trip 1:00 PM", text(0)); // 07:30 UTC
        assertEquals("Aarav was dropped at Park Street 7:35 PM", text(1)); // 14:05 UTC
        assertTrue(EventBus.getDefault().getStickyEvent(ProgressEvent.class).isFinished()); // silent
        // The unread counter is hidden because setUp already saw the badge reach 0.
        assertEquals(View.GONE, unread().getVisibility());

        // tap waits for the mark-read request with message id row + 1, so this tap waits for
        // msg-2.
        tap(1); // view id 3: only marked read
        assertEquals(View.VISIBLE, overlay.getVisibility());
        tap(0); // view id 0: back to the trip view
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void clearEmptiesTheListAndTheUnreadCount() {
        EventBus.getDefault().postSticky(new ProgressEvent(3)); // a push while the list is open
        // The sticky event is only delivered once the main looper runs, so the counter is read
        // after idling.
        Stand.idle();
        assertEquals("3", unread().getText().toString());
        assertEquals(View.VISIBLE, unread().getVisibility());

        main.findViewById(R.id.tvClearNot).performClick();
        // This waits on the adapter's item count, which stays correct even when no rows are laid
        // out.
        Stand.await(() -> list.getAdapter().getItemCount() == 0);
        ProgressEvent cleared = EventBus.getDefault().getStickyEvent(ProgressEvent.class);
        // After a clear, the sticky event is replaced by one with progress 0 that is not finished.
        assertTrue(cleared.getProgress() == 0 && !cleared.isFinished());
        assertEquals(0, SharedPrefHelper.getInstance().getBadge());
        assertEquals(View.GONE, unread().getVisibility());
    }

    @Test
    public void clearWorksWhenTheListWasNotFetched() {
        // The token is kept so it can be put back once the 401 is logged; the clear below must
        // then succeed even though the list was never filled.
        String token = SharedPrefHelper.getInstance().getAuthToken();
        SharedPrefHelper.getInstance().setAuthToken("expired"); // the stand-in answers 401
        Stand.drawer(main, R.id.nav_action_notifications);
        // This matches the fragment's own log text "responseCode :401" exactly.
        Stand.await(() -> ShadowLog.getLogsForTag("NotificationFragment").stream()
                .anyMatch(item -> item.msg.contains("responseCode :401")));
        SharedPrefHelper.getInstance().setAuthToken(token);
        // The counter is raised to 3 after the failed fetch, so the clear has something to reset.
        EventBus.getDefault().postSticky(new ProgressEvent(3));
        Stand.idle();

        main.findViewById(R.id.tvClearNot).performClick();
        // Only the badge and the counter can be checked here, because the list holds no rows.
        Stand.await(() -> SharedPrefHelper.getInstance().getBadge() == 0);
        assertEquals(View.GONE, unread().getVisibility());
    }

    @Test
    public void dayLabelAndTimeAreIndiasWhateverTheDevicesZone() {
        TimeZone machine = TimeZone.getDefault();
        // New York is 9:30 or 10:30 hours behind India, depending on daylight time, so any label
        // built in the device zone would show another day or time.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            NotificationFragment fragment = (NotificationFragment) main.getSupportFragmentManager()
                    .findFragmentById(R.id.flDrawerItems);
            // In India: today 00:05, yesterday 12:30, 3 and 7 days ago and a month ago at 9:15
            Calendar[] times = {india(Calendar.DAY_OF_MONTH, 0, 0, 5), india(Calendar.DAY_OF_MONTH, -1, 12, 30),
                    india(Calendar.DAY_OF_MONTH, -3, 9, 15), india(Calendar.DAY_OF_MONTH, -7, 9, 15), india(Calendar.MONTH, -1, 9, 15)};
            ArrayList<NotificationResults> rows = new ArrayList<>();
            for (Calendar when : times) {
                // Stamps are written in UTC, so the adapter must convert them; for example, today
                // 00:05 in India is 18:35 UTC of the day before.
                String created = format("yyyy-MM-dd HH:mm:ss", "UTC", when);
                rows.add(new NotificationResults(rows.size(), "m", false, "", "", "", "", 3, "", 501, created, created));
            }
            // NotificationAdapter is an inner class, so it has to be created through the fragment
            // instance.
            NotificationFragment.NotificationAdapter adapter = fragment.new NotificationAdapter(rows);
            String[] labels = new String[rows.size()];
            for (int i = 0; i < labels.length; i++) {
                // View holders are made and bound by hand, with the RecyclerView as parent, so no
                // layout pass is needed to read the labels.
                NotificationFragment.NotificationAdapter.NotificationVH row = adapter.onCreateViewHolder(list, 0);
                adapter.onBindViewHolder(row, i);
                labels[i] = row.tvDay.getText() + " " + row.tvTime.getText();
            }
            assertEquals("Today, 12:05 AM", labels[0]);
            assertEquals("Yesterday, 12:30 PM", labels[1]);
            assertEquals(format("EEEE, h:mm a", "Asia/Kolkata", times[2]), labels[2]);
            // Seven days ago falls on today's weekday, so the date is expected here, not the
            // weekday name.
            assertEquals(format("dd-MM-yyyy, h:mm a", "Asia/Kolkata", times[3]), labels[3]); // today's weekday
            // the same day of last month: its weekday, or its date on today's weekday
            boolean todaysWeekday = times[4].get(Calendar.DAY_OF_WEEK) == times[0].get(Calendar.DAY_OF_WEEK);
            // The expected pattern is chosen at run time because the weekday of the same date last
            // month depends on the day the test runs.
            assertEquals(format(todaysWeekday ? "dd-MM-yyyy, h:mm a" : "EEEE, h:mm a", "Asia/Kolkata", times[4]), labels[4]);
        } finally {
            // Restoring the zone in finally keeps New York from leaking into later tests, even
            // when an assertion fails.
            TimeZone.setDefault(machine);
        }
    }

    /** Today in India, moved by amount of field, at hour:minute. */
    private static Calendar india(int field, int amount, int hour, int minute) {
        // The Calendar uses Asia/Kolkata, so add and set work on India's calendar day.
        // Calendar.add clamps the day when needed, so MONTH with -1 on 31 March gives the last day
        // of February.
        Calendar when = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"));
        when.add(field, amount);
        when.set(Calendar.HOUR_OF_DAY, hour);
        when.set(Calendar.MINUTE, minute);
        when.set(Calendar.SECOND, 0);
        return when;
    }

    private static String format(String pattern, String zone, Calendar when) {
        // Locale.US fixes the weekday names and AM/PM in English, whatever the machine's locale.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(zone));
        return format.format(when.getTime());
    }

    /**
     * The unread counter is the action view of the notifications item in the navigation menu.
     */
    private TextView unread() {
        return (TextView) ((NavigationView) main.findViewById(R.id.navigationView)).getMenu()
                .findItem(R.id.nav_action_notifications).getActionView();
    }

    /** Taps a row, waits until its message is marked read and the overlay's animation is over. */
    private void tap(int row) {
        list.getChildAt(row).performClick();
        Stand.await(() -> sent("{\"message_id\":\"msg-" + (row + 1) + "\"}"));
        // This moves the main looper's clock one second ahead, so work the tap posted with a delay
        // runs before the overlay is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String text(int row) {
        View view = list.getChildAt(row);
        // The content and the time are joined with one space, the form the row assertions expect.
        return ((TextView) view.findViewById(R.id.tvContent)).getText() + " "
                + ((TextView) view.findViewById(R.id.tvTime)).getText();
    }

    /** Whether the app's own HTTP log shows this in what it sent. */
    private static boolean sent(String part) {
        // Any entry logged under ApiInterface counts, not only the latest request.
        return ShadowLog.getLogsForTag("ApiInterface").stream().anyMatch(item -> item.msg.contains(part));
    }
}
