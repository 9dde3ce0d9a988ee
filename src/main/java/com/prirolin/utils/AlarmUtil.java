package com.prirolin.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.prirolin.service.BootReceiver;
import com.prirolin.service.WeeklyAlarmReceiver;

import java.util.Calendar;

public class AlarmUtil {
	private String TAG = AlarmUtil.class.getSimpleName();
	public static final int NOTIFICATION_REQ = 2; // request code for notification

	/**
	 * Setting alarm for notification
	 *
	 * @param context context
	 */
	public void setWeeklyAlarm(Context context) {
		PzSharedPreferences.getInstance().setBooleanPreference("notify_alarm", true);
		Log.d(TAG, "####setWeeklyAlarm");
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, WeeklyAlarmReceiver.class); // to send broadcast when notification gets triggered
		intent.putExtra("test", "working weekly alarm");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_REQ, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar calendar = Calendar.getInstance();

		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);

		calendar.set(Calendar.HOUR_OF_DAY, 9);
		calendar.set(Calendar.MINUTE, 0);
		// This week's Saturday 9 am may have passed; the first alarm then waits for next week's.
		if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			calendar.add(Calendar.WEEK_OF_YEAR, 1);
		}

		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
		// register phone on startup broadcast to set alarm
		ComponentName receiver = new ComponentName(context, BootReceiver.class);
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	public void cancelAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, WeeklyAlarmReceiver.class); // to send broadcast when notification gets triggered
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_REQ, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.cancel(pendingIntent);
	}
}
