package com.prirolin.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prirolin.utils.AlarmUtil;
import com.prirolin.utils.Constants;
import com.prirolin.utils.PzSharedPreferences;

/**
 * After BOOT_COMPLETED, re-arms the daily backup alarm and the weekly notification alarm whose
 * prefs are on. AlarmReceiver and AlarmUtil enable it while an alarm is set.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }
        PzSharedPreferences preferences = PzSharedPreferences.getInstance();
        if (preferences.getBooleanPreference(Constants.ALARM_ON)) {
            new AlarmReceiver().setAlarm(context);
        }
        if (preferences.getBooleanPreference(Constants.NOTIFY_ALARM)) {
            new AlarmUtil().setWeeklyAlarm(context);
        }
    }
}
