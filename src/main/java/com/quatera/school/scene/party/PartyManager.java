/*
 * Runs the recurring party: its schedule, its room and item request, and its rewards. Each party
 * lives in the user's PartyData: a start time, a room, the required items with amounts, and XP and
 * crown rewards. A party is open from open_party_millis for party_on_duration hours.
 * createNextPartyData schedules the next one party_off_duration hours after the given time, picks
 * the next eligible room and rolls a new item request. Every method that writes party data also
 * sets sessionData.isModifySaveData so the change is saved. Other helpers compute heart rewards,
 * room-decoration unlock milestones, extra guest characters and item shortfalls.
 */
package com.quatera.school.scene.party;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.PartyData;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.entity.staticdata.Level;
import com.quatera.school.entity.staticdata.LevelHolder;
import com.quatera.school.entity.staticdata.RoomList;
import com.quatera.school.entity.staticdata.RoomListHolder;
import com.quatera.school.entity.staticdata.RoomShop;
import com.quatera.school.entity.staticdata.RoomShopHolder;
import com.quatera.school.entity.staticdata.Setting;
import com.quatera.school.entity.staticdata.SettingHolder;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.logic.HomeDataManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.logic.WarehouseManager;
import com.quatera.school.scene.farm.IconLayer;
import com.quatera.school.scene.shop.model.ShopTabModel;

import java.util.ArrayList;
import java.util.Map;

/**
 * Holds no state of its own; every method is static and reads or writes the GameData passed in.
 */
public class PartyManager {

    /**
     * パーティ開放フラグ
     */
    public static boolean unlockParty(GameData gameData) {
        //チュートリアルを終了しているか
        if (gameData.userData.second_tutorial_progress < 100) return false;
        //レベル条件を超えているか
        if (SettingHolder.INSTANCE.getSetting().party_unlock_lv <= gameData.coreData.lv) {
            // Both conditions must hold: tutorial progress of at least 100, and player level at or
            // above party_unlock_lv (unlock level 10 with player level 10 gives true).
            return true;
        } else {
            return false;
        }
    }

    /**
     * パーティ開会フラグ
     */
    public static boolean openParty(GameData gameData, long time) {
        // 開放フラグが立たってない場合
        if (!unlockParty(gameData)) {
            return false;
        }
        // The window is inclusive at both ends: with party_on_duration 2 and start T, the party is
        // open for T ≤ time ≤ T + 7,200,000.
        if (gameData.userData.party_data.open_party_millis <= time && time <= getPartyEndMillis(gameData.userData.party_data)) {
            return true;
        }
        return false;
    }

    public static long getRestTime(GameData gameData, long time) {
        // Converts party_on_duration from hours to milliseconds.
        int open_party_time = SettingHolder.INSTANCE.getSetting().party_on_duration * 60 * 60 * 1000;
        boolean show_new_miss = openParty(gameData, time);
        PartyData data = gameData.userData.party_data;
        // While a party is open this returns its end time; otherwise it returns the stored start
        // time, which is the start of the next party once one is scheduled.
        return show_new_miss ? data.open_party_millis + open_party_time : data.open_party_millis;
    }

    public static boolean partyByRoom(GameData gameData, int room_id) {
        return gameData.userData.party_data.room_id == room_id;
    }

    public static boolean openPartyByRoom(GameData gameData, long time, int room_id) {
        return partyByRoom(gameData, room_id) && openParty(gameData, time);
    }

    public static int getOpenPartyRoom(GameData gameData) {
        return gameData.userData.party_data.room_id;
    }

    /**
     * ホームにNEW表示を表示させるかの判断
     */
    public static boolean firstOpenParty(GameData gameData, long time) {
        return openParty(gameData, time) && !gameData.userData.party_data.alreadyDisplayed;
    }

    /**
     * パーティ終了判断
     */
    public static boolean isEndParty(GameData gameData, long time) {
        // Strictly after the end: at exactly the end millisecond the party still counts as open,
        // matching the inclusive check in openParty.
        return getPartyEndMillis(gameData.userData.party_data) < time;
    }

    /**
     * ミッションを作成
     */
    public static IntIntMap getRequestItem(int lv) {
        Level level = LevelHolder.INSTANCE.findById(lv);
        int item_num = level.party_item_slot;

        // 材料を選定
        Array<Item> items = new Array<Item>(ItemHolder.INSTANCE.findByTypeAndLevel(2, lv));
        items.shuffle();
        items.setSize(item_num);

        IntIntMap result = new IntIntMap();

        // 数量の算出
        for (Item item : items) {
            int ratio = item.item_ratio;
            // Integer division after scaling by item_ratio percent: a roll of 15 with ratio 50
            // gives 7; a roll of 10 with ratio 5 gives 0, which is then raised to 1.
            int num = MathUtils.random(level.party_range_min, level.party_range_max) * ratio / 100;
            if (num < 1) {
                num = 1; // 結果が0だった場合は安全値として１を設定
            }
            result.put(item.id, num);
        }

        return result;
    }

    /**
     * パーティ開催可能かどうかを取得
     */
    public static boolean canOpenParty(GameData gameData, IntIntMap items) {
        // Fails on the first item whose warehouse count is below the request; an empty request map
        // returns true.
        for (IntIntMap.Entry entry : items.entries()) {
            int haveNum = WarehouseManager.getWarehouse(gameData, entry.key);
            if (haveNum < entry.value) {
                return false;
            }
        }
        return true;
    }

    public static void updatePartyDataIfNecessary(GameData gameData) {
        //パーティ機能が開放されていなければ処理しない
        if (!unlockParty(gameData)) return;
        //パーティデータがロックされている場合
        if (gameData.sessionData.isLockPartyData) return;
        //パーティ開始時間がセットされていて、まだ終了していない場合
        if (gameData.userData.party_data.open_party_millis != 0 && !isEndParty(gameData, System.currentTimeMillis())) {
            return;
        }
        createNextPartyData(gameData, System.currentTimeMillis());
    }

    public static void cancelParty(GameData gameData, long time) {
        createNextPartyData(gameData, time);
    }

    public static void createTutorialPartyData(GameData gameData, long time) {
        PartyData party = gameData.userData.party_data;
        // The old room id is kept before the reset so that room rotation continues from it.
        int last_room_id = party.room_id;
        party.open_party_millis = 0L;
        party.required.clear();
        party.alreadyDisplayed = false;
        party.rewardXp = 0;
        party.rewardCrown = 0;
        party.room_id = 0;
        // Unlike createNextPartyData, the tutorial party opens immediately at the given time and
        // asks for a fixed set of items.
        party.open_party_millis = time;
        party.room_id = getNextRoom(gameData, last_room_id);
        party.required.put(202, 1);
        party.required.put(501, 1);
        party.required.put(502, 1);
        party.required.put(701, 1);
        // Rewards are computed from the required map just filled in, copied into an IntIntMap.
        party.rewardXp = getRewardXp(reqItemToIntIntMap(gameData));
        party.rewardCrown = getRewardCrown(reqItemToIntIntMap(gameData));
        gameData.userData.party_data = party;
        gameData.sessionData.isModifySaveData = true;
    }

    public static void createNextPartyData(GameData gameData, long time) {
        PartyData party = gameData.userData.party_data;
        int last_room_id = party.room_id;
        party.open_party_millis = 0L;
        party.required.clear();
        party.alreadyDisplayed = false;
        party.rewardXp = 0;
        party.rewardCrown = 0;
        party.room_id = 0;
        // Schedules the start party_off_duration hours ahead: with 3 it is time + 10,800,000.
        party.open_party_millis = time + (SettingHolder.INSTANCE.getSetting().party_off_duration * 3600000); // 1 h . 60m . 60s . 1000ms
        party.room_id = getNextRoom(gameData, last_room_id);
        // The request is rolled at the player's current level.
        IntIntMap reqItem = PartyManager.getRequestItem(gameData.coreData.lv);
        for (IntIntMap.Entry item : reqItem.entries()) {
            party.required.put(item.key, item.value);
        }
        party.rewardXp = getRewardXp(reqItem);
        party.rewardCrown = getRewardCrown(reqItem);
        gameData.userData.party_data = party;
        gameData.sessionData.isModifySaveData = true;
    }

    public static void incrementTotalPartyCount(GameData gameData) {
        gameData.userData.party_data.total_party_count++;
        gameData.sessionData.isModifySaveData = true;
    }

    public static void updateRoomDeco(GameData gameData) {
        if (canUnlockRoomDeco(gameData)) {
            if (gameData.userData.party_data.unlocked_room_deco == null) {
                gameData.userData.party_data.unlocked_room_deco = new ArrayList<>();
            }
            // A pending id of 0 means there is no reward to record; otherwise the id is stored as
            // unlocked and passed to the home data as a new decoration.
            if (gameData.userData.party_data.unlock_room_deco_id != 0) {
                gameData.userData.party_data.unlocked_room_deco.add(gameData.userData.party_data.unlock_room_deco_id);
                HomeDataManager.updateUnlockedNewDecos(gameData, RoomShopHolder.INSTANCE.findById(gameData.userData.party_data.unlock_room_deco_id));
            }
            // Picks the next decoration reward and the party count at which it unlocks.
            gameData.userData.party_data.unlock_room_deco_id = getRewardRoomDeco(gameData);
            gameData.userData.party_data.unlock_room_deco_count = getRewardRoomDecoCount(gameData);
            gameData.sessionData.isModifySaveData = true;
        }
    }

    public static void readyToCompleteParty(GameData gameData) {
        // Restarts the open window at the current time and marks the party as already shown.
        gameData.userData.party_data.open_party_millis = System.currentTimeMillis();
        gameData.userData.party_data.alreadyDisplayed = true;
        gameData.sessionData.isModifySaveData = true;
    }

    public static void openFirstUpdate(GameData gameData, long time) {
        gameData.userData.party_data.open_party_millis = time;
        gameData.sessionData.isModifySaveData = true;
    }

    public static void alreadyDisplayed(GameData gameData) {
        gameData.userData.party_data.alreadyDisplayed = true;
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * XP reward equals the crown reward: the sum of base_value times amount.
     */
    public static int getRewardXp(IntIntMap req) {
        return getRewardCrown(req);
    }

    public static int getRewardCrown(IntIntMap req) {
        int result = 0;
        for (IntIntMap.Entry item : req.entries()) {
            // Two items with base 30 × 4 and base 50 × 2 give 120 + 100 = 220.
            result += ItemHolder.INSTANCE.findById(item.key).base_value * item.value;
        }
        return result;
    }

    public static int getRewardHeart(int room_id, int chara_id) {
        Chara chara = CharaHolder.INSTANCE.findById(chara_id);
        int heart = MathUtils.random(chara.add_heart3_min, chara.add_heart3_max);
        // Doubled in the character's favourite room: a roll of 5 gives 10.
        return chara.favorite_room_id == room_id ? heart * 2 : heart;
    }

    public static boolean canUnlockRoomDeco(GameData gameData) {
        return gameData.userData.party_data.unlock_room_deco_count <= gameData.userData.party_data.total_party_count;
    }

    public static int getRewardRoomDeco(GameData gameData) {
        // Shuffling makes a random eligible decoration win. Entries are skipped if they have no
        // home-mode shop tab, have purchase_limit -1, have always_sell_flag other than 1, or are
        // already unlocked. 0 is returned when none remain.
        Array<RoomShop> decos = RoomShopHolder.INSTANCE.findByPartySpRewardFlag();
        decos.shuffle();
        for (RoomShop deco : decos) {
            if (ShopTabModel.TabType.findByTabNumber(IconLayer.Mode.HOME, deco.tab_number) == null) continue;
            if (deco.purchase_limit != -1 && deco.always_sell_flag == 1) {
                if (!gameData.userData.party_data.unlocked_room_deco.contains(deco.id)) {
                    return deco.id;
                }
            }
        }
        return 0;
    }

    public static int getRewardRoomDecoCount(GameData gameData) {
    	// The next milestone is the current total plus a random amount between the min and max
    	// settings: total 5 with a roll of 3 gives 8, and canUnlockRoomDeco turns true once
    	// total_party_count reaches 8.
    	return MathUtils.random(SettingHolder.INSTANCE.getSetting().party_sp_reward_num_min,SettingHolder.INSTANCE.getSetting().party_sp_reward_num_max) + gameData.userData.party_data.total_party_count;
    }

    public static boolean isMaxHeart(GameData gameData, int chara_id) {
        return CollectionManager.getCharaProgress(gameData, chara_id) >= CollectionManager.CharaStatus.BEST_FRIEND.threshold;
    }

    public static boolean isStatusChanged(GameData gameData, int chara_id, int add_heart3) {
        // Only a character at CLOSE_FRIEND can change status here; it does when the current
        // progress plus the added hearts reaches the BEST_FRIEND threshold.
        if (CollectionManager.getCharaStatus(gameData, chara_id) != CollectionManager.CharaStatus.CLOSE_FRIEND) {
            return false;
        }
        return (CollectionManager.getCharaProgress(gameData, chara_id) + add_heart3) >= CollectionManager.CharaStatus.BEST_FRIEND.threshold;
    }

    public static Array<Integer> getExtraCharacters(GameData gameData, ObjectSet<Integer> villagers) {
        Array<Integer> extras = new Array<>();
        for (Map.Entry<Integer, Integer> entry : gameData.userData.collection_data.chara_progress.entrySet()) {
            Integer charaId = entry.getKey();
            // Collects every character with progress at or above GOOD_FRIEND who is not one of the
            // given villagers.
            if (CollectionManager.getCharaProgress(gameData, charaId) >= CollectionManager.CharaStatus.GOOD_FRIEND.threshold) {
                if (!villagers.contains(charaId)) {
                    extras.add(charaId);
                }
            }
        }
        // Random entries are removed until at most two remain.
        while (extras.size > 2) {
            Integer remove = extras.random();
            extras.removeValue(remove, false);
        }
        return extras;
    }

    public static Array<Integer> getTutorialExtraCharacters(GameData gameData, ObjectSet<Integer> villagers) {
        Array<Integer> extras = getExtraCharacters(gameData, villagers);
        for (Integer extra : extras) {
            if (extra == 3) return extras;
        }
        // When character 3 is not among the extras, it replaces the first entry.
        extras.set(0, 3);
        return extras;
    }

    public static IntIntMap getShortItems(GameData gameData, IntIntMap requests) {
        IntIntMap shortItems = new IntIntMap();
        for (IntIntMap.Entry request : requests) {
            Integer itemId = request.key;
            int need = request.value;
            int hold = WarehouseManager.getWarehouse(gameData, itemId);
            // Holding 2 against a need of 5 gives -3, stored as a shortage of 3; items with enough
            // stock are left out.
            int shortNum = hold - need;
            if (shortNum < 0) {
                shortItems.put(itemId, -shortNum);
            }
        }
        return shortItems;
    }

    public static long getLeftUntilEndTime(GameData gameData) {
        long time = System.currentTimeMillis();
        // Returns 0 before the party starts; after the end, the difference below becomes negative.
        if (time < gameData.userData.party_data.open_party_millis) return 0L;

        return getPartyEndMillis(gameData.userData.party_data) - time;
    }

    private static long getPartyEndMillis(PartyData party) {
        Setting setting = SettingHolder.INSTANCE.getSetting();
        // The 1000L literal keeps the hour-to-millisecond product in long arithmetic.
        return party.open_party_millis + (setting.party_on_duration * 1000L * 60L * 60L);
    }

    private static int getNextRoom(GameData gameData, int last_room_id) {
    	int room_id = last_room_id;
        Array<RoomList> rooms = RoomListHolder.INSTANCE.findAll();
    	while (true) {
    		// room_id is used as a 1-based position in the room list and wraps to 1 past the end:
    		// with 4 rooms and last id 4, it tries position 1 next.
    		room_id++;
    		if(rooms.size < room_id) room_id = 1;
    		RoomList room = rooms.get(room_id - 1);
    		// Returns the first room after the last one whose required character's status
    		// threshold is at least GOOD_FRIEND.
    		if (CollectionManager.CharaStatus.GOOD_FRIEND.threshold <= CollectionManager.getCharaStatus(gameData, room.required_character_id).threshold) {
    			return room.id;
    		}
    	}
    }

    public static IntIntMap reqItemToIntIntMap(GameData gameData) {
        IntIntMap result = new IntIntMap();
        // Copies the saved required map into an IntIntMap so the reward functions can read it.
        for (Map.Entry<Integer, Integer> entry : gameData.userData.party_data.required.entrySet()) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    public static boolean isPartyTutorial(GameData gameData) {
        int party_progress = UserDataManager.getStoryProgress(gameData, 12);
        // True only while story progress 12 is strictly between 0 and 100.
        return party_progress > 0 && party_progress < 100;
    }

    public static int calcRankingEventPoint(int charaLevel, int partyBonusPoint, boolean isRankingEventOpening) {
        if(!isRankingEventOpening) return 0;
    	// Zero when no ranking event is open; otherwise floor(6 × log10(level + bonus)), so 90 +
    	// 10 = 100 gives 12.
    	return (int)(Math.log10(charaLevel + partyBonusPoint)*2*3);
    }
}
