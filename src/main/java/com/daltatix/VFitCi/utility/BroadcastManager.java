/*
 * On each reminder alarm, compares today's date and the current hour and minute against every
 * saved reminder. It posts a notification titled "Reminder" with the first matching reminder's
 * name as its text. That reminder's id becomes both the notification id and the PendingIntent
 * request code. When nothing matches, id 0 is used.
 */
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

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.activity.HomeActivity;
import com.daltatix.VFitCi.database.DatabaseHandler;
import com.daltatix.VFitCi.model.Reminder_Model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Receives the alarms of the user's reminders (ReminderNotification, MyReminders) and shows a
 * notification. The alarm intent carries no extras, so the reminder is found by its time: the
 * reminder whose saved date (MM/dd/yyyy, as ReminderNotification.setAlarm reads it) is today and
 * whose hour and minute are now. With none found the text is just "Reminder".
 */
public class BroadcastManager extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String CHANNEL_ID = "Reminder";
        String text = "Reminder";
        int notificationId = 0;
        Calendar now = Calendar.getInstance();
        // Hour and minute are plain numbers without leading zeros, so 9:05 gives "9" and "5", and
        // a saved reminder matches only if its values were stored the same way. Matching is to the
        // minute, so an alarm delivered in a later minute finds nothing and shows the default
        // text.
        String hour = "" + now.get(Calendar.HOUR_OF_DAY);
        String minute = "" + now.get(Calendar.MINUTE);
        String today = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(now.getTime());
        try {
            for (Reminder_Model reminder : new DatabaseHandler(context).getAllReminders()) {
                if (today.equals(reminder.getReminder_date()) && hour.equals(reminder.getReminder_hour())
                        && minute.equals(reminder.getReminder_min())) {
                    // An empty name keeps the default text.
                    if (!reminder.getReminder_name().equals("")) {
                        text = reminder.getReminder_name();
                    }
                    // The name is taken before the id is parsed. A non-numeric id therefore throws
                    // after the text is set, and the notification shows the name with id 0.
                    notificationId = Integer.parseInt(reminder.getReminder_id());
                    // The first matching reminder wins, even if later ones also match.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A tap opens the app's home screen.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId,
                new Intent(context, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels are required from Android 8.0 (O). Creating a channel that
            // already exists does nothing, so this can run on every alarm.
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Reminder", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Auto-cancel removes the notification once it is tapped.
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle("Reminder")
                .setContentText(text)
                .setSmallIcon(R.drawable.logo_app)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        // Posting with an id that is already shown replaces that notification, so alarms with no
        // match all share id 0 and each replaces the previous one.
        notificationManager.notify(notificationId, notification);
    }
}
