package com.prirolin.activity;

import android.app.Application;

import com.prirolin.service.AlarmReceiver;
import com.prirolin.utils.AlarmUtil;
import com.prirolin.utils.Constants;
import com.prirolin.utils.PzSharedPreferences;

/**
 * The application: keeps the instance that PzSharedPreferences reads its context from, and arms
 * the app's alarms.
 */
public class PzController extends Application {

    public static PzController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        PzSharedPreferences.initSharedPreferences(this);
        // the daily backup and the weekly notification alarms, unless already set
        if (!PzSharedPreferences.getInstance().getBooleanPreference(Constants.ALARM_ON)) {
            new AlarmReceiver().setAlarm(this);
        }
        if (!PzSharedPreferences.getInstance().getBooleanPreference(Constants.NOTIFY_ALARM)) {
            new AlarmUtil().setWeeklyAlarm(this);
        }
    }
}
