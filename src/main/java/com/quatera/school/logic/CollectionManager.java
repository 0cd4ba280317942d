/*
 * Tracks a player's collection records in gameData.userData.collection_data: character progress,
 * farm and home decorations (regular, limited and gacha), award progress with clear tiers, and
 * gacha pull counts. The star getters derive earned stars per collection tab from these records
 * and the static-data holders. star_display holds how many stars have already been shown, so
 * getTotalStarNotDisplay reports the unshown surplus, while updateStarDisplay and the setDefault
 * methods raise the shown counts to match. Methods that change records also set
 * sessionData.isModifySaveData.
 */
package com.quatera.school.logic;

import com.quatera.school.constant.Constants;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.Award;
import com.quatera.school.entity.staticdata.AwardHolder;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CollectionDataHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.RoomDefault;
import com.quatera.school.entity.staticdata.RoomDefaultHolder;
import com.quatera.school.entity.staticdata.RoomShop;
import com.quatera.school.entity.staticdata.RoomShopHolder;
import com.quatera.school.entity.staticdata.SettingHolder;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.scene.collection.layout.CollectionTab;
import com.quatera.school.scene.farm.IconLayer;
import com.quatera.school.scene.gacha.model.GachaType;
import com.quatera.school.scene.shop.model.ShopTabModel;

import java.util.Map;
import java.util.Set;

public class CollectionManager {
	/**
	 * Upper bound for a stored award progress value; addAwardProgress clamps to it.
	 */
	private static final int MAX_AWARD_PROGRESS = 99_999_999;
	/**
	 * The STAR_DISPLAY_ values are the keys of collection_data.star_display and the type codes for
	 * getStar. getTotalStarNotDisplay pairs them with CollectionTab.Type.index, and getGachaStar
	 * passes one as a tab id to CollectionDataHolder.
	 */
	public static final int STAR_DISPLAY_CHARA = 0;
	public static final int STAR_DISPLAY_DECO = 1;
	public static final int STAR_DISPLAY_LIMITED_DECO = 2;
	public static final int STAR_DISPLAY_AWARD = 3;
	public static final int STAR_DISPLAY_HOME = 4;
	public static final int STAR_DISPLAY_GACHA = 5;
	/**
	 * Shown character-star count returned by getStarDisplay when star_display has no
	 * STAR_DISPLAY_CHARA entry. A new save with fewer than 8 character stars therefore reports no
	 * unseen character stars.
	 */
	private static int FIRST_STAR_CHARA = 8;

	private CollectionManager() {
	}

	/**
	 * Each character in chara_progress adds threshold / 100 of its tier: FRIEND 0, GOOD_FRIEND 1,
	 * CLOSE_FRIEND 2, BEST_FRIEND 3. For example, progress values 50, 150 and 300 give 0 + 1 + 3 =
	 * 4 stars.
	 */
	public static int getCharaStar(GameData gameData) {
		int allStar = 0;
		Set<Map.Entry<Integer, Integer>> entries = gameData.userData.collection_data.chara_progress.entrySet();
		for (Map.Entry<Integer, Integer> entry : entries) {
			int charaId = entry.getKey();
			CollectionManager.CharaStatus status = CollectionManager.getCharaStatus(gameData, charaId);
			int cnt = status.threshold / 100;
			allStar += cnt;
		}
		return allStar;
	}

	/**
	 * Counts the ids in deco_flag that still resolve to a Shop in ShopHolder. Ids with no Shop
	 * entry are skipped instead of counted.
	 */
	public static int getDecoStar(GameData gameData) {
		int count = 0;
		for (Integer id : gameData.userData.collection_data.deco_flag) {
			Shop shop = ShopHolder.INSTANCE.findById(id);
			if (shop == null) {
				continue;
			}
			count++;
		}
		return count;
	}

	/**
	 * Each award can add up to three stars. A tier counts only when two conditions hold: progress
	 * has reached that tier's required number, and the stored clear status has reached that tier.
	 * Example: progress 12 with required numbers 5, 10 and 20 and status TASK1_CLEAR gives 1 star,
	 * and it becomes 2 only after an upgrade to TASK2_CLEAR.
	 */
	public static int getAwardStar(GameData gameData) {
		int count = 0;
		for (Map.Entry<Integer, Integer> entry : gameData.userData.collection_data.award_progress.entrySet()) {
			Award award = AwardHolder.INSTANCE.findById(entry.getKey());
			if (award == null) {
				continue;
			}
			int progress = entry.getValue();
			AwardClearStatus status = getAwardClearStatus(gameData, award.id);
			if (progress >= award.required_number_1 &&
					status.index >= AwardClearStatus.TASK1_CLEAR.index) {
				count++;
			}
			if (progress >= award.required_number_2 &&
					status.index >= AwardClearStatus.TASK2_CLEAR.index) {
				count++;
			}
			if (progress >= award.required_number_3 &&
					status.index >= AwardClearStatus.TASK3_CLEAR.index) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Only room_flag ids whose RoomShop passes isRoomDecoForCollection are counted. A missing
	 * RoomShop is null, which that check rejects.
	 */
	public static int getHomeDecoStar(GameData gameData) {
		int count = 0;
		for (Integer id : gameData.userData.collection_data.room_flag) {
			RoomShop shop = RoomShopHolder.INSTANCE.findById(id);
			if (!isRoomDecoForCollection(shop)) {
				continue;
			}
			count++;
		}
		return count;
	}

	/**
	 * Every entry in both limited sets counts as one star, with no master-data lookup.
	 */
	public static int getLimitedDecoStar(GameData gameData) {
		return gameData.userData.collection_data.limited_room_deco_flag.size() + gameData.userData.collection_data.limited_deco_flag.size();
	}

	/**
	 * Sums the pull counts of all gacha types, then caps the sum at the maximum star count for the
	 * gacha tab. Example: counts 3 and 4 with a maximum of 5 give min(7, 5) = 5.
	 */
	public static int getGachaStar(GameData gameData) {
		int cnt = 0;
		for (Integer count : gameData.userData.collection_data.gacha_count.values()) {
			cnt += count;
		}
		int maxCnt = CollectionDataHolder.INSTANCE.findMaxStarByTabId(STAR_DISPLAY_GACHA);
		if (maxCnt >= cnt) {
			maxCnt = cnt;
		}
		return maxCnt;
	}

	/**
	 * Characters with no entry read as progress 0, which getCharaStatus maps to FRIEND.
	 */
	public static int getCharaProgress(GameData gameData, int charaId) {
		if (gameData.userData.collection_data.chara_progress.containsKey(charaId)) {
			return gameData.userData.collection_data.chara_progress.get(charaId);
		}
		return 0;
	}

	/**
	 * Progress within the current 100-point tier. For example, 250 gives 50, and the BEST_FRIEND
	 * cap of 300 gives 0.
	 */
	public static int getCharaProgressInStatus(GameData gameData, int charaId) {
		return getCharaProgress(gameData, charaId) % 100;
	}

	/**
	 * A missing key makes the Integer unboxing throw, and the catch treats that as progress 0.
	 */
	public static void addCharaProgress(GameData gameData, int charaId, int addValue) {
		int currentProgress;
		try {
			currentProgress = gameData.userData.collection_data.chara_progress.get(charaId);
		} catch (Exception e) {
			currentProgress = 0;
		}
		// The cap is the next tier's threshold, so one call can raise a character by at most one
		// tier. Example: FRIEND at 90 plus 30 becomes 100 (GOOD_FRIEND), and a further 30 becomes
		// 130. From CLOSE_FRIEND on, the cap is 300.
		CharaStatus status = getCharaStatus(gameData, charaId);
		switch (status) {
			case FRIEND: {
				currentProgress = Math.min(currentProgress + addValue, CharaStatus.GOOD_FRIEND.threshold);
				break;
			}
			case GOOD_FRIEND: {
				currentProgress = Math.min(currentProgress + addValue, CharaStatus.CLOSE_FRIEND.threshold);
				break;
			}
			case CLOSE_FRIEND:
			case BEST_FRIEND:
			default: {
				currentProgress = Math.min(currentProgress + addValue, CharaStatus.BEST_FRIEND.threshold);
				break;
			}
		}
		gameData.userData.collection_data.chara_progress.put(charaId, currentProgress);
		gameData.sessionData.isModifySaveData = true;
	}

	public static boolean isMaxCharaProgress(GameData gameData, int charaId) {
		return CharaStatus.BEST_FRIEND.threshold <= getCharaProgress(gameData, charaId);
	}

	/**
	 * Tiers are half-open ranges on progress: below 100 is FRIEND, 100 to 199 is GOOD_FRIEND, 200
	 * to 299 is CLOSE_FRIEND, and 300 or more is BEST_FRIEND.
	 */
	public static CharaStatus getCharaStatus(GameData gameData, int charaId) {
		int progress = getCharaProgress(gameData, charaId);
		if (progress < CharaStatus.GOOD_FRIEND.threshold) {
			return CharaStatus.FRIEND;
		} else if (progress < CharaStatus.CLOSE_FRIEND.threshold) {
			return CharaStatus.GOOD_FRIEND;
		} else if (progress < CharaStatus.BEST_FRIEND.threshold) {
			return CharaStatus.CLOSE_FRIEND;
		}
		return CharaStatus.BEST_FRIEND;
	}

	/**
	 * Returns -1 for a character with zero or missing progress, so an untouched character differs
	 * from a FRIEND, which gives 1. Otherwise returns the tier index 1 to 4.
	 */
	public static int getCharaStatusId(GameData gameData, int charaId){
        int progress = getCharaProgress(gameData,charaId);
        if(progress == 0){
            return  -1;
        }
        return getCharaStatus(gameData, charaId).index;
    }

	/**
	 * Maps each tier to a localization key looked up in LocalizeHolder; BEST_FRIEND and any other
	 * value share the last key.
	 */
	public static String getCharaStatusName(GameData gameData, int charaId) {
		CharaStatus status = getCharaStatus(gameData, charaId);
		switch (status) {
			case FRIEND:
				return LocalizeHolder.INSTANCE.getText("w_friend");
			case GOOD_FRIEND:
				return LocalizeHolder.INSTANCE.getText("w_guest");
			case CLOSE_FRIEND:
				return LocalizeHolder.INSTANCE.getText("w_resident");
			case BEST_FRIEND:
			default:
				return LocalizeHolder.INSTANCE.getText("w_bestfriend");
		}
	}

	/**
	 * The is...Purchased checks only test membership of the shop or chara id in the matching
	 * collection_data set. They do not check whether the item qualifies for the collection.
	 */
	public static boolean isDecoPurchased(GameData gameData, Shop shop) {
		return gameData.userData.collection_data.deco_flag.contains(shop.id);
	}

	public static boolean isLimitedDecoPurchased(GameData gameData, Shop shop) {
		return gameData.userData.collection_data.limited_deco_flag.contains(shop.id);
	}

	public static boolean isRoomDecoPurchased(GameData gameData, RoomShop shop) {
		return gameData.userData.collection_data.room_flag.contains(shop.id);
	}

	public static boolean isLimitedRoomDecoPurchased(GameData gameData, RoomShop shop) {
		return gameData.userData.collection_data.limited_room_deco_flag.contains(shop.id);
	}

	public static boolean isGachaDecoPurchased(GameData gameData, Shop shop) {
		return gameData.userData.collection_data.gacha_deco_flag.contains(shop.id);
	}

	public static boolean isGachaRoomDecoPurchased(GameData gameData, RoomShop shop) {
		return gameData.userData.collection_data.gacha_room_deco_flag.contains(shop.id);
	}

	public static boolean isGachaCharaPurchased(GameData gameData, Chara chara) {
		return gameData.userData.collection_data.gacha_chara_flag.contains(chara.id);
	}

	/**
	 * Adds the id to the regular set if the shop qualifies for it, otherwise to the limited set.
	 * The two tests require always_sell_flag == 1 and != 1, so a shop can qualify for at most one
	 * of them. Returns true only when an id was newly added; otherwise nothing changes, including
	 * the save flag.
	 */
	public static boolean setDecoPurchased(GameData gameData, Shop shop) {
		if (isDecoForCollection(shop) && !isDecoPurchased(gameData, shop)) {
			gameData.userData.collection_data.deco_flag.add(shop.id);
			gameData.sessionData.isModifySaveData = true;
			return true;
		} else if (isLimitedDecoForCollection(shop) && !isLimitedDecoPurchased(gameData, shop)) {
			gameData.userData.collection_data.limited_deco_flag.add(shop.id);
			gameData.sessionData.isModifySaveData = true;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same routing as setDecoPurchased, applied to home decorations: either room_flag or
	 * limited_room_deco_flag.
	 */
	public static boolean setRoomDecoPurchased(GameData gameData, RoomShop shop) {
		if (isRoomDecoForCollection(shop) && !isRoomDecoPurchased(gameData, shop)) {
			gameData.userData.collection_data.room_flag.add(shop.id);
			gameData.sessionData.isModifySaveData = true;
			return true;
		} else if (isLimitedRoomDecoForCollection(shop) && !isLimitedRoomDecoPurchased(gameData, shop)) {
			gameData.userData.collection_data.limited_room_deco_flag.add(shop.id);
			gameData.sessionData.isModifySaveData = true;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The gacha sets are separate from the regular and limited ones, so the same item can appear
	 * in both kinds.
	 */
	public static boolean setGachaDecoPurchased(GameData gameData, Shop shop) {
		if (isGachaDecoForCollection(shop) && !isGachaDecoPurchased(gameData, shop)) {
			gameData.userData.collection_data.gacha_deco_flag.add(shop.id);
			gameData.sessionData.isModifySaveData = true;
			return true;
		} else {
			return false;
		}
	}

	public static boolean setGachaRoomDecoPurchased(GameData gameData, RoomShop shop) {
		if (isGachaRoomDecoForCollection(shop) && !isGachaRoomDecoPurchased(gameData, shop)) {
			gameData.userData.collection_data.gacha_room_deco_flag.add(shop.id);
			gameData.sessionData.isModifySaveData = true;
			return true;
		} else {
			return false;
		}
	}

	public static boolean setGachaCharaPurchased(GameData gameData, Chara chara) {
		if (isGachaCharaForCollection(chara) && !isGachaCharaPurchased(gameData, chara)) {
			gameData.userData.collection_data.gacha_chara_flag.add(chara.id);
			gameData.sessionData.isModifySaveData = true;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A farm decoration is excluded when any of these holds: unlocked_lv is 1000 or above
	 * Constants.MAX_LV, effect is 10, 11 or 12, always_sell_flag is not 1, or tab_number has no
	 * FARM shop tab.
	 */
	public static boolean isDecoForCollection(Shop shop) {
		if (shop == null) {
			return false;
		} else if (shop.unlocked_lv == 1000) {
			return false;
		} else if (shop.effect == 10 || shop.effect == 11 || shop.effect == 12) {
			return false;
		} else {
			if (Constants.MAX_LV < shop.unlocked_lv) {
				return false;
			}
			if (shop.always_sell_flag != 1) {
				return false;
			}
			if (ShopTabModel.TabType.findByTabNumber(IconLayer.Mode.FARM, shop.tab_number) == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The limited variant skips the level checks and needs always_sell_flag to be anything other
	 * than 1. The effect and FARM-tab checks are the same.
	 */
	public static boolean isLimitedDecoForCollection(Shop shop) {
		if (shop == null) {
			return false;
		} else if (shop.effect == 10 || shop.effect == 11 || shop.effect == 12) {
			return false;
		} else {
			if (shop.always_sell_flag == 1) {
				return false;
			}
			if (ShopTabModel.TabType.findByTabNumber(IconLayer.Mode.FARM, shop.tab_number) == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same rules as isDecoForCollection, except that tab_number is matched against HOME shop tabs.
	 */
	public static boolean isRoomDecoForCollection(RoomShop shop) {
		if (shop == null) {
			return false;
		} else if (shop.unlocked_lv == 1000) {
			return false;
		} else if (shop.effect == 10 || shop.effect == 11 || shop.effect == 12) {
			return false;
		} else {
			if (Constants.MAX_LV < shop.unlocked_lv) {
				return false;
			}
			if (shop.always_sell_flag != 1) {
				return false;
			}
			if (ShopTabModel.TabType.findByTabNumber(IconLayer.Mode.HOME, shop.tab_number) == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same rules as isLimitedDecoForCollection, except that tab_number is matched against HOME
	 * shop tabs.
	 */
	public static boolean isLimitedRoomDecoForCollection(RoomShop shop) {
		if (shop == null) {
			return false;
		} else if (shop.effect == 10 || shop.effect == 11 || shop.effect == 12) {
			return false;
		} else {
			if (shop.always_sell_flag == 1) {
				return false;
			}
			if (ShopTabModel.TabType.findByTabNumber(IconLayer.Mode.HOME, shop.tab_number) == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Gacha decorations skip both the level and the always_sell_flag checks. Only the effect
	 * exclusion and the tab lookup apply.
	 */
	public static boolean isGachaDecoForCollection(Shop shop) {
		if (shop == null) {
			return false;
		} else if (shop.effect == 10 || shop.effect == 11 || shop.effect == 12) {
			return false;
		} else {
			if (ShopTabModel.TabType.findByTabNumber(IconLayer.Mode.FARM, shop.tab_number) == null) {
				return false;
			}
		}
		return true;
	}

	public static boolean isGachaRoomDecoForCollection(RoomShop shop) {
		if (shop == null) {
			return false;
		} else if (shop.effect == 10 || shop.effect == 11 || shop.effect == 12) {
			return false;
		} else {
			if (ShopTabModel.TabType.findByTabNumber(IconLayer.Mode.HOME, shop.tab_number) == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A character qualifies for the gacha collection only when unlock_type is 1.
	 */
	public static boolean isGachaCharaForCollection(Chara chara) {
		if (chara == null) {
			return false;
		}
		return chara.unlock_type == 1;
	}

	public static int getAwardProgress(GameData gameData, int awardId) {
		if (gameData.userData.collection_data.award_progress.containsKey(awardId)) {
			return gameData.userData.collection_data.award_progress.get(awardId);
		}
		return 0;
	}

	public static void incrementAwardProgress(GameData gameData, int awardId) {
		addAwardProgress(gameData, awardId, 1);
	}

	/**
	 * The result is clamped to MAX_AWARD_PROGRESS, so repeated increments stop at 99,999,999
	 * rather than growing further.
	 */
	public static void addAwardProgress(GameData gameData, int awardId, int addValue) {
		int currentProgress = getAwardProgress(gameData, awardId);
		currentProgress += addValue;
		if (MAX_AWARD_PROGRESS < currentProgress) {
			currentProgress = MAX_AWARD_PROGRESS;
		}
		gameData.userData.collection_data.award_progress.put(awardId, currentProgress);
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * Returns the stored shown count. Without one it returns FIRST_STAR_CHARA for the character
	 * tab and 0 for every other tab.
	 */
	public static int getStarDisplay(GameData gameData, int type) {
		if (gameData.userData.collection_data.star_display.containsKey(type)) {
			return gameData.userData.collection_data.star_display.get(type);
		} else {
			if (type == STAR_DISPLAY_CHARA) {
				return FIRST_STAR_CHARA;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Dispatches a STAR_DISPLAY_ code to its star getter. An unknown code yields 0.
	 */
	public static int getStar(GameData gameData, int type) {
		switch (type) {
			case STAR_DISPLAY_CHARA:
				return getCharaStar(gameData);
			case STAR_DISPLAY_DECO:
				return getDecoStar(gameData);
			case STAR_DISPLAY_LIMITED_DECO:
				return getLimitedDecoStar(gameData);
			case STAR_DISPLAY_AWARD:
				return getAwardStar(gameData);
			case STAR_DISPLAY_HOME:
				return getHomeDecoStar(gameData);
			case STAR_DISPLAY_GACHA:
				return getGachaStar(gameData);
			default:
				return 0;
		}
	}

	/**
	 * For each CollectionTab.Type, adds earned minus shown, ignoring tabs where that is negative.
	 * Example: 10 character stars against the default 8 add 2, while a tab whose shown count
	 * exceeds its earned count adds nothing.
	 */
	public static int getTotalStarNotDisplay(GameData gameData) {
		CollectionTab.Type[] types = CollectionTab.Type.values();
		int total = 0;
		for (CollectionTab.Type type : types) {
			int star = CollectionManager.getStar(gameData, type.index);
			int starDisplay = CollectionManager.getStarDisplay(gameData, type.index);
			int diffStar = star - starDisplay;
			if (diffStar > 0) {
				total += diffStar;
			}
		}
		return total;
	}

	/**
	 * Marks each RoomDefault item for the room as owned; ids without a RoomShop are skipped. The
	 * save flag is set even if nothing was newly added.
	 */
	public static void setDefaultRoomDeco(GameData gameData, int roomId) {
		for (RoomDefault roomDefault : RoomDefaultHolder.INSTANCE.findByRoomId(roomId)) {
			RoomShop shop = RoomShopHolder.INSTANCE.findById(roomDefault.room_shop_id);
			if (shop == null) {
				continue;
			}
			setRoomDecoPurchased(gameData, shop);
		}
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * Covers two sources, the room's RoomDefault rows and the setting's default_home_item ids.
	 * After each qualifying item is marked owned, the shown count for its tab is raised to the
	 * current earned count, so default items never show up as unseen stars.
	 */
	public static void setDefaultRoomDecoDisplayStar(GameData gameData, int roomId) {
		for (RoomDefault room_default : RoomDefaultHolder.INSTANCE.findByRoomId(roomId)) {
			RoomShop shop = RoomShopHolder.INSTANCE.findById(room_default.room_shop_id);
			if (isRoomDecoForCollection(shop)) {
				setRoomDecoPurchased(gameData, shop);
				gameData.userData.collection_data.star_display.put(STAR_DISPLAY_HOME, getHomeDecoStar(gameData));
			} else if (isLimitedRoomDecoForCollection(shop)) {
				setRoomDecoPurchased(gameData, shop);
				gameData.userData.collection_data.star_display.put(STAR_DISPLAY_LIMITED_DECO, getLimitedDecoStar(gameData));
			}
		}
		int[] default_home_item = SettingHolder.INSTANCE.getSetting().default_home_item;
		for (int i = 0; i < default_home_item.length; i++) {
			RoomShop shop = RoomShopHolder.INSTANCE.findById(default_home_item[i]);
			if (isRoomDecoForCollection(shop)) {
				setRoomDecoPurchased(gameData, shop);
				gameData.userData.collection_data.star_display.put(STAR_DISPLAY_HOME, getHomeDecoStar(gameData));
			} else if (isLimitedRoomDecoForCollection(shop)) {
				setRoomDecoPurchased(gameData, shop);
				gameData.userData.collection_data.star_display.put(STAR_DISPLAY_LIMITED_DECO, getLimitedDecoStar(gameData));
			}
		}
	}

	/**
	 * Farm counterpart of setDefaultRoomDecoDisplayStar for a single shop: marks it owned and
	 * syncs the shown count of the tab it counted toward.
	 */
	public static void setDefaultDeco(GameData gameData, Shop shop) {
		if (isDecoForCollection(shop)) {
			setDecoPurchased(gameData, shop);
			gameData.userData.collection_data.star_display.put(STAR_DISPLAY_DECO, getDecoStar(gameData));
		} else if (isLimitedDecoForCollection(shop)) {
			setDecoPurchased(gameData, shop);
			gameData.userData.collection_data.star_display.put(STAR_DISPLAY_LIMITED_DECO, getLimitedDecoStar(gameData));
		}
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * Copies every earned count into star_display, which leaves no unseen surplus for these six
	 * tabs.
	 */
	public static void updateStarDisplay(GameData gameData) {
		gameData.userData.collection_data.star_display.put(STAR_DISPLAY_CHARA, getCharaStar(gameData));
		gameData.userData.collection_data.star_display.put(STAR_DISPLAY_DECO, getDecoStar(gameData));
		gameData.userData.collection_data.star_display.put(STAR_DISPLAY_LIMITED_DECO, getLimitedDecoStar(gameData));
		gameData.userData.collection_data.star_display.put(STAR_DISPLAY_AWARD, getAwardStar(gameData));
		gameData.userData.collection_data.star_display.put(STAR_DISPLAY_HOME, getHomeDecoStar(gameData));
		gameData.userData.collection_data.star_display.put(STAR_DISPLAY_GACHA, getGachaStar(gameData));
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * Writes status 1 for the collection id, overwriting any earlier value. receiveFromInfo writes
	 * 2 in the same way.
	 */
	public static void sendToInfo(GameData gameData, int collection_id) {
		gameData.userData.collection_data.collection_status.put(collection_id, 1);
		gameData.sessionData.isModifySaveData = true;
	}

	public static void receiveFromInfo(GameData gameData, int collection_id) {
		gameData.userData.collection_data.collection_status.put(collection_id, 2);
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * Tells whether the next unclaimed tier has been reached: NOT_CLEAR checks required_number_1,
	 * TASK1_CLEAR checks the second and TASK2_CLEAR the third. After TASK3_CLEAR it is always
	 * false. The award id must resolve in AwardHolder, because award is dereferenced for the first
	 * three cases.
	 */
	public static boolean isAwardClear(GameData gameData, int awardId) {
		int progress = getAwardProgress(gameData, awardId);
		Award award = AwardHolder.INSTANCE.findById(awardId);
		CollectionManager.AwardClearStatus status = CollectionManager.getAwardClearStatus(gameData, awardId);
		switch (status) {
			case NOT_CLEAR:
				return progress >= award.required_number_1;
			case TASK1_CLEAR:
				return progress >= award.required_number_2;
			case TASK2_CLEAR:
				return progress >= award.required_number_3;
			case TASK3_CLEAR:
			default:
				return false;
		}
	}

	/**
	 * Only absence of an entry means NOT_CLEAR. Stored 1 and 2 map directly, and any other stored
	 * value, 0 included, reads as TASK3_CLEAR.
	 */
	public static AwardClearStatus getAwardClearStatus(GameData gameData, int awardId) {
		if (!gameData.userData.collection_data.award_clear_status.containsKey(awardId)) {
			return AwardClearStatus.NOT_CLEAR;
		} else {
			int clearStatus = gameData.userData.collection_data.award_clear_status.get(awardId);
			switch (clearStatus) {
				case 1:
					return AwardClearStatus.TASK1_CLEAR;
				case 2:
					return AwardClearStatus.TASK2_CLEAR;
				case 3:
				default:
					return AwardClearStatus.TASK3_CLEAR;
			}
		}
	}

	/**
	 * Moves the stored status up exactly one tier per call; at TASK3_CLEAR nothing is written.
	 * isAwardClear should be checked first, because this method does not verify progress.
	 */
	public static void upgradeAwardClearStatus(GameData gameData, int awardId) {
		CollectionManager.AwardClearStatus status = CollectionManager.getAwardClearStatus(gameData, awardId);
		switch (status) {
			case NOT_CLEAR:
				gameData.userData.collection_data.award_clear_status.put(awardId, 1);
				break;
			case TASK1_CLEAR:
				gameData.userData.collection_data.award_clear_status.put(awardId, 2);
				break;
			case TASK2_CLEAR:
				gameData.userData.collection_data.award_clear_status.put(awardId, 3);
				break;
			case TASK3_CLEAR:
			default:
				break;
		}
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * Adds to the current count and stores it under key 0, 1 or 2 for CHARA, FARM_DECO or
	 * ROOM_DECO, the same keys getGachaCount reads. A type not listed stores nothing, but the save
	 * flag is still set.
	 */
	public static void addGachaCount(GameData gameData, GachaType type, int value) {
		int count = getGachaCount(gameData, type);
		count += value;
		switch (type) {
			case CHARA:
				gameData.userData.collection_data.gacha_count.put(0, count);
				break;
			case FARM_DECO:
				gameData.userData.collection_data.gacha_count.put(1, count);
				break;
			case ROOM_DECO:
				gameData.userData.collection_data.gacha_count.put(2, count);
				break;
		}
		gameData.sessionData.isModifySaveData = true;
	}

	public static int getGachaCount(GameData gameData, GachaType type) {
		switch (type) {
			case CHARA:
				if (gameData.userData.collection_data.gacha_count.containsKey(0)) {
					return gameData.userData.collection_data.gacha_count.get(0);
				}
				break;
			case FARM_DECO:
				if (gameData.userData.collection_data.gacha_count.containsKey(1)) {
					return gameData.userData.collection_data.gacha_count.get(1);
				}
				break;
			case ROOM_DECO:
				if (gameData.userData.collection_data.gacha_count.containsKey(2)) {
					return gameData.userData.collection_data.gacha_count.get(2);
				}
				break;
		}
		return 0;
	}

	/**
	 * Integer type codes grouped under Types; 4 and 6 are not assigned.
	 */
	public static class Types {
		public static final int TYPE_HARVEST = 1;
		public static final int TYPE_EXPANSION = 2;
		public static final int TYPE_TRAVEL = 3;
		public static final int TYPE_BUY_SHELL_DECO = 5;
		public static final int TYPE_DECO_TAP = 7;
	}

	/**
	 * index is the 1-based tier number, and threshold is the progress at which the tier starts.
	 * getCharaStar divides threshold by 100 to get stars.
	 */
	public enum CharaStatus {
		FRIEND(1, 0),
		GOOD_FRIEND(2, 100),
		CLOSE_FRIEND(3, 200),
		BEST_FRIEND(4, 300);

		public final int index;
		public final int threshold;

		CharaStatus(int index, int threshold) {
			this.index = index;
			this.threshold = threshold;
		}

		/**
		 * Looks a tier up by its 1-based index through values() ordering, so only 1 to 4 are
		 * valid; any other value throws ArrayIndexOutOfBoundsException.
		 */
		public static CharaStatus valueOf(int index) {
			return values()[index - 1];
		}
	}

	/**
	 * index is the integer stored in award_clear_status, with NOT_CLEAR represented by no entry at
	 * all. getAwardStar compares these indexes to decide which tiers count.
	 */
	public enum AwardClearStatus {
		NOT_CLEAR(0),
		TASK1_CLEAR(1),
		TASK2_CLEAR(2),
		TASK3_CLEAR(3);

		public final int index;

		AwardClearStatus(int index) {
			this.index = index;
		}
	}

	/**
	 * Callback that receives a collection tab index.
	 */
	public interface CollectionListener {
		void collectionClear(int tabIndex);
	}
}
