package com.daltatix.VFitCi.utility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.fragments.hbapp.event.Event_Home_Screen;
import com.daltatix.VFitCi.fragments.hbapp.gutlessclub.GC_New_GutlessClubFragment;
import com.daltatix.VFitCi.fragments.hbapp.hydrawalk.HydraWalk_Home_Screen;

/**
 * Posts a reminder notification when an alarm broadcast arrives. The "title" extra decides which
 * screen a tap opens: "Event Reminder", "Gutless Club Reminder", or any other title for the hydra
 * walk screen.
 */
public class ExerciseSchedualeAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The "" prefix makes a missing "name" extra log as the text "null".
        Log.e("programName ", "" + intent.getStringExtra("name"));
        Notification n;
        NotificationManager notificationManager;
        NotificationChannel notificationChannel;
        String CHANNEL_ID = "Reminder";
        // The titles must match exactly, case included, what the alarm sender puts in the extra.
        // Any other value falls through to the last branch.
        if (intent.getStringExtra("title").equals("Event Reminder")) {
            Intent in = new Intent(context, Event_Home_Screen.class);
            // The stack builder object will contain an artificial back stack for the
            // started Activity.
            // This ensures that navigating backward from the Activity leads out of
            // your app to the Home screen.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // Adds the back stack for the Intent (but not the Intent itself)
            stackBuilder.addParentStack(Event_Home_Screen.class);
            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(in);
            // Each branch uses its own request code (540, 430, 0). With FLAG_UPDATE_CURRENT, this
            // refreshes only the pending intent for the same screen and never overwrites another
            // branch's.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(540,
                    PendingIntent.FLAG_UPDATE_CURRENT);


            // The "name" extra is the body text. A null value shows as "null" through string
            // concatenation.
            n = new NotificationCompat.Builder(context)
                    .setContentTitle(intent.getStringExtra("title"))
                    .setContentText("" + intent.getStringExtra("name"))
                    .setTicker("New Message Alert!")
                    .setChannelId(CHANNEL_ID)
                    .setSmallIcon(R.drawable.logo_app)
                    .setContentIntent(resultPendingIntent)
                    .build();

            notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // From Android O on, a notification only appears if its channel exists, so the channel
            // is created before notify is reached. Creating a channel id that already exists does
            // not change its importance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationChannel = new NotificationChannel(CHANNEL_ID, intent.getStringExtra("title"), NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }

        } else if (intent.getStringExtra("title").equals("Gutless Club Reminder")) {
            Intent in = new Intent(context, GC_New_GutlessClubFragment.class);
            // The stack builder object will contain an artificial back stack for the
            // started Activity.
            // This ensures that navigating backward from the Activity leads out of
            // your app to the Home screen.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // Adds the back stack for the Intent (but not the Intent itself)
            stackBuilder.addParentStack(GC_New_GutlessClubFragment.class);
            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(in);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(430,
                    PendingIntent.FLAG_UPDATE_CURRENT);


            // Same builder setup as the event branch. Only the tap target and request code differ.
            n = new NotificationCompat.Builder(context)
                    .setContentTitle(intent.getStringExtra("title"))
                    .setContentText("" + intent.getStringExtra("name"))
                    .setTicker("New Message Alert!")
                    .setChannelId(CHANNEL_ID)
                    .setSmallIcon(R.drawable.logo_app)
                    .setContentIntent(resultPendingIntent)
                    .build();

            notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationChannel = new NotificationChannel(CHANNEL_ID, intent.getStringExtra("title"), NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }

        } else {
            Intent in = new Intent(context, HydraWalk_Home_Screen.class);

            // The stack builder object will contain an artificial back stack for the
            // started Activity.
            // This ensures that navigating backward from the Activity leads out of
            // your app to the Home screen.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // Adds the back stack for the Intent (but not the Intent itself)
            stackBuilder.addParentStack(HydraWalk_Home_Screen.class);
            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(in);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT);


            // Every branch shares the single "Reminder" channel id, so all reminder types share
            // one channel setting on the device.
            n = new NotificationCompat.Builder(context)
                    .setContentTitle(intent.getStringExtra("title"))
                    .setContentText("" + intent.getStringExtra("name"))
                    .setTicker("New Message Alert!")
                    .setChannelId(CHANNEL_ID)
                    .setSmallIcon(R.drawable.logo_app)
                    .setContentIntent(resultPendingIntent)
                    .build();

            notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationChannel = new NotificationChannel(CHANNEL_ID, intent.getStringExtra("title"), NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // The fixed id 0 means a new reminder replaces any reminder still showing, whatever its
        // type, instead of adding a second one.
        notificationManager.notify(0, n);

    }
}
