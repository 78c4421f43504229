/*
 * Handles the two callbacks of Firebase Cloud Messaging. onNewToken saves the latest token to
 * private shared preferences. onMessageReceived picks a title and a body, from the notification
 * payload if there is one and otherwise from the data map. It then posts a notification whose tap
 * opens HomeActivity. Nothing is shown when both the title and the body are missing.
 */
package com.daltatix.VFitCi.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.activity.HomeActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Keeps the push token in the preferences "ah_firebase" under "regId", where LoginActivity reads
 * it as the DeviceToken, and shows each pushed message as a notification that opens HomeActivity.
 * The title and body come from the notification part, or else from the data keys "title" and
 * "message".
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        Log.e("Firebase Reg Id: ", "" + token);
        // commit writes the token to disk before it returns, so a reader right after this sees the
        // new token.
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).edit();
        editor.putString("regId", token);
        editor.commit();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String title, body;
        // When a message has a notification payload, the data keys are never read, even if the
        // payload's title and body are null.
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        } else {
            title = remoteMessage.getData().get("title");
            body = remoteMessage.getData().get("message");
        }
        // A start without a message (LoginActivity starts this service) shows nothing.
        if (title == null && body == null) {
            return;
        }
        Intent intent = new Intent(this, HomeActivity.class);
        // If HomeActivity is already in the task, the activities above it are closed and it comes
        // to the front instead of being stacked again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every notification uses request code 0 and the same intent, so they all share one
        // PendingIntent, which FLAG_UPDATE_CURRENT keeps up to date.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The channel is the one HomeActivity creates on start.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                .setContentTitle(title != null ? title : getString(R.string.app_name))
                .setContentText(body != null ? body : "")
                .setSmallIcon(R.drawable.logo_app)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the current time in milliseconds cut to an int, so each notification gets a
        // new id and does not replace an earlier one. Two messages in the same millisecond would
        // share an id.
        notificationManager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
