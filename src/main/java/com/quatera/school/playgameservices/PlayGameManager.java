/*
 * Wraps Google Play Games sign-in, achievements and leaderboards around a GameHelper that is built
 * lazily. getGameHelper must run before signIn, showAchievement or any unlock or score call, since
 * only it creates the helper. Sign-in outcomes arrive through the GameHelper listener callbacks
 * and through activity results forwarded to onResult; both update the signed-in flag, and the
 * callbacks also notify the stored login listener. Score updates load the player's current
 * all-time score and submit only a higher one.
 */
package com.quatera.school.playgameservices;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.quatera.school.AndroidLauncher;
import com.quatera.school.R;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PlatformServiceManager;

import java.util.concurrent.TimeUnit;

public class PlayGameManager implements GameHelper.GameHelperListener {
	/**
	 * Seconds allowed for each leaderboard score load result.
	 */
	private static final int CALLBACK_TIMEOUT = 30;

	private final AndroidLauncher androidLauncher;
	private GameHelper gameHelper;
	private boolean signedIn;
	/**
	 * The last listener passed to signIn. Each sign-in callback notifies it, and it stays set
	 * after being called.
	 */
	private PlatformServiceManager.LogInListener listener;

	public PlayGameManager(AndroidLauncher androidLauncher) {
		this.androidLauncher = androidLauncher;
	}

	public GameHelper getGameHelper() {
		if (gameHelper == null) {
			gameHelper = new GameHelper(androidLauncher, GameHelper.CLIENT_GAMES);
		}
		return gameHelper;
	}

	@Override
	public void onSignInFailed() {
		setSignedIn(false);
		if (listener != null) {
			listener.onLogInFailed();
		}
	}

	@Override
	public void onSignInSucceeded() {
		setSignedIn(true);
		if (listener != null) {
			listener.onLogInSucceeded();
		}
	}

	/**
	 * Synchronized so that the flag written by sign-in callbacks and activity results is seen by
	 * callers on other threads.
	 */
	public synchronized boolean isSignedIn() {
		return signedIn;
	}

	public synchronized void setSignedIn(boolean signedIn) {
		this.signedIn = signedIn;
	}

	public void signIn(PlatformServiceManager.LogInListener listener) {
		// The listener is stored before the early return, so a call made while already signed in
		// gets no callback now.
		this.listener = listener;
		if (isSignedIn() == true) {
			Logger.debug("Already signed in Play Game Services");
			return;
		}
		androidLauncher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A connection attempt still in progress is dropped so the user-initiated sign-in
				// starts fresh.
				if (gameHelper.isConnecting()) {
					gameHelper.disconnect();
				}
				gameHelper.beginUserInitiatedSignIn();
			}
		});
	}

	private void onSignOut() {
		Logger.debug("Sign out from Play Game Service");
		this.gameHelper.disconnect();
		setSignedIn(false);
	}

	public void showAchievement() {
		if (isSignedIn() == false) {
			Logger.debug("Yet not signed in Play Game Services");
			return;
		}

		androidLauncher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GoogleApiClient apiClient = gameHelper.getApiClient();
				// A disconnected client only lowers the flag and no screen opens, so the next
				// signIn call attempts sign-in instead of returning early.
				if (apiClient.isConnected() == false) {
					setSignedIn(false);
				} else {
					try {
						Intent intent = Games.Achievements.getAchievementsIntent(apiClient);
						// The screen's result comes back through onResult with this request code.
						androidLauncher.startActivityForResult(intent, PlayGameConfig.REQUEST_CODE);
					} catch (Exception e) {
						setSignedIn(false);
						Logger.debug("showAchievement error:", e);
					}
				}
			}
		});
	}

	public void achieveTutorialClear() {
		// This relies on the caller having checked sign-in first, as
		// PlatformServiceManagerImpl.achieve does.
		Games.Achievements.unlock(gameHelper.getApiClient(), androidLauncher.getString(R.string.achievement_tutorial_clear));
	}

	private final int[] lvAchievementIds = new int[] {
			R.string.achievement_lv_up_5,
			R.string.achievement_lv_up_10,
			R.string.achievement_lv_up_15,
			R.string.achievement_lv_up_20,
			R.string.achievement_lv_up_25,
			R.string.achievement_lv_up_30,
			R.string.achievement_lv_up_35,
			R.string.achievement_lv_up_40,
			R.string.achievement_lv_up_45,
			R.string.achievement_lv_up_50
	};

	/** 現在のLvまでのlvの実績をつける */
	public void achieveLevelUp(int lv) {
		Logger.debug("achieve until Lv." + lv);
		// Unlocks one tier per full five levels, capped at the ten defined tiers. For example, lv
		// 17 gives 17 / 5 = 3, which unlocks the 5, 10 and 15 tiers; lv 4 unlocks none; lv 60
		// stops after the 50 tier. Every reached tier is unlocked again on each call.
		for (int i = 0; i < lv / 5; i++) {
			if (i >= lvAchievementIds.length) {
				break;
			}
			int achievementId = lvAchievementIds[i];
			Games.Achievements.unlock(gameHelper.getApiClient(), androidLauncher.getString(achievementId));
		}
	}

	public void onResult(int requestCode, int response, Intent intent) {
		switch (requestCode) {
			case PlayGameConfig.REQUEST_CODE:
				// A reconnect-required or sign-in-failed result from the achievements screen signs
				// the player out locally.
				if (response == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED ||
						response == GamesActivityResultCodes.RESULT_SIGN_IN_FAILED) {
					this.onSignOut();
				}
				break;
			case GameHelper.RC_SIGN_IN:
				// Any result other than RESULT_OK, including a cancel, leaves the flag false.
				setSignedIn(response == Activity.RESULT_OK);
				break;
		}
		// Every result is forwarded, whatever its request code, so GameHelper also receives it.
		gameHelper.onActivityResult(requestCode, response, intent);
	}

	/**
	 * 現在の最大旅行回数と比べて、よりハイスコアの場合のみ、スコアを送信
	 */
	public void updateTravelCount(final int travelCount) {
		final GoogleApiClient client = gameHelper.getApiClient();
		final String id = androidLauncher.getString(R.string.leaderboards_travel_count);
		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(client, id, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
				.setResultCallback(
						new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
							@Override
							public void onResult(Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult) {
								final LeaderboardScore score = loadPlayerScoreResult.getScore();
								// With no recorded score, the count is submitted as is. Otherwise
								// only a strictly higher count is sent: a stored 12 with
								// travelCount 15 submits, while a stored 15 does not.
								if (score == null) {
									Logger.debug("Travel leaderboards score is null");
									Games.Leaderboards.submitScore(client, id, travelCount);
								} else {
									long rawScore = score.getRawScore();
									Logger.debug("current travel count in leaderboards is "+ rawScore + " and user data is " + travelCount);
									if (rawScore < travelCount) {
										Games.Leaderboards.submitScore(client, id, travelCount);
									}
								}
							}
						},
						CALLBACK_TIMEOUT,
						TimeUnit.SECONDS
				);
	}

	/**
	 * 現在の最大レベルと比べて、より高レベルの場合のみ、スコアを送信
	 */
	public void updateLvCount(final int lv) {
		final GoogleApiClient client = gameHelper.getApiClient();
		final String id = androidLauncher.getString(R.string.leaderboards_lv_up);
		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(client, id, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
				.setResultCallback(
						new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
							@Override
							public void onResult(Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult) {
								final LeaderboardScore score = loadPlayerScoreResult.getScore();
								// Same rule as for travel count: a stored level of 20 with lv 22
								// submits 22, while an equal or lower lv sends nothing.
								if (score == null) {
									Logger.debug("Level up leaderboards score is null");
									Games.Leaderboards.submitScore(client, id, lv);
								} else {
									long rawScore = score.getRawScore();
									Logger.debug("current level in leaderboards is "+ rawScore + " and user data is " + lv);
									if (rawScore < lv) {
										Games.Leaderboards.submitScore(client, id, lv);
									}
								}
							}
						},
						CALLBACK_TIMEOUT,
						TimeUnit.SECONDS
				);
	}

}
