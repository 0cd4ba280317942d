/*
 * Restarts the repeating notification alarm once the device finishes booting, because alarms set
 * with AlarmManager do not survive a reboot.
 */
package com.quatera.school.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quatera.school.AndroidLogger;

public class MooBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		AndroidLogger.log("MOO Boot");
		try {
			// Every broadcast is logged, but only the boot-completed action restarts the alarm.
			if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
				NotificationServiceManager.startRepeatService(context);
			}
		} catch (Exception e) {
			AndroidLogger.log("MOO Boot error" + e.getMessage());
		}
	}
}
