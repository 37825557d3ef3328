/*
 * Builds and posts the reminder notification each time the alarm broadcast arrives, first creating
 * its channel on Android O and later, where a notification without a registered channel is not
 * shown. Tapping the notification opens MainActivity, and any failure is reported through
 * Keys.reportCrash.
 */
package com.melratix.coc.guide.alarm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.melratix.coc.guide.MainActivity;
import com.melratix.coc.guide.R;
import com.melratix.coc.guide.common.Keys;

/**
 * Fired by the daily alarm: posts a notification that opens the app.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * The channel and the builder must use this same id, or the notification goes to a channel
     * that was never created.
     */
    static final String CHANNEL_ID = "daily_reminder";
    /**
     * A fixed id makes each day's reminder replace the previous one instead of stacking.
     */
    static final int NOTIFICATION_ID = 1001;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }

            // Creating a channel that already exists again does not add a duplicate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            Intent open = new Intent(context, MainActivity.class);
            // NEW_TASK is needed because a receiver's context is not an activity. CLEAR_TOP reuses
            // an open MainActivity, dropping the screens above it.
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText("New layouts and guides are waiting")
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);

            notificationManager.notify(NOTIFICATION_ID, builder.build());
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
    }
}
