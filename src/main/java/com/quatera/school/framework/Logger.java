/*
 * Debug logging that outputs only in debug-mode packages, sending messages to the libGDX
 * application log under the SCHOOL tag.
 */
package com.quatera.school.framework;

import com.badlogic.gdx.Gdx;

public class Logger {
	static String TAG = "SCHOOL";

	public static void debug(String message) {
		if(!PackageType.isDebugModePackage()) return;

		// When no libGDX application exists, messages go to standard output instead.
		if(Gdx.app == null) {
			System.out.println(message);
			return;
		}
		Gdx.app.debug(TAG, message);
	}


	public static void debug(String message, Throwable exception) {
		if(!PackageType.isDebugModePackage()) return;

		if(Gdx.app == null) {
			System.out.println(message);
			exception.printStackTrace();
			return;
		}
		Gdx.app.debug(TAG, message, exception);
	}
}
