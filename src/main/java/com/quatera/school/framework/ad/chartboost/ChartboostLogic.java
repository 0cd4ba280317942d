package com.quatera.school.framework.ad.chartboost;

import com.quatera.school.entity.GameData;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ChartboostLogic {

	/**
	 * Private constructor, so this class is never instantiated.
	 */
	private ChartboostLogic() {
	}

	/**
	 * Interstitials are for players who do not pay: never during the tutorial, and never within a
	 * calendar month (in timeZone) of the last charge. A player who never charged sees them once
	 * the tutorial is done. now is in milliseconds; last_charge is in seconds.
	 */
	public static boolean shouldShowInterstitial(GameData gameData, TimeZone timeZone, long now) {
		if (gameData.coreData.tutorial_progress < 100) {
			return false;
		}
		final long lastCharge = gameData.localSaveData.last_charge;
		if (lastCharge == 0) {
			return true;
		}
		final Calendar hiddenLimit = Calendar.getInstance(timeZone);
		hiddenLimit.setTimeInMillis(TimeUnit.SECONDS.toMillis(lastCharge));
		hiddenLimit.add(Calendar.MONTH, 1);
		return hiddenLimit.getTimeInMillis() < now;
	}
}
