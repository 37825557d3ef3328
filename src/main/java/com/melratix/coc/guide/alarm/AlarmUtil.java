package com.melratix.coc.guide.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.melratix.coc.guide.common.Keys;

import java.util.Calendar;

/**
 * The app's daily reminder alarm.
 */
public class AlarmUtil {

    static final int REQUEST_CODE = 1001;
    /**
     * Hour of the day (local time) the reminder fires.
     */
    static final int ALARM_HOUR = 18;

    /**
     * Schedules the repeating daily alarm that fires AlarmReceiver. Nothing changes when the
     * alarm is already set.
     */
    public static void setAutoAlarm(Context ctx) {
        try {
            Intent intent = new Intent(ctx, AlarmReceiver.class);

            PendingIntent existing = PendingIntent.getBroadcast(ctx, REQUEST_CODE, intent,
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (existing != null) {
                return;
            }

            PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, REQUEST_CODE, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // next ALARM_HOUR:00, today if still ahead, else tomorrow
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, ALARM_HOUR);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, pendingIntent);
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
    }
}
