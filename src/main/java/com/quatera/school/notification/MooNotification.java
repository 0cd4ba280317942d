/*
 * Posts one status-bar notification with a fixed title and the given text, and tapping it opens
 * AndroidLauncher. A notification posted with an id that is already on screen replaces that one,
 * so callers that reuse an id show at most one notification at a time.
 */
package com.quatera.school.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.quatera.school.AndroidLauncher;
import com.quatera.school.AndroidLogger;
import com.quatera.school.R;

public class MooNotification {

	private Context ctx;

	/**
	 * This request code, together with the launcher intent, identifies the PendingIntent attached
	 * to every notification built here.
	 */
	private final int REQUEST_CODE = 9999;
	private String text;
	private int id;

	public MooNotification(final Context context, final String text, final int id) {
		this.ctx = context;
		this.text = text;
		this.id = id;
	}

	@SuppressWarnings({"UnnecessaryBoxing"})
	public void show() {
		AndroidLogger.log("notification show:" + text);
		// Failures while building or posting the notification, including a missing notification
		// service, are caught and logged rather than thrown to the caller.
		try {
			final Intent i = new Intent(ctx, AndroidLauncher.class);
			final PendingIntent p = PendingIntent.getActivity(ctx, REQUEST_CODE, i, 0);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
			builder.setWhen(System.currentTimeMillis());
			builder.setSmallIcon(R.drawable.icon_small);
			builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon));
			builder.setTicker(text);

			final String notifyTitle = NotificationConstants.NOTIFY_TITLE;
			final String notifyText = text;
			builder.setContentTitle(notifyTitle);
			builder.setContentText(notifyText);
			builder.setContentIntent(p);

			Notification notification = builder.build();
			NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(id, notification);
		} catch (Throwable e) {
			AndroidLogger.log("MooNotification#show error:" + e.getMessage(), e);
		}
	}
}
