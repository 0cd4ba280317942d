/*
 * Owns all notification state: a repeating alarm that starts MooService, and a private preferences
 * file that holds the last-run time and the schedule as a JSON array. NotificationManagerImpl and
 * MooService write through putTime and putNotificationData and read through getLastTime and
 * getNotificationData. stopRepeatService cancels the alarm and wipes the file. Read and write
 * failures are logged and replaced by defaults rather than thrown.
 */
package com.quatera.school.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quatera.school.AndroidLogger;
import com.quatera.school.logic.LocalNotificationLogic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationServiceManager {
	private NotificationServiceManager() {
	}

	public static void startRepeatService(Context context) {
		AndroidLogger.log("start alarm");
		try {
			final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// RTC alarms use wall-clock time and do not wake a sleeping device. The first run
			// comes one INTERVAL (five minutes) from now, and then every INTERVAL after that.
			final long first = System.currentTimeMillis() + NotificationConstants.INTERVAL;
			final long interval = NotificationConstants.INTERVAL;
			// Setting an alarm again with an equal PendingIntent replaces the earlier one, so
			// repeated calls from boot and from register leave a single schedule.
			alarmManager.setRepeating(AlarmManager.RTC, first, interval, createStartServicePendingIntent(context));
		} catch (Throwable e) {
			AndroidLogger.log("start alarm error: " + e.getMessage(), e);
		}
	}

	private static PendingIntent createStartServicePendingIntent(Context context) {
		final Intent intent = createStartServiceIntent(context);
		// Request code 0 and the same intent every time make start and stop build equal
		// PendingIntents, which cancel needs in order to find the alarm. FLAG_UPDATE_CURRENT
		// refreshes the extras.
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static Intent createStartServiceIntent(Context context) {
		final Intent intent = new Intent(context, MooService.class);
		intent.putExtra("type", "start");
		return intent;
	}

	public static void stopRepeatService(Context context) {
		AndroidLogger.log("stop alarm");
		try {
			final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(createStartServicePendingIntent(context));
			// This clears the whole file, both schedule and last time, so any later run sees an
			// empty list and a lastTime of 0.
			clearPreference(context);
		} catch (Throwable e) {
			AndroidLogger.log("stop alarm error: " + e.getMessage(), e);
		}
	}

	/** プリファレンスクリア */
	private static void clearPreference(Context context) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(NotificationConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

	public static long getLastTime(Context context) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(NotificationConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
		try {
			// The default of 0 when the key is absent makes MooService's window start at the
			// epoch, so it covers every past entry.
			return sharedPreferences.getLong(NotificationConstants.PREFERENCE_TIME_KEY, 0);
		} catch (Exception e) {
			AndroidLogger.log("NotificationServiceManager#getLastTime error: " + e.getMessage());
			return 0;
		}
	}

	public static void putTime(Context context, long time) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(NotificationConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
		try {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong(NotificationConstants.PREFERENCE_TIME_KEY, time);
			editor.commit();
		} catch (Exception e) {
			AndroidLogger.log("NotificationServiceManager#putTime error: " + e.getMessage());
		}
	}

	public static List<LocalNotificationLogic.NotificationData> getNotificationData(Context context) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(NotificationConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
		try {
			// Missing data reads as "[]", which gives an empty list. A malformed element, or one
			// without a time or text field, discards the whole list, not just that entry.
			String jsonString = sharedPreferences.getString(NotificationConstants.PREFERENCE_DATA_KEY, "[]");
			AndroidLogger.log("Load notification array:" + jsonString);
			JSONArray jsonArray = new JSONArray(jsonString);
			final int size = jsonArray.length();
			List<LocalNotificationLogic.NotificationData> list = new ArrayList<>(size);
			for(int i = 0; i < size; i++) {
				JSONObject data = jsonArray.getJSONObject(i);
				LocalNotificationLogic.NotificationData dataItem = new LocalNotificationLogic.NotificationData();
				dataItem.time = data.getLong("time");
				dataItem.text = data.getString("text");
				list.add(dataItem);
			}
			return list;
		} catch (Exception e) {
			AndroidLogger.log("NotificationServiceManager#getNotificationData error: " + e.getMessage());
			return new ArrayList<>();
		}
	}

	public static void putNotificationData(Context context, List<LocalNotificationLogic.NotificationData> list) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(NotificationConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
		try {
			JSONArray jsonArray = new JSONArray();
			for (LocalNotificationLogic.NotificationData data : list) {
				// Each entry becomes an object with "time" and "text", the same fields
				// getNotificationData reads back.
				JSONObject json = new JSONObject();
				json.put("time", data.time);
				json.put("text", data.text);
				jsonArray.put(json);
			}
			AndroidLogger.log("Put notification array:" + jsonArray.toString());
			// This is reached only after every entry has been serialised. On failure the stored
			// schedule is left as it was.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(NotificationConstants.PREFERENCE_DATA_KEY, jsonArray.toString());
			editor.commit();
		} catch (Exception e) {
			AndroidLogger.log("NotificationServiceManager#putNotificationData error: " + e.getMessage());
		}
	}
}
