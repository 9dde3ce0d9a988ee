/*
 * Posts one fixed "Coupons & Deals" notification through NotificationUtil each time
 * WeeklyAlarmReceiver starts it, then releases the wake lock that receiver took.
 */
package com.prirolin.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.prirolin.utils.NotificationUtil;

public class NotificationService extends IntentService {
    private String TAG = NotificationService.class.getSimpleName();
    public NotificationService() {
        super("Notification");
    }


    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "####onHandleIntent");
        // The "servicetest" extra is only logged; it does not change the notification text.
        String serviceTest = intent.getStringExtra("servicetest");
        Log.d(TAG, "####NotificationServiceTest " + serviceTest);

        String deal_coupon = "Coupons & Deals";
        String notification = "Checkout PriroLin Deals and Coupons to maximize your savings";

        NotificationUtil.getInstance().initNotification(getApplicationContext(), deal_coupon, notification );
        WeeklyAlarmReceiver.completeWakefulIntent(intent);
    }
}
