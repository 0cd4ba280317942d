/*
 * Checks the interstitial rule in one fixed time zone. No interstitial is shown while tutorial
 * progress is below 100, and none until one calendar month has passed since the last charge.
 */
package com.quatera.school.framework.ad.chartboost;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatera.school.entity.CoreData;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.LocalSaveData;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ChartboostLogicTest {
    private static final TimeZone TOKYO = TimeZone.getTimeZone("Asia/Tokyo");

    private static long millis(int year, int month, int day, int hour) {
        final Calendar c = Calendar.getInstance(TOKYO);
        // clear() zeroes the milliseconds and every field not set below; months are zero-based
        // Calendar constants.
        c.clear();
        c.set(year, month, day, hour, 0, 0);
        return c.getTimeInMillis();
    }

    private static GameData gameData(int tutorialProgress, long lastChargeMillis) {
        final CoreData coreData = new CoreData();
        coreData.tutorial_progress = tutorialProgress;
        final LocalSaveData localSaveData = new LocalSaveData();
        // The save data stores the last charge in seconds, while the instants here are in
        // milliseconds.
        localSaveData.last_charge = TimeUnit.MILLISECONDS.toSeconds(lastChargeMillis);
        return new GameData(coreData, null, null, null, localSaveData);
    }

    @Test
    public void noInterstitialDuringTutorial() {
        final long now = millis(2024, Calendar.MAY, 10, 12);
        assertFalse(ChartboostLogic.shouldShowInterstitial(gameData(99, 0), TOKYO, now));
        // Progress 99 against 100 brackets the tutorial boundary.
        assertTrue(ChartboostLogic.shouldShowInterstitial(gameData(100, 0), TOKYO, now));
    }

    @Test
    public void noInterstitialWithinAMonthOfTheLastCharge() {
        final long charged = millis(2024, Calendar.JANUARY, 31, 12);
        // Jan 31 plus one month is Feb 29 in 2024.
        assertFalse(ChartboostLogic.shouldShowInterstitial(gameData(100, charged), TOKYO, millis(2024, Calendar.FEBRUARY, 10, 12)));
        // The following month is shorter, so adding one month clamps to its last day; 11:00 and
        // 13:00 on that day fall on either side of the noon boundary.
        assertFalse(ChartboostLogic.shouldShowInterstitial(gameData(100, charged), TOKYO, millis(2024, Calendar.FEBRUARY, 29, 11)));
        assertTrue(ChartboostLogic.shouldShowInterstitial(gameData(100, charged), TOKYO, millis(2024, Calendar.FEBRUARY, 29, 13)));
    }
}
