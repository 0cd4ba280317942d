/*
 * Request code for the achievements screen, matched in PlayGameManager.onResult.
 */
package com.quatera.school.playgameservices;

public class PlayGameConfig {
	public static final int REQUEST_CODE = 7654;

	private PlayGameConfig() {
	}
}
