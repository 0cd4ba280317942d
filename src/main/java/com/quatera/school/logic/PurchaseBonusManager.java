/*
 * Fetches the current purchase bonus campaign from the server, caches it and its image in the
 * session data, and answers whether the bonus is active and whether its dialog should be shown.
 * fetch posts a request built from the user code, OS and app version. On success it moves to the
 * game thread, stores the response in sessionData.purchaseBonus, and, for a positive id, starts an
 * asynchronous image download that later sets or clears purchaceBonusImage. The activity check and
 * dialog checks read the stored response, so they only reflect a campaign after a successful
 * fetch.
 */
package com.quatera.school.logic;

import com.quatera.school.api.OnMemoryDownloader;
import com.quatera.school.api.campaign.Bonus;
import com.quatera.school.api.campaign.model.BonusReq;
import com.quatera.school.api.campaign.model.BonusRes;
import com.quatera.school.entity.GameData;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class PurchaseBonusManager {

	/**
	 * 購入ボーナスがあるか
	 * @return 購入ボーナスがあるか
	 */
	public static boolean hasPurchaseBonus(GameData gameData, long now) {
		// The campaign stores its dates in seconds, and now is in milliseconds, so both bounds are
		// converted first: a startDate of 1000 becomes 1000000 ms.
		long startDate = TimeUnit.SECONDS.toMillis(gameData.sessionData.purchaseBonus.startDate);
		long endDate = TimeUnit.SECONDS.toMillis(gameData.sessionData.purchaseBonus.endDate);
		// Both ends are inclusive, so a bonus counts as active exactly at its start and end
		// instants.
		return startDate <= now && now <= endDate;
	}

	public static void fetch(RootStage rootStage, Runnable onSuccess, Runnable onFailure) {
		final BonusReq req = new BonusReq();
		req.code = rootStage.gameData.coreData.code;
		req.targetType = rootStage.environment.getOS();
		req.clientVersion = rootStage.environment.getAppVersion();
		Bonus bonus = new Bonus("https://api.example/c/campaign/bonus", req, rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(final BonusRes response) {
				super.onSuccess(response);

				// The stored response is written on the game thread. onSuccess runs right after
				// the image download is only started, so the image may not be present yet when the
				// caller continues.
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.gameData.sessionData.purchaseBonus = response;
						if (response.id > 0) {
							String imgUrl = response.getImgUrl(rootStage.gameData.sessionData.lang);
							downloadImage(rootStage, imgUrl);
						}

						onSuccess.run();
					}
				});
			}

			@Override
			public void onFailure(int state, byte[] res) {
				super.onFailure(state, res);
				// The caller's failure callback runs directly, without switching to the game
				// thread, and the stored bonus is left as it was.
				onFailure.run();
			}
		};
		rootStage.connectionManager.post(bonus);
	}

	private static void downloadImage(RootStage rootStage, String url) {
		// An invalid URL returns before any request is made, so the previously held image stays as
		// it is.
		if (!HttpUtil.isValidUrl(url)) return;

		OnMemoryDownloader downloader = new OnMemoryDownloader(url) {
			@Override
			public void onSuccess(final byte[] bytes) {
				// An empty body is treated as a failure, so the held image is cleared rather than
				// set to zero bytes.
				if (bytes == null || bytes.length == 0) {
					Logger.debug("PurchaseBonus: " + "Content is empty. " + url);
					onFailure(-1001, null);
					return;
				}

				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						Logger.debug("Hold purchase bonus image " + url);
						rootStage.gameData.sessionData.purchaceBonusImage = bytes;
					}
				});
			}

			@Override
			public void onFailure(final int state, byte[] bytes) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						Logger.debug(String.format("Failed to download purchase bonus image. from %s status:%d", url, state));
						rootStage.gameData.sessionData.purchaceBonusImage = null;
					}
				});
			}
		};
		rootStage.connectionManager.post(downloader);
	}

	@Deprecated
	public static boolean shouldShowPurchaseBonusDialogInShop(GameData gameData, long now, TimeZone timeZone) {
		return false;
	}

	public static boolean shouldShowPurchaseBonusDialogInFarm(GameData gameData, long now, TimeZone timeZone) {
		// All three conditions must hold: the tutorial has reached at least 100, the fetched bonus
		// window contains now, and UserDataManager approves the announcement for today's date in
		// the given time zone.
		return gameData.coreData.tutorial_progress >= 100
				&& hasPurchaseBonus(gameData, now)
				&& UserDataManager.isAnnouncement(gameData, 3, DatetimeUtils.formatDateInt(timeZone, now));
	}

	public static void updateLastShowDialogInShop(GameData gameData, long now) {
		// The displayed bonus id and the time are recorded in user data, and the save data is
		// flagged as modified so that they persist.
		gameData.userData.purchaseBonus.lastShowIdInShop = gameData.sessionData.purchaseBonus.id;
		gameData.userData.purchaseBonus.lastShowDialogInShop = now;
		gameData.sessionData.isModifySaveData = true;
	}

	public static void updateLastShowDialogInFarm(GameData gameData, long now) {
		gameData.userData.purchaseBonus.lastShowIdInFarm = gameData.sessionData.purchaseBonus.id;
		gameData.userData.purchaseBonus.lastShowDialogInFarm = now;
		gameData.sessionData.isModifySaveData = true;
	}

}
