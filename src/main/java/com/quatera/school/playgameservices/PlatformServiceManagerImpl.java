/*
 * Adapts the game's platform-service interface to PlayGameManager. enableCheck raises a flag that
 * shouldAchieve reports. achieve then pushes the tutorial and level achievements and both
 * leaderboards, and lowers the flag only when signed in, so an attempt made while signed out
 * leaves the request pending.
 */
package com.quatera.school.playgameservices;

import com.quatera.school.AndroidLauncher;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PlatformServiceManager;
import com.quatera.school.framework.RootStage;

public class PlatformServiceManagerImpl implements PlatformServiceManager {
	private final RootStage rootStage;
	private final PlayGameManager playGameManager;

	private boolean check;

	public PlatformServiceManagerImpl(AndroidLauncher launcher, RootStage rootStage) {
		this.rootStage = rootStage;
		this.playGameManager = launcher.getPlayGameManager();
	}

	@Override
	public boolean isLogIn() {
		return playGameManager.isSignedIn();
	}

	@Override
	public void logIn(LogInListener listener) {
		playGameManager.signIn(listener);
	}

	@Override
	public void showAchievement() {
		playGameManager.showAchievement();
	}

	@Override
	public void enableCheck() {
		check = true;
	}

	@Override
	public boolean shouldAchieve() {
		return check;
	}

	@Override
	public void achieve() {
		if (playGameManager.isSignedIn() == false) {
			Logger.debug("Yet not signed in Play Game Services");
			return;
		}
		Logger.debug("Process achievement");
		if (rootStage.gameData.coreData.tutorial_progress >= 100) {
			// チュートリアルクリア
			playGameManager.achieveTutorialClear();
		}
		playGameManager.achieveLevelUp(rootStage.gameData.coreData.lv);
		playGameManager.updateTravelCount(rootStage.gameData.userData.travel_data.total_count);
		playGameManager.updateLvCount(rootStage.gameData.coreData.lv);
		// The flag is lowered right after the leaderboard requests are sent, before their
		// asynchronous results arrive.
		check = false;
	}
}
