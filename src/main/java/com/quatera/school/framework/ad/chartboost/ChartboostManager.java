package com.quatera.school.framework.ad.chartboost;

/**
 * Chartboost interstitials and the rewarded-video cache.
 */
public interface ChartboostManager {
	void showInterstitial();

	boolean shouldCacheRewardedVideo();

	void cacheRewardedVideo();

	void updateLastCacheRewardedVideo();
}
