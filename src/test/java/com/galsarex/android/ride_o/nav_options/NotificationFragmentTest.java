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

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {

    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() {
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
        assertTrue(sent("notifications/get/?limit=70"));
        assertEquals("Bus B-12 has started the trip 7:30 AM", text(0));
        assertEquals("Aarav was dropped at Park Street 2:05 PM", text(1));
        assertTrue(EventBus.getDefault().getStickyEvent(ProgressEvent.class).isFinished()); // silent
        assertEquals(View.GONE, unread().getVisibility());

        tap(1); // view id 3: only marked read
        assertEquals(View.VISIBLE, overlay.getVisibility());
        tap(0); // view id 0: back to the trip view
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void clearEmptiesTheListAndTheUnreadCount() {
        EventBus.getDefault().postSticky(new ProgressEvent(3)); // a push while the list is open
        Stand.idle();
        assertEquals("3", unread().getText().toString());
        assertEquals(View.VISIBLE, unread().getVisibility());

        main.findViewById(R.id.tvClearNot).performClick();
        Stand.await(() -> list.getAdapter().getItemCount() == 0);
        ProgressEvent cleared = EventBus.getDefault().getStickyEvent(ProgressEvent.class);
        assertTrue(cleared.getProgress() == 0 && !cleared.isFinished());
        assertEquals(0, SharedPrefHelper.getInstance().getBadge());
        assertEquals(View.GONE, unread().getVisibility());
    }

    @Test
    public void dayLabelIsTodayYesterdayAWeekdayOrTheDate() {
        NotificationFragment fragment = (NotificationFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.flDrawerItems);
        ArrayList<NotificationResults> rows = new ArrayList<>();
        for (int daysAgo : new int[] {0, 1, 3, 7}) {
            String created = format("yyyy-MM-dd HH:mm:ss", daysAgo);
            rows.add(new NotificationResults(daysAgo, "m", false, "", "", "", "", 3, "", 501, created, created));
        }
        NotificationFragment.NotificationAdapter adapter = fragment.new NotificationAdapter(rows);
        String[] labels = new String[rows.size()];
        for (int i = 0; i < labels.length; i++) {
            NotificationFragment.NotificationAdapter.NotificationVH row = adapter.onCreateViewHolder(list, 0);
            adapter.onBindViewHolder(row, i);
            labels[i] = row.tvDay.getText() + " " + row.tvTime.getText();
        }
        assertEquals("Today, 9:15 AM", labels[0]);
        // The app compares the day of the month only, so on the 1st yesterday gets its weekday.
        boolean first = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1;
        assertEquals(first ? format("EEEE, h:mm a", 1) : "Yesterday, 9:15 AM", labels[1]);
        assertEquals(format("EEEE, h:mm a", 3), labels[2]);
        assertEquals(format("dd-MM-yyyy, h:mm a", 7), labels[3]); // today's weekday: the date instead
    }

    /** Today at 9:15 less some days. */
    private static String format(String pattern, int daysAgo) {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, -daysAgo);
        when.set(Calendar.HOUR_OF_DAY, 9);
        when.set(Calendar.MINUTE, 15);
        return new SimpleDateFormat(pattern, Locale.US).format(when.getTime());
    }

    private TextView unread() {
        return (TextView) ((NavigationView) main.findViewById(R.id.navigationView)).getMenu()
                .findItem(R.id.nav_action_notifications).getActionView();
    }

    /** Taps a row, waits until its message is marked read and the overlay's animation is over. */
    private void tap(int row) {
        list.getChildAt(row).performClick();
        Stand.await(() -> sent("{\"message_id\":\"msg-" + (row + 1) + "\"}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String text(int row) {
        View view = list.getChildAt(row);
        return ((TextView) view.findViewById(R.id.tvContent)).getText() + " "
                + ((TextView) view.findViewById(R.id.tvTime)).getText();
    }

    /** Whether the app's own HTTP log shows this in what it sent. */
    private static boolean sent(String part) {
        return ShadowLog.getLogsForTag("ApiInterface").stream().anyMatch(item -> item.msg.contains(part));
    }
}
