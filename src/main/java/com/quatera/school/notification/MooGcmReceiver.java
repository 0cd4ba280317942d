/*
 * Registered as a broadcast receiver, it takes no action on any intent it receives.
 */
package com.quatera.school.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MooGcmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
