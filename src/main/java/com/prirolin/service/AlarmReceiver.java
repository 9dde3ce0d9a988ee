/*
 * Schedules a daily wake-up alarm whose broadcast comes back to this receiver, which then starts
 * BackupService while holding a wake lock. setAlarm records "alarm_on", schedules the repeating
 * alarm and enables BootReceiver; cancelAlarm clears "alarm_on", cancels the alarm and disables
 * BootReceiver. The AlarmManager and PendingIntent are kept in fields, so cancellation reaches the
 * alarm only through the instance that set it.
 */
package com.prirolin.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.prirolin.utils.PzSharedPreferences;

import java.util.Calendar;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = AlarmReceiver.class.getSimpleName();
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        // startWakefulService takes a wake lock before starting BackupService; the service has to
        // call completeWakefulIntent with the same intent to release it.
        Intent service = new Intent(context, BackupService.class);
        startWakefulService(context, service);
    }

    public void setAlarm(Context context) {
        Log.d(TAG, "####AlarmReceiver");
        PzSharedPreferences.getInstance().setBooleanPreference("alarm_on", true);
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Only hour and minute are replaced, so the date and the seconds stay current: at 15:42:10
        // the first trigger becomes 02:00:10 on the same day, which is already past.
        calendar.set(Calendar.HOUR_OF_DAY, 2);
        calendar.set(Calendar.MINUTE, 0);
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY,
                alarmIntent);
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void cancelAlarm(Context context) {
        PzSharedPreferences.getInstance().setBooleanPreference("alarm_on", false);
        // alarmMgr is null unless setAlarm ran on this same instance; in that case only the
        // preference and the boot receiver change.
        if (alarmMgr != null)
            alarmMgr.cancel(alarmIntent);

        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
