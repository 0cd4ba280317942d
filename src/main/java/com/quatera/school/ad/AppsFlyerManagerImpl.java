/*
 * Implements the AppsFlyer manager interface with empty method bodies, so calls to it complete
 * without doing anything.
 */
package com.quatera.school.ad;

import com.quatera.school.AndroidLauncher;
import com.quatera.school.framework.ad.AppsFlyerManager;

public class AppsFlyerManagerImpl implements AppsFlyerManager {

	private final AndroidLauncher launcher;

	public AppsFlyerManagerImpl(AndroidLauncher launcher) {
		this.launcher = launcher;
	}

	@Override
	public void setCustomerUserId(String customerUserId) {
		// Unused
	}

	@Override
	public void trackTutorialClear() {
		// Unused
	}
}
