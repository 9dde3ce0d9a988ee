/*
 * Turns each broadcast it receives into a wakeful start of NotificationService, logging the
 * incoming "test" extra and the current date on the way.
 */
package com.prirolin.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.prirolin.utils.DateUtils;

public class WeeklyAlarmReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = WeeklyAlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String test = intent.getStringExtra("test");

        Log.d(TAG, "####test " + test + " time " + DateUtils.getTodayDate());
        Intent service = new Intent(context, NotificationService.class);
        // NotificationService only logs this extra.
        service.putExtra("servicetest", "service-response-working");
        startWakefulService(context, service);
    }

}
