package com.quatera.school.framework.ad;

/**
 * Install-attribution tracking: the user id to attach and the tutorial-clear event.
 */
public interface AppsFlyerManager {
	void setCustomerUserId(String customerUserId);

	void trackTutorialClear();
}
