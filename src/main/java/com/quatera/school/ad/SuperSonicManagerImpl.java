/*
 * Implements both the SuperSonic and the rewarded-video interfaces with empty bodies, so each call
 * returns at once.
 */
package com.quatera.school.ad;

import com.quatera.school.framework.ad.RewardedVideoManager;
import com.quatera.school.framework.ad.supersonic.SuperSonicManager;

public class SuperSonicManagerImpl implements SuperSonicManager, RewardedVideoManager {

	@Override
	public void initialize() {
		// Unused
	}

	@Override
	public void showOffers() {
		// Unused
	}

	/**
	 * Returns false on every call, reporting that no rewarded video is available.
	 */
	@Override
	public boolean isAvailable() {
		// Unused
		return false;
	}

	@Override
	public void showRewardedVideo(RewardedVideoCallback callback) {
		// Unused
	}

	/**
	 * Also fixed at false.
	 */
	@Override
	public boolean isClientSideReward() {
		// Unused
		return false;
	}
}
