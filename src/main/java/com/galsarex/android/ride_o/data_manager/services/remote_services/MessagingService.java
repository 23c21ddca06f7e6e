/*
 * Handles incoming Firebase Cloud Messaging pushes. onMessageReceived reads a badge count from the
 * data payload, saves it through SharedPrefHelper and posts it as a sticky ProgressEvent on the
 * default EventBus. Then, when the data payload is not empty, it calls showNotification with the
 * notification body. showNotification builds a single notification on the "Updates" channel, and
 * tapping it opens MainActivity. The count is saved before the event is posted, so a subscriber
 * that reads the preference on the event sees the new value.
 */
package com.galsarex.android.ride_o.data_manager.services.remote_services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.galsarex.android.ride_o.R;
import com.galsarex.android.ride_o.home.MainActivity;
import com.galsarex.android.ride_o.model.event.ProgressEvent;
import com.galsarex.android.ride_o.data.local.prefs.SharedPrefHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;

public class MessagingService extends FirebaseMessagingService {

    /**
     * Always posts under id 0, so each new message replaces the previous notification instead of
     * adding another. The message may be null when the push had no notification part.
     */
    private void showNotification(String message) {
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire once. CLEAR_TOP brings an existing
        // MainActivity forward and closes any activities above it in the task.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,"Updates")
                .setSmallIcon(R.drawable.logo_notification)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setContentTitle("Ride-O")
                .setContentText(message)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O, and there the channel must exist before notify or
        // the notification is not shown. Creating an already existing channel again does not
        // change its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("Updates", "Updates", NotificationManager.IMPORTANCE_DEFAULT));
        }
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d("MessagingService", "onMessageReceived: size" + remoteMessage.getData().size());
        // This call is asynchronous and only logs; its token result does not feed into the rest of
        // this method.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (task.isSuccessful())
                Log.d("MessagingService", "getInstanceId: token" + task.getResult().getToken());
        });

        // A message with only a data payload has no notification part, and so no body.
        String body = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null;
        Log.d("MessagingService", "onMessageReceived: " + body);
        Log.d("MessagingService", "onMessageReceived: remoteMessage badge :" + remoteMessage.getData().get("badge"));
        Log.d("MessagingService", "onMessageReceived:  remoteMessage" + remoteMessage.getData());

        // the badge count comes in the data payload. A missing or non-numeric "badge" keeps the
        // stored count, and the event and the notification still follow.
        int badge = SharedPrefHelper.getInstance().getBadge();
        try {
            badge = Integer.parseInt(remoteMessage.getData().get("badge"));
        } catch (NumberFormatException e) {
            // badge keeps the stored count
        }
        SharedPrefHelper.getInstance().setBadge(badge);
        EventBus.getDefault().postSticky(new ProgressEvent(badge));
        // A push with an empty data map re-saves and re-posts the stored count but raises no
        // notification.
        if (remoteMessage.getData().size() > 0) {
            showNotification(body);
        }

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

}
