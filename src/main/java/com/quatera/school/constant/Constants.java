package com.quatera.school.constant;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Constants {

	private Constants() {
	}

	/**
	 * Level cap. staticdata/level.json holds a row for every level from 1 to MAX_LV.
	 */
	public static final int MAX_LV = 30;

	/**
	 * Levels at which the review dialog is offered. The last one counts as the max level.
	 */
	public static final int[] REVIEW_REQUEST_LEVEL = {10, 20, 30};

	/**
	 * 16-byte IV for the two-argument CryptoUtil forms over save/savedata.dat.
	 */
	public static final byte[] LOCAL_SAVE_KEY = "school-localsave".getBytes(StandardCharsets.US_ASCII);

	/**
	 * 16-byte IV for the two-argument CryptoUtil forms over the bundled defaultuser/greg.bin.
	 */
	public static final byte[] GREG = "school-greg-user".getBytes(StandardCharsets.US_ASCII);

	public static final class Bgm {

		private Bgm() {
		}

		/**
		 * Length in seconds of each bgm/&lt;name&gt;.mp3. The volume fades out over its last 0.5 s.
		 */
		private static final Map<String, Float> PLAY_TIME = new HashMap<>();

		static {
			PLAY_TIME.put("title", 30f);
			PLAY_TIME.put("home", 60f);
			PLAY_TIME.put("event", 60f);
		}

		/**
		 * A track not in the table never fades out.
		 */
		public static float getPlayTime(String bgmName) {
			final Float playTime = PLAY_TIME.get(bgmName);
			return playTime != null ? playTime : Float.MAX_VALUE;
		}
	}
}
