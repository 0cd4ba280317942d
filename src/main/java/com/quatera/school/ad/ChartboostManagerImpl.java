/*
 * Connects the shared ad interface to the Chartboost SDK. showInterstitial checks ChartboostLogic
 * against saved game data, the environment time zone and the current time. It then moves to the UI
 * thread and shows the ad, or requests storage permission instead. Rewarded video caching is
 * disabled, and updateLastCacheRewardedVideo stores a timestamp and saves local data on the game
 * thread.
 */
package com.quatera.school.ad;

import android.support.v4.app.ActivityCompat;

import com.chartboost.sdk.Chartboost;
import com.quatera.school.AndroidLauncher;
import com.quatera.school.PermissionUtil;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.ad.chartboost.ChartboostLogic;
import com.quatera.school.framework.ad.chartboost.ChartboostManager;

import java.util.TimeZone;

public class ChartboostManagerImpl implements ChartboostManager {
    private final AndroidLauncher launcher;
    private final RootStage rootStage;

    public ChartboostManagerImpl(final AndroidLauncher launcher, final RootStage rootStage) {
        this.launcher = launcher;
        this.rootStage = rootStage;
    }

    @Override
    public void showInterstitial() {
        // The time zone and current millis are taken on the calling thread, before any thread hop,
        // so the rule sees the moment of the call.
        final TimeZone tz = rootStage.environment.getTimeZone();
        final long now = System.currentTimeMillis();
        if (ChartboostLogic.shouldShowInterstitial(rootStage.gameData, tz, now)) {
            rootStage.environment.runUiThread(new Runnable() {
                @Override
                public void run() {
                    // The ad is shown only when PermissionUtil returns an empty array for this
                    // one-item list.
                    String[] requestingPermissions = PermissionUtil.getRequestingPermissions(launcher, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
                    if (requestingPermissions.length == 0) {
                        Logger.debug("Show Chartboost Ad.");
                        Chartboost.showInterstitial("Default");
                    } else {
                        // Request code 3000 comes back in the activity's permission-result
                        // callback; no ad is shown on this call.
                        ActivityCompat.requestPermissions(launcher, requestingPermissions, 3000);
                    }
                }
            });
        }
    }

    @Override
    public boolean shouldCacheRewardedVideo() {
        // Returning false keeps callers off the caching path, which is left empty below.
        return false;
    }

    @Override
    public void cacheRewardedVideo() {
    }

    @Override
    public void updateLastCacheRewardedVideo() {
        // Both the field write and the save are posted to the game thread, not run on the caller's
        // thread.
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                rootStage.gameData.localSaveData.last_cache_rewarded_video = System.currentTimeMillis();
                rootStage.saveDataManager.saveLocalData(rootStage.gameData);
            }
        });
    }
}
