/*
 * Shared ids, preference keys and timing for the notification code. INTERVAL is 1000 × 60 × 5 =
 * 300000 ms, the five-minute alarm period.
 */
package com.quatera.school.notification;

public class NotificationConstants {

	private NotificationConstants() {
	}

	/**
	 * Distinct ids keep local and GCM notifications from replacing each other.
	 */
	public static final int LOCAL_NOTIFICATION_ID = 1000;
	public static final int GCM_NOTIFICATION_ID = 2000;

	public static final String PREFERENCE_NAME = "SCHOOL";
	public static final String PREFERENCE_TIME_KEY = "LASTTIME";
	public static final String PREFERENCE_DATA_KEY = "DATA";
	public static final long INTERVAL = 1000 * 60 * 5;

	public static final String NOTIFY_TITLE = "SCHOOL";
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
}
