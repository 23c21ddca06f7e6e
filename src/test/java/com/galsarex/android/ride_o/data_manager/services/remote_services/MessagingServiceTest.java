/*
 * Drives MessagingService with hand-built RemoteMessage bundles while a signed-in MainActivity is
 * running. It checks where each message lands: the badge stored in SharedPrefHelper, the drawer
 * item's count view, the toolbar navigation icon and the notification posted on the Updates
 * channel. receive builds the bundle, waits for the instance-id task the service listens on and
 * drains the main looper, so assertions can follow it directly. setUp resets shared state and
 * signs in before the activity is built, so the screen starts as a signed-in parent.
 */
package com.galsarex.android.ride_o.data_manager.services.remote_services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galsarex.android.ride_o.R;
import com.galsarex.android.ride_o.Stand;
import com.galsarex.android.ride_o.data.local.prefs.SharedPrefHelper;
import com.galsarex.android.ride_o.home.MainActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        Stand.reset();
        Stand.signIn();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @Test
    public void badgeAndBodyReachTheMenuAndTheNotification() {
        receive("3", "Bus started");

        // The badge string "3" must be stored as the int 3 and shown again as the text "3" in the
        // drawer.
        assertEquals(3, SharedPrefHelper.getInstance().getBadge());
        TextView count = drawerCount();
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("3", count.getText().toString());
        // A non-zero count swaps the navigation icon to the red-point drawable; a count of zero is
        // covered in the next test.
        assertEquals(R.drawable.ll_circle_white_bg_red_point, navigationIcon());

        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel has to exist, because from API 26 a notification posted to an unknown
        // channel is not shown.
        assertNotNull(manager.getNotificationChannel("Updates"));
        // Every check in this class reads notification id 0, including after a second message, so
        // a new message replaces the previous one under the same id.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Updates", notification.getChannelId());
        assertEquals("Ride-O", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Bus started", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification must open MainActivity; the shadow exposes the intent wrapped
        // inside the PendingIntent.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void messageInTheBackgroundShowsOnReturnAndZeroClearsIt() {
        // Pausing and stopping first means the count has to be picked up when the screen restarts,
        // not only while it is resumed.
        controller.pause().stop();
        receive("2", "Trip cancelled");
        controller.restart().resume();
        assertEquals("2", drawerCount().getText().toString());
        assertEquals(R.drawable.ll_circle_white_bg_red_point, navigationIcon());

        // A badge of "0" hides the count view and puts back the black menu icon.
        receive("0", "All read");
        assertEquals(View.GONE, drawerCount().getVisibility());
        assertEquals(R.drawable.ll_circle_white_bg_black_menu, navigationIcon());
    }

    @Test
    public void dataOnlyMessageIsCountedAndShown() {
        // A null body leaves out the notification keys, so the message carries only data; a
        // notification with the app title is still expected.
        receive("4", null);
        assertEquals("4", drawerCount().getText().toString());
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Ride-O", shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void nonNumericBadgeKeepsTheStoredCountAndTheMessageIsShown() {
        receive("3", "Bus started");
        // An empty badge cannot be parsed as a number, yet the stored 3 must survive while the new
        // body still replaces the notification text.
        receive("", "Bus arrived");
        assertEquals(3, SharedPrefHelper.getInstance().getBadge());
        assertEquals("3", drawerCount().getText().toString());
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Bus arrived", shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** A message as the platform hands it to the service: a data payload, and a notification one unless body is null. */
    private void receive(String badge, String body) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "000000000000");
        bundle.putString("badge", badge);
        if (body != null) {
            // Both notification keys are added together; with them RemoteMessage reports a
            // notification body, and without them the message is data only.
            bundle.putString("gcm.notification.e", "1");
            bundle.putString("gcm.notification.body", body);
        }
        // setupService creates the service and runs its onCreate, after which the message is
        // delivered by calling the handler directly.
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        // The service's instance-id listener runs on the main thread once the library's task ends.
        Task<?> instanceId = FirebaseInstanceId.getInstance().getInstanceId();
        // await drains the looper while polling, and the idle after it runs any listener posted
        // after the task completed.
        Stand.await(instanceId::isComplete);
        Stand.idle();
    }

    private TextView drawerCount() {
        NavigationView drawer = main.findViewById(R.id.navigationView);
        // The count lives in the action view of the drawer menu's item at index 1, so this index
        // follows the menu's item order.
        return (TextView) drawer.getMenu().getItem(1).getActionView();
    }

    private int navigationIcon() {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The shadow reports which drawable resource the icon was created from, so icons are
        // compared by resource id.
        return shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId();
    }
}
