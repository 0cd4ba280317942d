/*
 * Contract for sign-in and achievements; logIn reports its outcome through a LogInListener
 * callback.
 */
package com.quatera.school.framework;

public interface PlatformServiceManager {

	void logIn(LogInListener listener);

	void achieve();

	boolean shouldAchieve();

	void showAchievement();

	boolean isLogIn();

	void enableCheck();

	interface LogInListener {
		void onLogInSucceeded();

		void onLogInFailed();
	}
}
