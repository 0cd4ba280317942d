package com.quatera.school.framework.ad;

/**
 * Rewarded video ads. isClientSideReward tells whether the app itself grants the reward after a
 * video, rather than the ad network's server.
 */
public interface RewardedVideoManager {
	boolean isAvailable();

	void showRewardedVideo(RewardedVideoCallback callback);

	boolean isClientSideReward();

	/**
	 * Passed to showRewardedVideo; no implementation in the tree reports through it.
	 */
	interface RewardedVideoCallback {
	}
}
