/*
 * Static operations on the player's GameData: currencies, tickets, experience and levels, storage
 * counts, function deco levels with their product queues and slots, farm expansions, story
 * progress, NEW deco markers, and locally kept settings and receipts. Mutators of userData and
 * coreData set sessionData.isModifySaveData, and currency, ticket and XP changes also append an
 * ApiDetail with the requested amount and its ApiCause through SaveDataManager. Settings and
 * receipts live in localSaveData and are written at once through the passed SaveDataManager.
 * Levelling goes canLvUp, then checkLvUp hands the next level to a LvUpListener, and lvUp grants
 * that level's rewards, rebuilds the NEW deco list and spends the required XP.
 */
package com.quatera.school.logic;

import com.quatera.school.constant.Constants;
import com.quatera.school.constant.TicketType;
import com.quatera.school.entity.ApiDetail;
import com.quatera.school.entity.CoreData;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.Receipt;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.UserData;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.Expansion;
import com.quatera.school.entity.staticdata.ExpansionHolder;
import com.quatera.school.entity.staticdata.FunctionDeco;
import com.quatera.school.entity.staticdata.FunctionDecoHolder;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.entity.staticdata.Level;
import com.quatera.school.entity.staticdata.LevelHolder;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.SaveDataManager;
import com.quatera.school.scene.farm.IconLayer;
import com.quatera.school.scene.shop.model.ShopTabModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserDataManager {
	/**
	 * Caps used by isFunctionLevelMax: function types 2 and 3 stop at 5, type 4 at 9.
	 */
	public static final int FUNCTION23_LEVEL_MAX = 5;
	public static final int FUNCTION4_LEVEL_MAX = 9;
	public static final int HATAKE_ID = 10001;

	/**
	 * Upper caps for the clamped balances; only the top end is clamped, with no lower bound.
	 */
	private static final int MAX_RUBY = 99999999;
	private static final int MAX_SHELL = 99999999;
	private static final int MAX_TICKET = 99999999;

	/**
	 * Seeds every character's collection progress with the threshold of the status given by its
	 * first start_end_status entry, overwriting any existing value, then sets up character house
	 * data.
	 */
	public static void initUserData(GameData data) {
		for (Chara chara : CharaHolder.INSTANCE.findAll()) {
			CollectionManager.CharaStatus status = CollectionManager.CharaStatus.valueOf(chara.start_end_status[0]);
			data.userData.collection_data.chara_progress.put(chara.id, status.threshold);
		}

        CharacterHouseLogic.initCharacterHouseData(data);
	}

	/**
	 * Only the roulette ticket has an unlock flag; every other type reports locked.
	 */
	public static boolean isTicketUnlocked(GameData gameData, TicketType ticketType) {
		switch (ticketType) {
			case roulette:
				return gameData.userData.roulette_ticket_unlocked;
			default:
				return false;
		}
	}

	/**
	 * An unknown level id changes nothing. Rewards are granted before coreData.lv moves, then the
	 * new level's required_xp is spent, so surplus carries over: xp 130 with required_xp 100
	 * leaves 30.
	 */
	public static void lvUp(GameData data, int lv) {
		Level level = LevelHolder.INSTANCE.findById(lv);
		if (level == null) {
			return;
		}
		UserDataManager.addRuby(data, level.given_ruby, new ApiCause(ApiCause.CauseType.LEVEL_UP, "lv_id=" + level.id));

		if (level.given_hateke > 0) {
			UserDataManager.addStorage(data, HATAKE_ID, level.given_hateke);
		}
		// Because of the break, only the first type-1 item unlocked exactly at this level is
		// granted, three of it.
		for (Item item : ItemHolder.INSTANCE.findByType(1)) {
			if (lv == item.unlocked_lv) {
				WarehouseManager.addWarehouseWithoutDisplay(data, item.id, 3);
				break;
			}
		}

		// Replaces the NEW deco list with the decos unlocked at this level.
		updateUnlockedNewDecos(data, lv);

		data.coreData.lv = lv;
		UserDataManager.addXp(data, -level.required_xp, new ApiCause(ApiCause.CauseType.LEVEL_UP, "lv_id=" + level.id));
		data.sessionData.isModifySaveData = true;
	}

	/**
	 * Types other than roulette read as 0.
	 */
	public static int getTicket(GameData gameData, TicketType ticketType) {
		switch (ticketType) {
			case roulette:
				return gameData.coreData.roulette_ticket;
			default:
				return 0;
		}
	}

	/**
	 * Writing a roulette count also marks that ticket unlocked; other types are ignored.
	 */
	private static void setTicket(GameData gameData, TicketType ticketType, int value) {
		switch (ticketType) {
			case roulette:
				gameData.coreData.roulette_ticket = value;
				gameData.userData.roulette_ticket_unlocked = true;
				break;
		}
	}

	/**
	 * The new total is capped at MAX_TICKET, and the API detail records the requested value rather
	 * than the clamped change: 99999990 plus 20 stores 99999999 yet logs 20. For a type setTicket
	 * ignores, only the dirty flag and the API detail are written.
	 */
	public static void addTicket(GameData gameData, TicketType ticketType, int value, ApiCause apiCause) {
		final int ticket = getTicket(gameData, ticketType) + value;
		setTicket(gameData, ticketType, ticket > MAX_TICKET ? MAX_TICKET : ticket);
		gameData.sessionData.isModifySaveData = true;
		SaveDataManager.addApiDetails(gameData, ApiDetail.create(gameData.sessionData, ticketType.api, value, apiCause));
	}

	/**
	 * True only when xp has reached required_xp of the next level; reaching MAX_LV or a missing
	 * next level both block it.
	 */
	public static boolean canLvUp(GameData data) {
		if (data.coreData.lv >= Constants.MAX_LV) {
			return false;
		}
		//次のレベル計算
		Level next = LevelHolder.INSTANCE.findById(data.coreData.lv + 1);
		if (next == null) {
			return false;
		}
		if (data.coreData.xp >= next.required_xp) {
			return true;
		}
		return false;
	}

	/** xpを増減させる。減らす場合はaddにマイナスを指定すること。 */
	public static void addXp(GameData data, int add, ApiCause apiCause) {
		data.coreData.xp += add;
		SaveDataManager.addApiDetails(data, ApiDetail.create(data.sessionData, ApiDetail.Type.XP, add, apiCause));
		data.sessionData.isModifySaveData = true;
	}

	/**
	 * Reports at most one level per call, even when xp would cover several.
	 */
	public static void checkLvUp(GameData data, LvUpListener listener) {
		if (canLvUp(data)) {
			listener.onLvUp(data.coreData.lv + 1);
		}
	}

	/**
	 * Clamped at MAX_SHELL; the API detail keeps the unclamped add.
	 */
	public static void addShell(GameData data, int add, ApiCause apiCause) {
		data.coreData.shell += add;
		if (data.coreData.shell > MAX_SHELL) {
			data.coreData.shell = MAX_SHELL;
		}
		data.sessionData.isModifySaveData = true;
		SaveDataManager.addApiDetails(data, ApiDetail.create(data.sessionData, ApiDetail.Type.SHELL, add, apiCause));
	}

	public static void addRuby(GameData data, int add, ApiCause apiCause) {
		data.coreData.ruby += add;
		if (data.coreData.ruby > MAX_RUBY) {
			data.coreData.ruby = MAX_RUBY;
		}
		data.sessionData.isModifySaveData = true;
		SaveDataManager.addApiDetails(data, ApiDetail.create(data.sessionData, ApiDetail.Type.RUBY, add, apiCause));
	}

	/**
	 * A missing id starts at 0 and no bound is applied to the result.
	 */
	public static void addStorage(GameData data, int id, int add) {
		UserData userData = data.userData;
		Integer storage = userData.storage.get(id);
		if (storage == null) storage = 0;
		int value = storage + add;

		Logger.debug("収納 " + id + "/count = " + value);
		userData.storage.put(id, value);

		data.sessionData.isModifySaveData = true;
	}

	/**
	 * Missing ids read as 0 without changing the map.
	 */
	public static int getStorage(GameData data, int id) {
		Integer support = data.userData.storage.get(id);
		if (support == null) support = 0;

		Logger.debug("収納 " + id + "/count = " + support);
		return support;
	}

	/**
	 * Settings go to localSaveData and are written immediately through saveDataManager instead of
	 * through the isModifySaveData flag.
	 */
	public static void setBgm(GameData data, SaveDataManager saveDataManager, boolean bgm) {
		data.localSaveData.setting_data.bgm = bgm;
		saveDataManager.saveLocalData(data);
	}

	public static void setSe(GameData data, SaveDataManager saveDataManager, boolean se) {
		data.localSaveData.setting_data.se = se;
		saveDataManager.saveLocalData(data);
	}

	public static void setFinishNotification(GameData data, SaveDataManager saveDataManager, boolean finish_notification) {
		data.localSaveData.setting_data.finish_notification = finish_notification;
		saveDataManager.saveLocalData(data);
	}

	public static void setStartNotification(GameData data, SaveDataManager saveDataManager, boolean start_notification) {
		data.localSaveData.setting_data.start_notification = start_notification;
		saveDataManager.saveLocalData(data);
	}

	public static void setEventNotification(GameData data, SaveDataManager saveDataManager, boolean event_notification) {
		data.localSaveData.setting_data.event_notification = event_notification;
		saveDataManager.saveLocalData(data);
	}

	public static void addReceipt(GameData gameData, SaveDataManager saveDataManager, Receipt receipt) {
		gameData.localSaveData.receipts.add(receipt);
		saveDataManager.saveLocalData(gameData);
	}

	/**
	 * Removes by equals; a receipt not in the list leaves it as is, and the data is still saved.
	 */
	public static void removeReceipt(GameData gameData, SaveDataManager saveDataManager, Receipt receipt) {
		gameData.localSaveData.receipts.remove(receipt);
		saveDataManager.saveLocalData(gameData);
	}

	/**
	 * Decos never upgraded read as level 0.
	 */
	public static int getFunctionLevel(GameData data, int function_deco_id) {
		Integer result = data.userData.function_level.get(function_deco_id);
		if (result == null) {
			result = 0;
		}
		return result;
	}

	/**
	 * Type 1 and any unlisted type fall through to true, so those decos can never be upgraded.
	 */
	public static boolean isFunctionLevelMax(GameData data, int function_deco_id) {
		int current = getFunctionLevel(data, function_deco_id);
		FunctionDeco holder = FunctionDecoHolder.INSTANCE.findById(function_deco_id);

		switch (holder.function_type) {
			default:
			case 1:
				return true;
			case 2:
			case 3:
				return current >= FUNCTION23_LEVEL_MAX;
			case 4:
				return current >= FUNCTION4_LEVEL_MAX;
		}
	}

	/**
	 * Raises the level by exactly one, only while it is below the cap for the deco's function
	 * type.
	 */
	public static void upgradeFunctionLevel(GameData data, int function_deco_id) {
		int current = getFunctionLevel(data, function_deco_id);
		boolean isMax = isFunctionLevelMax(data, function_deco_id);
		if (isMax) {
			return;
		}
		data.userData.function_level.put(function_deco_id, current + 1);
		data.sessionData.isModifySaveData = true;
	}

	/**
	 * Returns a copy, so callers cannot change the queue; an absent queue gives an empty
	 * unmodifiable list.
	 */
	public static List<Integer> getFunctionProduct(GameData data, int function_deco_id) {
		List<Integer> list = data.userData.function_product.get(function_deco_id);
		if (list == null) {
			return Collections.emptyList();
		}
		return new ArrayList<>(list);
	}

	/**
	 * Products join the end of the queue, and takeFunctionProduct removes from the front.
	 */
	public static void addFunctionProduct(GameData data, int function_deco_id, int product_id) {
		UserData userData = data.userData;
		List<Integer> list = userData.function_product.get(function_deco_id);
		if (list == null) {
			list = new ArrayList<>();
			userData.function_product.put(function_deco_id, list);
		}
		list.add(product_id);
		data.sessionData.isModifySaveData = true;
	}

	/**
	 * Takes the oldest product first. The queue must already exist for this id, as
	 * addFunctionProduct creates it; an empty queue returns 0 without marking the save dirty.
	 */
	public static int takeFunctionProduct(GameData data, int function_deco_id) {
		List<Integer> list = data.userData.function_product.get(function_deco_id);
		if (list.isEmpty()) {
			return 0;
		}
		data.sessionData.isModifySaveData = true;
		return list.remove(0);
	}


	/**
	 * An id with no slots and an index outside the list both give -1.
	 */
	public static int getSlotItem(GameData data, int function_deco_id, int slot_id) {
		List<Integer> list = data.userData.function_slot.get(function_deco_id);
		if (list == null) {
			return -1;
		}
		try {
			return list.get(slot_id);
		} catch (IndexOutOfBoundsException e) {
			return -1;
		}
	}

	/**
	 * The slot count is bounded by the current function level, so level 0 allows none and a full
	 * list drops the item without notice; level 2 with two items already slotted ignores a third.
	 */
	public static void addSlotItem(GameData data, int function_deco_id, int productHolderId) {
		List<Integer> list = data.userData.function_slot.get(function_deco_id);
		if (list == null) {
			list = new ArrayList<>();
			data.userData.function_slot.put(function_deco_id, list);
		}
		int max = UserDataManager.getFunctionLevel(data, function_deco_id);
		int size = list.size();
		if (size >= max) {
			return;
		}
		list.add(productHolderId);
		data.sessionData.isModifySaveData = true;
	}

	/**
	 * Removes the oldest slotted item; -1 when there is none.
	 */
	public static int removeSlotItem(GameData data, int function_deco_id) {
		List<Integer> list = data.userData.function_slot.get(function_deco_id);
		if (list == null) {
			return -1;
		}
		if (list.isEmpty()) {
			return -1;
		}
		data.sessionData.isModifySaveData = true;
		return list.remove(0);
	}

	public static List<Integer> getSlotItems(GameData data, int function_deco_id) {
		List<Integer> list = data.userData.function_slot.get(function_deco_id);
		if (list == null) {
			return Collections.emptyList();
		}
		return new ArrayList<>(list);
	}

	/**
	 * Scans the whole tile grid, skipping empty cells, and counts tiles whose id equals shop_id.
	 */
	public static int getDecoCount(GameData data, int shop_id) {
		int count = 0;
		TileData[][] tiles = data.tiles;
		for (TileData[] array : tiles) {
			for (TileData tileData : array) {
				if (tileData == null) {
					continue;
				}
				if (shop_id == tileData.id) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Adds the expansion only when isExpansionEnabled returns 0; the failure codes are not passed
	 * on.
	 */
	public static void expansionFarm(GameData data, int expansion_id) {
		int result = isExpansionEnabled(data, expansion_id);
		if (result != 0) {
			return;
		}
		data.coreData.expansion.add(expansion_id);
		data.sessionData.isModifySaveData = true;
	}

	/**
	 * Returns -1 when the required expansion is missing and -2 when the level is too low. The
	 * prerequisite is checked first, so failing both gives -1; a required_expansion_id of 0 or
	 * less means no prerequisite.
	 */
	public static int isExpansionEnabled(GameData data, int expansion_id) {
		Expansion master = ExpansionHolder.INSTANCE.findById(expansion_id);
		if (master.required_expansion_id > 0) {
			if (!data.coreData.expansion.contains(master.required_expansion_id)) {
				return -1;
			}
		}
		if (data.coreData.lv < master.unlocked_lv) {
			return -2;
		}
		return 0;
	}

	public static boolean isExtension(GameData data, int id) {
		return data.coreData.expansion.contains(id);
	}

	/**
	 * Stories with no entry read as 0.
	 */
	public static int getStoryProgress(GameData data, int id) {
		if (data.userData.storyProgress.containsKey(id)) {
			return data.userData.storyProgress.get(id);
		} else {
			return 0;
		}
	}

	public static void setStoryProgress(GameData data, int id, int progress) {
		data.userData.storyProgress.put(id, progress);
		data.sessionData.isModifySaveData = true;
	}

	/**
	 * Replaces the NEW list, dropping earlier markers. A shop unlocked at this level counts as NEW
	 * only when none is in storage or placed, it is always on sale and it belongs to a farm tab;
	 * duplicates are skipped. The level must exist, which lvUp checks before calling.
	 */
	static void updateUnlockedNewDecos(GameData data, int unlocked_lv) {
		data.userData.new_decos.clear();
		Level level = LevelHolder.INSTANCE.findById(unlocked_lv);
		if (level.given_hateke > 0) {
			Logger.debug("New hatake");
			data.userData.new_decos.add(UserDataManager.HATAKE_ID);
		}
		for (Shop shop : ShopHolder.INSTANCE.findByUnlockLevel(unlocked_lv)) {
			if (getStorage(data, shop.id) + getDecoCount(data, shop.id) > 0) continue;// 新デコじゃない
			if (shop.always_sell_flag != 1) continue;// 常時購入不可の商品はNEWとして扱わない
			if (ShopTabModel.TabType.findByTabNumber(IconLayer.Mode.FARM, shop.tab_number) == null) continue;// 通常商品以外はNEWにしない
			if (!data.userData.new_decos.contains(shop.id)) {
				Logger.debug("New deco id:" + shop.id + " name:" + shop.name_en);
				data.userData.new_decos.add(shop.id);
			}
		}
		data.sessionData.isModifySaveData = true;
	}

	/**
	 * Marks a shop that is still above the player's level and not yet owned as NEW; returns true
	 * only when it was added by this call.
	 */
	public static boolean updateLockedNewDecos(GameData data, int shop_id) {
		Shop shop = ShopHolder.INSTANCE.findById(shop_id);
		if (shop.unlocked_lv <= data.coreData.lv) return false;
		int storage = UserDataManager.getStorage(data, shop_id);
		int decoCount = UserDataManager.getDecoCount(data, shop_id);
		if (storage + decoCount > 0) return false;
		if (data.userData.new_decos.contains(shop_id)) return false;
		data.userData.new_decos.add(shop_id);
		data.sessionData.isModifySaveData = true;
		return true;
	}

	public static void removeNewDeco(GameData data, int deco_id) {
		// Integer.valueOf selects remove(Object), removing the id itself; a plain int would be
		// taken as a list index.
		data.userData.new_decos.remove(Integer.valueOf(deco_id));
		data.sessionData.isModifySaveData = true;
	}

	public static void setDeviceToken(GameData data, String deviceToken) {
		data.userData.deviceToken = deviceToken;
		data.sessionData.isModifySaveData = true;
	}

	/**
	 * false deletes the record for sceneId and true stores year; isAnnouncement then suppresses
	 * that scene's announcement for the same year only.
	 */
	public static void updateAnnouncement(GameData data, int sceneId, boolean bool, int year) {
		data.sessionData.isModifySaveData = true;
		if (!bool) {
			Logger.debug("delete announcement/sceneId=" + sceneId);
			data.userData.game_start_announcement_date.remove(sceneId);
		} else {
			Logger.debug("set announcement/sceneId=" + sceneId + "/now=" + year);
			data.userData.game_start_announcement_date.put(sceneId, year);
		}
	}

	/**
	 * True when nothing is stored for sceneId or the stored year differs from year.
	 */
	public static boolean isAnnouncement(GameData data, int sceneId, int year) {
		Integer annoucementYear = data.userData.game_start_announcement_date.get(sceneId);
		if (annoucementYear == null) {
			return true;
		}
		if (annoucementYear == year) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public static List<Receipt> getReceipt(GameData gameData) {
		return gameData.localSaveData.receipts;
	}

	/**
	 * Callback checkLvUp uses to hand over the next level number.
	 */
	public interface LvUpListener {
		void onLvUp(int lv);
	}

}
