package com.quatera.school.logic;

import com.quatera.school.entity.GameData;

import java.util.TimeZone;

/**
 * First-purchase campaign: until the first purchase succeeds, ruby items carry the campaign mark
 * and its dialog shows at most once a day in the farm and once a day in the shop. The reward
 * itself comes from the server as mail.
 */
public class FirstPurchaseCampaignManager {

	private FirstPurchaseCampaignManager() {
	}

	public static boolean hasCampaign(GameData gameData) {
		return !gameData.userData.firstPurchase.purchased;
	}

	/**
	 * Called after a successful purchase; ends the campaign.
	 */
	public static void checkFirstPurchase(GameData gameData) {
		gameData.userData.firstPurchase.purchased = true;
		gameData.sessionData.isModifySaveData = true;
	}

	public static boolean shouldShowFirstPurchaseDialogInFarm(GameData gameData, TimeZone timeZone, long now) {
		return shouldShowDialog(gameData, timeZone, gameData.userData.firstPurchase.lastShowDialogInFarm, now);
	}

	public static boolean shouldShowFirstPurchaseDialogInShop(GameData gameData, TimeZone timeZone, long now) {
		return shouldShowDialog(gameData, timeZone, gameData.userData.firstPurchase.lastShowDialogInShop, now);
	}

	public static void updateLastShowDialogInFarm(GameData gameData, long now) {
		gameData.userData.firstPurchase.lastShowDialogInFarm = now;
		gameData.sessionData.isModifySaveData = true;
	}

	public static void updateLastShowDialogInShop(GameData gameData, long now) {
		gameData.userData.firstPurchase.lastShowDialogInShop = now;
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * Campaign running, tutorial done, and not yet shown on today's date in timeZone. Times are in
	 * milliseconds; a last show of 0 means never.
	 */
	private static boolean shouldShowDialog(GameData gameData, TimeZone timeZone, long lastShow, long now) {
		if (!hasCampaign(gameData)) {
			return false;
		}
		if (gameData.coreData.tutorial_progress < 100) {
			return false;
		}
		return DatetimeUtils.formatDateInt(timeZone, lastShow) != DatetimeUtils.formatDateInt(timeZone, now);
	}
}
