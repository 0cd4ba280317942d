/*
 * Runs on each alarm tick. It reads the stored schedule and the time of the previous run, shows
 * one entry that fell between them, and records now as the new previous run time. Because it
 * returns START_NOT_STICKY, the system does not restart it if it is killed; the next alarm starts
 * it again.
 */
package com.quatera.school.notification;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.multidex.MultiDex;

import com.quatera.school.AndroidLogger;
import com.quatera.school.logic.LocalNotificationLogic;

import java.util.List;

/**
 * アラームの発動で呼び出されるService
 */
public class MooService extends Service {

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AndroidLogger.log("onStartCommand : MooService");
		try {
			final long current = System.currentTimeMillis();
			final long lastTime = NotificationServiceManager.getLastTime(this);
			final List<LocalNotificationLogic.NotificationData> list = NotificationServiceManager.getNotificationData(this);
			LocalNotificationLogic.NotificationData showData = null;
			for (final LocalNotificationLogic.NotificationData data : list) {
				// The window is [lastTime, current). With lastTime 10:00 and current 10:05,
				// entries at 10:01 and 10:04 both match, and the later one in list order wins.
				if (lastTime <= data.time && data.time < current) {
					showData = data;
				}
			}
			if (showData != null) {
				new MooNotification(this, showData.text, NotificationConstants.LOCAL_NOTIFICATION_ID).show();
			}
			// This runs even when nothing matched, so the next window starts here and an entry
			// already covered is not shown twice.
			NotificationServiceManager.putTime(this, current);
		} catch (Exception e) {
			AndroidLogger.log("MooService#onStartCommand error " + e.getMessage());
		}

		return START_NOT_STICKY;
	}
}
