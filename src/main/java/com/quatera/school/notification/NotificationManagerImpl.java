/*
 * Connects the game's notification interface to the Android scheduler. register computes the
 * upcoming local notifications from game data and time zone, then stores them, resets the last-run
 * time and starts the alarm. stop cancels the alarm, erases the stored state and removes any
 * notifications already shown. Both hand their Android work to the UI thread.
 */
package com.quatera.school.notification;

import android.content.Context;

import com.quatera.school.framework.Logger;
import com.quatera.school.framework.NotificationManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.LocalNotificationLogic;

import java.util.List;

public class NotificationManagerImpl implements NotificationManager {
	private final RootStage rootStage;
	private final Context context;

	public NotificationManagerImpl(Context context, RootStage rootStage) {
		this.context = context;
		this.rootStage = rootStage;
	}

	@Override
	public void register() {
		// The list is built on the calling thread, so the UI-thread task only has to store it.
		final List<LocalNotificationLogic.NotificationData> items =
				LocalNotificationLogic.getNotificationDataList(rootStage.gameData,rootStage.environment.getTimeZone());
		rootStage.environment.runUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					NotificationServiceManager.putNotificationData(context, items);
					// Resetting to now means entries scheduled before registration fall outside
					// MooService's first window and are not shown.
					NotificationServiceManager.putTime(context, System.currentTimeMillis());
					NotificationServiceManager.startRepeatService(context);
				} catch (Exception e) {
					Logger.debug("Failed to setup notification", e);
				}
			}
		});
	}

	@Override
	public void stop() {
		rootStage.environment.runUiThread(new Runnable() {
			@Override
			public void run() {
				NotificationServiceManager.stopRepeatService(context);
				android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// This removes every notification the app has posted, whether it uses the local id
				// or the GCM id.
				notificationManager.cancelAll();
			}
		});
	}
}
