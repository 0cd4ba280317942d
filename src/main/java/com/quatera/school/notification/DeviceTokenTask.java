/*
 * Uses an AsyncTask to produce a token string. onPostExecute keeps the result when it is non-null,
 * and getDeviceToken returns the kept value, which is an empty string until then.
 */
package com.quatera.school.notification;

import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quatera.school.AndroidLauncher;

public class DeviceTokenTask extends AsyncTask<Object, Object, String> {
	private final GoogleCloudMessaging gcm;
	private String deviceToken = "";

	public DeviceTokenTask(AndroidLauncher activity) {
		this.gcm = GoogleCloudMessaging.getInstance(activity);
	}

	@Override
	protected void onPostExecute(String token) {
		if (token == null) {
			return;
		}
		deviceToken = token;
	}

	@Override
	protected String doInBackground(Object... params) {
		return "";
	}

	public String getDeviceToken() {
		return deviceToken;
	}
}
