/*
 * Static rules for the character house: which favorite-character frames are unlocked, which
 * acquired expedition characters may fill them and in what order, levelling those characters with
 * warehouse items, and timing and paying out their periodic rewards. Every method reads or writes
 * data.userData.character_house_data alongside master tables reached through the holder
 * singletons, and each method that changes the house data sets sessionData.isModifySaveData to
 * true once the change is made. Characters are bundled by group_character_id, and several checks
 * treat any member of a group as occupying the whole group. A reward cycle runs initReward, then
 * isRewardEnable against the stored timestamp, then receiveRewards, which restarts the timer.
 */
package com.quatera.school.logic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.entity.CharacterHouseData;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.SearchCharacter;
import com.quatera.school.entity.staticdata.SearchCharacterHolder;
import com.quatera.school.entity.staticdata.SearchHouse;
import com.quatera.school.entity.staticdata.SearchHouseHolder;
import com.quatera.school.entity.staticdata.SearchLv;
import com.quatera.school.entity.staticdata.SearchLvHolder;
import com.quatera.school.entity.staticdata.SettingHolder;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.framework.Logger;
import com.quatera.school.scene.gacha.tutorial.GachaCharaScriptListener;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Holds no state of its own; all data lives in the GameData passed to each method.
 */
public class CharacterHouseLogic {
    /**
     * Collection progress a character's group must reach before it can be set as a favorite,
     * compared with >= in canSetFavoriteChara, so exactly 100 qualifies.
     */
    private static final int FAVORITE_CHARA_STATUS_BORDER = 100;
    private static final int LEVEL_LIMIT_INCREMENT_VALUE = 5;

    /**
     * Private so the class is used only through its static methods.
     */
    private CharacterHouseLogic() {
    }

    /**
     * キャラハウスの有効/無効を返す
     *
     * @param data GameData
     * @return boolean 有効: true 無効: false
     */
    public static boolean isEnabled(GameData data) {
        // チュートリアル終了後にキャラハウスが解放される
        boolean tutorial_finished = UserDataManager.getStoryProgress(data, 19) >= GachaCharaScriptListener.GachaCharaStoryProgramPhase.ENTER_CHARA_HOUSE_PHASE.progress;
        // Both the player level threshold from settings and the story progress check must hold;
        // either alone leaves the house disabled.
        boolean enable = data.coreData.lv >= SettingHolder.INSTANCE.getSetting().search_unlock_lv
                && tutorial_finished;
        return enable;
    }

    /**
     * キャラハウスのデータを初期化する
     *
     * @param data GameData
     */
    public static void initCharacterHouseData(GameData data) {
        // Only frames with no level, prerequisite, currency or cost requirement are added here;
        // all others go through unlockFavoriteCharactersLimit.
        CharacterHouseData character_house_data = data.userData.character_house_data;

        // 解除条件のないフレームを解除する
        for (SearchHouse search_house : SearchHouseHolder.INSTANCE.findAll()) {
            // All four fields must be zero. A frame with currency_type 0 but a non-zero cost stays
            // locked, and unlockFavoriteCharactersLimit rejects currency_type 0 in its default
            // branch, so such a frame cannot be bought there either.
            boolean no_unlock_cond = search_house.unlock_lv == 0
                    && search_house.unlock_id == 0
                    && search_house.currency_type == 0
                    && search_house.unlock_cost == 0;
            if (no_unlock_cond) {
                // unlocked_favorite_chara_space is a Set, so running this again does not duplicate
                // entries.
                character_house_data.unlocked_favorite_chara_space.add(search_house.id);
            }
        }

        data.sessionData.isModifySaveData = true;
    }

    /**
     * お気に入りキャラを設定する画面で表示するキャラのリストを返す
     *
     * @param space_id 先頭に置くメインの遠征キャラID
     * @return 遠征キャラをリストを返す
     */
    public static Array<SearchCharacter> getSortedExpeditionCharacters(GameData data, int space_id) {
        // Three buckets hold the display priority: characters sharing the main character's group,
        // then free groups, then groups already used elsewhere.
        Array<SearchCharacter> same_group = new Array<SearchCharacter>();
        Array<SearchCharacter> not_used = new Array<SearchCharacter>();
        Array<SearchCharacter> used = new Array<SearchCharacter>();

        // キャラを分別する
        for (SearchCharacter search_character : SearchCharacterHolder.INSTANCE.findAll()) {
            // 遠征キャラがメインのキャラと同じ場合 or 未解放の遠征キャラはスキップ
            if (space_id == search_character.id || !isAcquiredChara(data, search_character.id)) {
                // The main character is added separately at the head of the result, so it is
                // skipped here to avoid listing it twice.
                continue;
            }
            boolean is_group_equal = isGroupEqual(search_character.id, space_id);
            // Same-group characters are excluded from "used", because when the main character is
            // itself a favorite its whole group counts as used and would otherwise drop those
            // siblings to the last bucket.
            boolean is_group_used = isGroupUsed(data, search_character.id) && !is_group_equal;

            if (is_group_equal) { // ID以外が完全に同じキャラ
                same_group.add(search_character);
            } else if (is_group_used) { // ID以外は同じキャラだが、別のお気に入りキャラの設定先に使用されている
                used.add(search_character);
            } else { // ID以外は同じキャラが未使用
                not_used.add(search_character);
            }
        }

        Array<SearchCharacter> sorted_character_ids = new Array<SearchCharacter>();
        // space_id is compared with character IDs above and looked up as a character here, so it
        // is treated as a character ID and always sits at index 0, even if it is not acquired.
        sorted_character_ids.add(SearchCharacterHolder.INSTANCE.findById(space_id));
        // レア度降順、同じレア度ならID昇順
        Comparator<SearchCharacter> sort = new Comparator<SearchCharacter>() {
            @Override
            public int compare(SearchCharacter a, SearchCharacter b) {
                // Subtracting b from a gives higher rarity first; for example rarity 5 against
                // rarity 3 yields -2, so the rarity 5 entry comes first, and equal rarities fall
                // back to ascending id.
                int judge = b.rarity - a.rarity;
                return judge == 0 ? a.id - b.id : judge;
            }
        };
        // 各キャラグループをレア度降順・ID昇順にソートして、優先度順に表示する
        same_group.sort(sort);
        not_used.sort(sort);
        used.sort(sort);

        // 同じグループ、未使用、使用中の順に格納
        sorted_character_ids.addAll(same_group);
        sorted_character_ids.addAll(not_used);
        // Each bucket was sorted on its own, so the rarity order restarts at the start of each
        // bucket instead of running across the whole list.
        sorted_character_ids.addAll(used);

        return sorted_character_ids;
    }

    /**
     * 獲得済みの遠征キャラのリストを返す
     *
     * @return ソート済みの遠征キャラのリストを返す
     */
    public static Array<SearchCharacter> getSortedExpeditionCharacters(GameData data) {
        // Same ordering as the overload above, but with no main character and so no same-group
        // bucket.
        Array<SearchCharacter> not_used = new Array<SearchCharacter>();
        Array<SearchCharacter> used = new Array<SearchCharacter>();

        // キャラを分別する
        for (SearchCharacter search_character : SearchCharacterHolder.INSTANCE.findAll()) {
            // 未解放のキャラはスキップ
            if (!isAcquiredChara(data, search_character.id)) {
                continue;
            }
            // A character counts as used when any member of its group, including itself, is set as
            // a favorite.
            boolean is_group_used = isGroupUsed(data, search_character.id);

            if (is_group_used) { // ID以外は同じキャラだが、別のお気に入りキャラの設定先に使用されている
                used.add(search_character);
            } else { // ID以外は同じキャラが未使用
                not_used.add(search_character);
            }
        }

        Array<SearchCharacter> sorted_character_ids = new Array<SearchCharacter>();

        // 各キャラグループをレア度降順・ID昇順にソートして、優先度順に表示する
        Comparator<SearchCharacter> sort = new Comparator<SearchCharacter>() {
            @Override
            public int compare(SearchCharacter a, SearchCharacter b) {
                int judge = b.rarity - a.rarity;
                return judge == 0 ? a.id - b.id : judge;
            }
        };
        not_used.sort(sort);
        used.sort(sort);

        // 未使用、使用中の順に格納
        sorted_character_ids.addAll(not_used);
        sorted_character_ids.addAll(used);

        return sorted_character_ids;
    }

    /**
     * 獲得済みのキャラかを返す
     *
     * @param search_chara_id 遠征キャラID
     */
    public static boolean isAcquiredChara(GameData data, int search_chara_id) {
        CharacterHouseData character_house_data = data.userData.character_house_data;
        // Membership is added by addChara; nothing in this class removes it.
        return character_house_data.acquired_chara_set.contains(search_chara_id);
    }

    /**
     * お気に入りキャラとして使用されているキャラと遠征キャラがIDを除いて同じかどうかを返す
     *
     * @param search_chara_id 遠征キャラID
     */
    public static boolean isGroupUsed(GameData data, int search_chara_id) {
        Chara chara = CharaHolder.INSTANCE.findById(search_chara_id);
        // The group ID is what links alternative versions of one character; every member of the
        // group is checked below.
        int group_id = chara.group_character_id;
        Map<Integer, Integer> favorite_chara_map = data.userData.character_house_data.favorite_chara_map;

        boolean is_group_used = false;
        for (Chara chara_ : CharaHolder.INSTANCE.findByGroupCharacterId(group_id)) {
            // containsValue walks the whole favorite map, so the check costs members × frames per
            // call.
            if (favorite_chara_map.containsValue(chara_.id)) {
                is_group_used = true;
                break;
            }
        }
        // Returns true as soon as one group member occupies any frame; which frame it is does not
        // matter here.
        return is_group_used;
    }

    /**
     * 遠征キャラがお気に入りキャラと同じキャラかどうかを返す
     *
     * @param search_chara_id 遠征キャラID
     * @param current_favorite_chara_id 設定先のフレームにすでに設定されているお気に入りキャラ
     */
    public static boolean isGroupEqual(int search_chara_id, int current_favorite_chara_id) {
        Chara chara = CharaHolder.INSTANCE.findById(search_chara_id);
        // Either ID failing to resolve to a Chara makes the answer false instead of throwing,
        // which lets callers pass 0 for an empty frame.
        if (chara == null) {
            return false;
        }
        int group_id = chara.group_character_id;

        Chara chara_ = CharaHolder.INSTANCE.findById(current_favorite_chara_id);
        if (chara_ == null) {
            return false;
        }
        return group_id == chara_.group_character_id;
    }

    /**
     * 獲得したキャラを追加する
     *
     * @param search_chara_id 遠征キャラID
     */
    public static void addChara(GameData data, int search_chara_id) {
        CharacterHouseData character_house_data = data.userData.character_house_data;
        // The set ignores repeats, but the level below is always reset to 1, so calling this again
        // for an owned character drops its level back to 1.
        character_house_data.acquired_chara_set.add(search_chara_id);

        // 獲得時のレベルを1にする
        character_house_data.chara_levels.put(search_chara_id, 1);

        data.sessionData.isModifySaveData = true;
    }

    /**
     * 設定されているお気に入りキャラIDを返す
     *
     * @param space_id キャラの設定先のid
     */
    public static int getFavoriteCharaId(GameData data, int space_id) {
        Map<Integer, Integer> favorite_chara_map = data.userData.character_house_data.favorite_chara_map;
        // The containsKey check comes first because get would return null for a missing key, and
        // unboxing that into int would throw.
        if (favorite_chara_map.containsKey(space_id)) {
            return favorite_chara_map.get(space_id);
        }

        // 0は未設定を意味する
        return 0;
    }

    /**
     * 設定されているお気に入りキャラIDを全て返す
     *
     * @return 設定されているお気に入りキャラId
     */
    public static Array<Integer> getFavoriteCharaIds(GameData data) {
        Array<Integer> chara_ids = new Array<Integer>();
        // Values are collected in the map's own iteration order, and a character placed in two
        // frames appears twice.
        for (Integer chara_id : data.userData.character_house_data.favorite_chara_map.values()) {
            chara_ids.add(chara_id);
        }
        return chara_ids;
    }

    /**
     * 指定のキャラがお気に入りキャラとして使用されているか
     *
     * @param search_chara_id 遠征キャラID
     */
    public static boolean isFavoriteChara(GameData data, int search_chara_id) {
        Array<Integer> chara_list = getFavoriteCharaIds(data);
        // The false argument makes Array.contains compare with equals rather than identity, which
        // matters for boxed Integers outside the small cached range.
        return chara_list.contains(search_chara_id, false);
    }

    /**
     * お気に入りキャラが設定可能かどうか
     *
     * @param space_id キャラの設定先のid
     * @param search_chara_id 遠征キャラID
     */
    public static boolean canSetFavoriteChara(GameData data, int space_id, int search_chara_id) {
        Chara chara = CharaHolder.INSTANCE.findById(search_chara_id);
        SearchCharacter searchCharacter = SearchCharacterHolder.INSTANCE.findById(search_chara_id);
        // The ID must exist in both master tables; a miss in either makes the character
        // unsettable.
        if (chara == null || searchCharacter == null) {
            return false;
        }

        // グループのキャラが1体のみの場合はコレクション度・同グループの使用状況をチェックせず、未設定なら設定可能にする
        if (isOnlyLotteryChara(search_chara_id)) {
            // A group with one member skips the collection threshold and group checks entirely;
            // the only rule left is that it is not already in some frame.
            return !isFavoriteChara(data, chara.id);
        }

        // Progress is looked up by the group ID returned by getOriginalCharaId, so all versions of
        // a character share one collection value.
        boolean collected_enough = CollectionManager.getCharaProgress(data, getOriginalCharaId(search_chara_id)) >= FAVORITE_CHARA_STATUS_BORDER;
        boolean other_group_used = isGroupUsed(data, chara.id);
        // If the target frame already holds a member of the same group, swapping within that group
        // is allowed even though the group counts as used.
        boolean same_group_collected = isGroupEqual(getFavoriteCharaId(data, space_id), chara.id);
        // Example: progress 100 with the group unused is allowed; progress 100 with the group used
        // in another frame is refused unless this frame holds that group; progress 99 is always
        // refused.
        return collected_enough && (!other_group_used || same_group_collected);
    }

    /**
     * お気に入りキャラを設定する
     *
     * @param space_id キャラの設定先のid
     * @param search_chara_id 遠征キャラID
     */
    public static void putFavoriteChara(GameData data, int space_id, int search_chara_id) {
        // Replaces any character already in the frame; canSetFavoriteChara is not re-checked here,
        // so callers are expected to check first.
        data.userData.character_house_data.favorite_chara_map.put(space_id, search_chara_id);

        data.sessionData.isModifySaveData = true;
    }

    /**
     * お気に入りキャラを外す(削除)
     *
     * @param space_id キャラの削除先のid
     */
    public static void removeFavoriteChara(GameData data, int space_id) {
        // Removing an absent frame changes nothing in the map but still sets the save flag.
        data.userData.character_house_data.favorite_chara_map.remove(space_id);

        data.sessionData.isModifySaveData = true;
    }

    /**
     * 有効な、お気に入りキャラを設定可能なフレームのIDのリストを返す
     *
     * @return 有効な、お気に入りキャラを設定可能なフレームのIDのリストを返す
     */
    public static Array<Integer> findEnableCharaSpaces(GameData data) {
        Array<SearchHouse> houses = SearchHouseHolder.INSTANCE.findAll();
        Set<Integer> unlocked_favorite_chara_space = data.userData.character_house_data.unlocked_favorite_chara_space;

        Array<Integer> enable_space_ids = new Array<Integer>();
        for (SearchHouse house : houses) {
            // The result keeps the master table order, and unlocked IDs missing from the master
            // table are not returned.
            if (unlocked_favorite_chara_space.contains(house.id)) {
                enable_space_ids.add(house.id);
            }
        }
        return enable_space_ids;
    }

    /**
     * 未解放だが解放条件を満たしているフレームを全て返す
     *
     * @return 解放可能なフレームのIDのリストを返す
     */
    public static Array<Integer> findUnlockedFavoriteCharaSpaces(GameData data) {
        Array<SearchHouse> houses = SearchHouseHolder.INSTANCE.findAll();
        Set<Integer> unlocked_favorite_chara_space = data.userData.character_house_data.unlocked_favorite_chara_space;

        Array<Integer> enable_space_ids = new Array<Integer>();
        for (SearchHouse house : houses) {
            // Frames already unlocked are left out; the result lists only locked frames whose
            // level and prerequisite conditions are met.
            boolean is_locked = !unlocked_favorite_chara_space.contains(house.id);
            boolean unlocked_by_lv = house.unlock_lv <= data.coreData.lv;
            boolean has_none_unlock_id = house.unlock_id == 0;
            // An unlock_id of 0 means no prerequisite frame; otherwise that frame must already be
            // unlocked.
            boolean unlocked_by_id = unlocked_favorite_chara_space.contains(house.unlock_id) || has_none_unlock_id;
            // Currency and cost are not checked here, so a listed frame may still fail in
            // unlockFavoriteCharactersLimit for lack of funds.
            if (is_locked && unlocked_by_lv && unlocked_by_id) {
                enable_space_ids.add(house.id);
            }
        }
        return enable_space_ids;
    }

    /**
     * 未解放でLv条件かID条件を満たしていないフレームの中で、unlock_lvが最も小さいもののIDを返す(存在しない場合は0)
     *
     * @return 解放条件を満たしていないフレームのIDを返す
     */
    public static int findLockedFavoriteCharaSpace(GameData data) {
        Array<SearchHouse> houses = SearchHouseHolder.INSTANCE.findAll();

        // unlock_lv昇順にソート
        houses.sort(new Comparator<SearchHouse>() {
            @Override
            public int compare(SearchHouse entry1, SearchHouse entry2) {
                // Ascending unlock_lv makes the first locked match below the frame with the lowest
                // level requirement, which is where the loop returns.
                return entry1.unlock_lv - entry2.unlock_lv;
            }
        });

        Set<Integer> unlocked_favorite_chara_space = data.userData.character_house_data.unlocked_favorite_chara_space;

        for (SearchHouse house : houses) {
            boolean is_locked = !unlocked_favorite_chara_space.contains(house.id);
            boolean unlocked_by_lv = house.unlock_lv <= data.coreData.lv;
            boolean has_none_unlock_id = house.unlock_id == 0;
            boolean unlocked_by_id = unlocked_favorite_chara_space.contains(house.unlock_id) || has_none_unlock_id;
            // Matches a locked frame that fails either the level or the prerequisite condition,
            // unlike the method below, which requires the prerequisite to be met.
            if (is_locked && (!unlocked_by_lv || !unlocked_by_id)) {
                return house.id;
            }
        }
        // 0 is returned when no frame is locked and blocked, for example once every frame is
        // unlocked.
        return 0;
    }

    /**
     * 未解放でID条件は満たしているがLv条件を満たしていないフレームの中で、unlock_lvが最も小さいもののIDを返す(存在しない場合は0)
     *
     * @return Lv条件を満たしていないフレームのIDを返す
     */
    public static int findLockedLvFavoriteCharaSpace(GameData data) {
        Array<SearchHouse> houses = SearchHouseHolder.INSTANCE.findAll();

        // unlock_lv昇順にソート
        houses.sort(new Comparator<SearchHouse>() {
            @Override
            public int compare(SearchHouse entry1, SearchHouse entry2) {
                return entry1.unlock_lv - entry2.unlock_lv;
            }
        });

        Set<Integer> unlocked_favorite_chara_space = data.userData.character_house_data.unlocked_favorite_chara_space;

        for (SearchHouse house : houses) {
            boolean is_locked = !unlocked_favorite_chara_space.contains(house.id);
            boolean unlocked_by_lv = house.unlock_lv <= data.coreData.lv;
            boolean has_none_unlock_id = house.unlock_id == 0;
            boolean unlocked_by_id = unlocked_favorite_chara_space.contains(house.unlock_id) || has_none_unlock_id;
            // Only the level condition may be failing; a frame still waiting on its prerequisite
            // frame is skipped even if its level is lower.
            if (is_locked && !unlocked_by_lv && unlocked_by_id) {
                return house.id;
            }
        }
        // 0 means no frame is waiting solely on the player's level.
        return 0;
    }

    /**
     * お気に入りキャラの設定上限を解除する(枠を解放する)
     *
     * @param space_id キャラの設定先のid
     */
    public static void unlockFavoriteCharactersLimit(GameData data, int space_id) {
        Set<Integer> unlocked_favorite_chara_space = data.userData.character_house_data.unlocked_favorite_chara_space;
        // Each guard returns silently without charging, so the caller cannot tell which condition
        // failed from this method alone.
        if (unlocked_favorite_chara_space.contains(space_id)) {
            return;
        }

        SearchHouse house = SearchHouseHolder.INSTANCE.findById(space_id);
        if (house == null) {
            return;
        }

        // Lv条件を確認
        if (house.unlock_lv > data.coreData.lv) {
            return;
        }

        // ID条件を確認
        if (house.unlock_id != 0) {
            if (!unlocked_favorite_chara_space.contains(house.unlock_id)) {
                return;
            }
        }

        // 貝の数/ルビー
        int cost_currency = 0;
        // currency_type 1 reads the ruby balance and 2 the shell balance; any other value is
        // logged and nothing is charged or unlocked.
        switch (house.currency_type) {
            case 1:
                cost_currency = data.coreData.ruby;
                break;
            case 2:
                cost_currency = data.coreData.shell;
                break;
            default:
                Logger.debug(String.format("無効な currency_type (%d)", house.currency_type));
                return;
        }

        // The balance must be at least the cost; equal is enough, so a cost of 300 with 300 rubies
        // succeeds.
        if (cost_currency < house.unlock_cost) {
            return;
        }

        final ApiCause CHARA_HOUSE_LIMIT_MESSAGE = new ApiCause(ApiCause.CauseType.CHARACTER_HOUSE_LIMIT, String.format("ruby = %d", house.unlock_cost));

        // The same currency_type switch repeats for the deduction, now passing a negative amount
        // to the matching add method.
        switch (house.currency_type) {
            case 1:
                UserDataManager.addRuby(data, -house.unlock_cost, CHARA_HOUSE_LIMIT_MESSAGE);
                break;
            case 2:
                UserDataManager.addShell(data, -house.unlock_cost, CHARA_HOUSE_LIMIT_MESSAGE);
                break;
            default:
                Logger.debug(String.format("無効な currency_type (%d)", house.currency_type));
                return;
        }

        // The frame is recorded only after payment, so any guard that returns earlier leaves both
        // the balance and the frame set unchanged.
        data.userData.character_house_data.unlocked_favorite_chara_space.add(house.id);

        data.sessionData.isModifySaveData = true;
    }

    /**
     * キャラの現在のレベルを返す
     *
     * @param search_chara_id 遠征キャラID
     */
    public static int getCurrentLevel(GameData data, int search_chara_id) {
        Map<Integer, Integer> chara_levels = data.userData.character_house_data.chara_levels;
        // The stored Integer is unboxed to int; addChara writes level 1 and incrementLevel raises
        // it by 1.
        return chara_levels.get(search_chara_id);
    }

    /**
     * キャラの最大レベルを返す
     */
    public static int getMaxLevel() {
        // The cap comes from settings, and the level methods compare against it with >=.
        return SettingHolder.INSTANCE.getSetting().search_last_lv_limit;
    }

    /**
     * Returns how many of item_id are needed to go from the current level to the next, or 0 if the
     * character is unknown, at the cap, has no level row, or the item is not one of that row's
     * three level-up items.
     */
    public static int getLevelUpItemCount(GameData data, int search_chara_id, int item_id) {
        SearchCharacter chara = SearchCharacterHolder.INSTANCE.findById(search_chara_id);
        if (chara == null) { // 遠征キャラマスターに該当するcharaIdのレコードがない場合
            return 0;
        }

        int current_level = getCurrentLevel(data, search_chara_id);

        // 現在のレベルが最大レベルに達している場合
        if (current_level >= getMaxLevel()) {
            return 0;
        }

        // The row is keyed by rarity and the current level, so a rarity 3 character at level 4
        // uses the rarity 3, level 4 row to reach level 5.
        SearchLv lvup_condition = SearchLvHolder.INSTANCE.findByRarityAndLv(chara.rarity, current_level);
        if (lvup_condition == null) { // マスタから対象のレコードが見つからない場合
            return 0;
        }

        int require_count = 0;
        // Slots are checked in order 1, 2, 3, so if one item ID appears in several slots the first
        // slot's cost applies.
        if (item_id == lvup_condition.lvup_item_id1) {
            require_count = lvup_condition.lvup_item_cost1;
        } else if (item_id == lvup_condition.lvup_item_id2) {
            require_count = lvup_condition.lvup_item_cost2;
        } else if (item_id == lvup_condition.lvup_item_id3) {
            require_count = lvup_condition.lvup_item_cost3;
        } else {
            require_count = 0;
        }

        return require_count;
    }

    /**
     * キャラのレベルを上昇させる（1レベルのみ）
     *
     * @param search_chara_id 遠征キャラID
     * @param item_id アイテムID
     */
    public static void incrementLevel(GameData data, int search_chara_id, int item_id) {
        // Each level-up consumes only the single chosen item; the other slots in the same level
        // row are alternatives, not extra costs.
        int require_item_count = getLevelUpItemCount(data, search_chara_id, item_id);
        int current_item_count = WarehouseManager.getWarehouse(data, item_id);
        // With a required count of 0 this check always passes, so it does not reject items that
        // are not level-up items; the <= 0 check below does that.
        if (current_item_count < require_item_count) {
            Logger.debug("item is not enough itemId = " + item_id + " requiredItemCount = " + require_item_count + " currentItemCount = " + current_item_count);
            return;
        }

        int current_level = getCurrentLevel(data, search_chara_id);
        if (current_level >= getMaxLevel()) {
            Logger.debug("character level is already max searchCharaId = " + search_chara_id);
            return;
        }
        // getLevelUpItemCount returns 0 for every failure case, so this check also blocks unknown
        // characters and missing level rows.
        if (require_item_count <= 0) {
            Logger.debug("item is not a level-up item itemId = " + item_id + " searchCharaId = " + search_chara_id);
            return;
        }

        // 必要なアイテムを倉庫から削除
        WarehouseManager.addWarehouse(data, item_id, -require_item_count);

        // 現在のキャラレベルを加算
        Map<Integer, Integer> chara_levels = data.userData.character_house_data.chara_levels;
        // Exactly one level per call, from the level read above.
        chara_levels.put(search_chara_id, current_level + 1);

        data.sessionData.isModifySaveData = true;
    }

    // ----------------------------------------------------------------------
    // 報酬に関するメソッド
    // ----------------------------------------------------------------------

    /**
     * 報酬までの残り時間を100分率で返す (0~100で返す)
     *
     * @return 残り時間の100分率
     */
    public static float getRestTimePercentOfReward(GameData data, int search_chara_id, long datetime_millis) {
        // Returns the remaining share of the current interval, 100 right after a reward and
        // falling to 0 when it is due, not the elapsed share.
        Map<Integer, Long> reward_last_received_at = data.userData.character_house_data.reward_last_received_at;
        Long last_receive_time = reward_last_received_at.get(search_chara_id);
        if (last_receive_time == null) {
            return 0;
        }

        SearchCharacter searchCharacter = SearchCharacterHolder.INSTANCE.findById(search_chara_id);
        if (searchCharacter == null) {
            return 0;
        }

        // reward_interval is in minutes and converted to milliseconds; 60 minutes becomes
        // 3,600,000.
        long next_receive_time = last_receive_time + searchCharacter.reward_interval * 60 * 1000;
        float elapsed_time = (next_receive_time - datetime_millis);
        float total_required_time = (next_receive_time - last_receive_time);
        // Example: a 60-minute interval with datetime_millis 900,000 ms after the last receipt
        // leaves 2,700,000 / 3,600,000, so 75. Past the due time the ratio turns negative and
        // clamps to 0.
        float percent = MathUtils.clamp((elapsed_time / total_required_time) * 100, 0, 100);

        return percent;
    }

    /**
     * 残り時間を文字列で返す
     *
     * @return 無効な場合は0でうめた文字列を返す
     */
    public static String getRestTimeOfReward(GameData data, int search_chara_id) {
        SearchCharacter searchCharacter = SearchCharacterHolder.INSTANCE.findById(search_chara_id);
        if (searchCharacter == null) {
            return "00:00";
        }

        Map<Integer, Long> reward_last_received_at = data.userData.character_house_data.reward_last_received_at;
        Long last_receive_time = reward_last_received_at.get(search_chara_id);
        // A character not set in any frame shows its full interval instead of a countdown, even if
        // an old timestamp is still stored.
        boolean contains_value = data.userData.character_house_data.favorite_chara_map.containsValue(search_chara_id);

        if (last_receive_time == null || !contains_value) {
            return DatetimeUtils.toTimeFormat(searchCharacter.reward_interval * 60 * 1000);
        }

        // The same minutes-to-milliseconds step as above; formatting of the remaining time is left
        // to DatetimeUtils.formatRestTime given the next receive time.
        long next_receive_time = last_receive_time + searchCharacter.reward_interval * 60 * 1000;
        String rest_time_format = DatetimeUtils.formatRestTime(next_receive_time);

        return rest_time_format;
    }

    /**
     * ボーナス報酬間隔を時間:分形式で返す
     *
     * @param search_chara_id 遠征キャラID
     * @return 無効な場合は{0, 0}を返す
     * 要素1: 時間
     * 要素2: 分
     */
    public static int[] getBonusInterval(GameData data, int search_chara_id) {
        SearchCharacter searchCharacter = SearchCharacterHolder.INSTANCE.findById(search_chara_id);
        if (searchCharacter == null) {
            return new int[]{0, 0};
        }
        // reward_interval is in minutes, so 150 becomes {2, 30}.
        int hours = searchCharacter.reward_interval / 60;
        int minutes = searchCharacter.reward_interval % 60;
        return new int[]{hours, minutes};
    }

    /**
     * Builds a new reward from the current level without saving it; initReward is what stores the
     * result, and null comes back for an unknown character.
     */
    public static CharacterHouseData.SearchCharaReward createGachaCharaReward(GameData data, int search_chara_id) {
        SearchCharacter searchCharacter = SearchCharacterHolder.INSTANCE.findById(search_chara_id);
        if (searchCharacter == null) {
            return null;
        }

        // reward_typeに応じて通常報酬を設定
        CharacterHouseData.SearchCharaReward search_chara_reward = new CharacterHouseData.SearchCharaReward();
        int current_level = getCurrentLevel(data, search_chara_id);
        // reward_type 1 fills xp and 2 fills shell with the same level-based count; any other type
        // is logged and leaves both fields at their defaults.
        switch (searchCharacter.reward_type) {
            case 1:
                search_chara_reward.xp = getNormalRewardCount(search_chara_id, current_level);
                break;
            case 2:
                search_chara_reward.shell = getNormalRewardCount(search_chara_id, current_level);
                break;
            default:
                Logger.debug(String.format("無効な reward_type (%d)", searchCharacter.reward_type));
        }

        // 解放済みのボーナス報酬アイテムのみを抽選対象にする
        Array<Integer> bonus_item_ids = new Array<Integer>();

        for (int bonus_item_id : getBonusItemIds(search_chara_id)) {
            // Only bonus items already unlocked at the current level form the pool the random pick
            // draws from.
            if (!isBonusItemLocked(data, search_chara_id, bonus_item_id)) {
                bonus_item_ids.add(bonus_item_id);
            }
        }
        // The roll runs from 1 to 1000 inclusive, so a bonus_item_rate of 50 grants an item 50
        // times in 1000, 5 percent.
        int item_rate = MathUtils.random(1, 1000);

        // bonus_item_rate(千分率)の確率でボーナスアイテムを付与する
        if (item_rate <= searchCharacter.bonus_item_rate) {
            // One item is drawn uniformly from the unlocked pool, and item_number is set to 1 only
            // on this branch.
            search_chara_reward.item_id = bonus_item_ids.random();
            search_chara_reward.item_number = 1;
        }

        return search_chara_reward;
    }

    public static CharacterHouseData.SearchCharaReward getGachaCharaReward(GameData data, int search_chara_id) {
        Map<Integer, CharacterHouseData.SearchCharaReward> user_rewards = data.userData.character_house_data.rewards;
        // Returns the stored reward from the last initReward, or null for a character without one.
        return user_rewards.get(search_chara_id);
    }

    /**
     * 通常報酬の個数を返す
     *
     * @param search_chara_id 遠征キャラID
     * @param current_level 現在のキャラレベル
     * @return 報酬の個数を返す
     */
    public static int getNormalRewardCount(int search_chara_id, int current_level) {
        SearchCharacter searchCharacter = SearchCharacterHolder.INSTANCE.findById(search_chara_id);
        if (searchCharacter == null) {
            return 0;
        }

        // 同じrarityで現在のレベル以下のbonus_lvupの合計値
        int totalBonusLvup = 0;

        // 指定のレアリティのレベルアップ状況を取得
        for (SearchLv search_lv : SearchLvHolder.INSTANCE.findByRarity(searchCharacter.rarity)) {
            // キャラの現在のLv以下であれば値を加算する
            if (search_lv.search_lv <= current_level) {
                totalBonusLvup += search_lv.bonus_lvup;
            }
        }

        // 初期値 + (1レベル上昇毎の増加値 * (現在のレベル - 1)) + (ボーナス上昇 * ボーナス上昇値)
        int result = searchCharacter.reward_num
                + searchCharacter.reward_up_rate * (current_level - 1)
                + searchCharacter.bonus_up_rate * totalBonusLvup;

        return result;
    }

    /**
     * キャラのボーナス報酬のアイテムIDを返す(0は除く)
     *
     * @return ボーナス1-4の順番に返す
     */
    public static Array<Integer> getBonusItemIds(int search_chara_id) {
        SearchCharacter searchCharacter = SearchCharacterHolder.INSTANCE.findById(search_chara_id);
        if (searchCharacter == null) {
            return new Array<Integer>();
        }

        Array<Integer> array = new Array<Integer>();

        // Slots are read in the fixed order 1 to 4, and zeros are dropped, so the positions of the
        // unlock counts below line up with this compacted list.
        for (Integer bonus_item_id : Array.with(searchCharacter.bonus_item_id1, searchCharacter.bonus_item_id2, searchCharacter.bonus_item_id3, searchCharacter.bonus_item_id4)) {
            if (bonus_item_id == 0) {
                continue;
            }
            array.add(bonus_item_id);
        }

        return array;
    }

    /**
     * 指定のキャラにおいて指定レベルで解放済みのアイテム数を返す
     * 例えば、2つ解放済みの場合は2を返す
     *
     * @return 解放済みのアイテムの数を返す
     */
    private static int getUnlockedCount(GameData data, SearchCharacter searchCharacter, int charaLevel) {
        int unlocked_count = 0;

        for(SearchLv searchLv : SearchLvHolder.INSTANCE.findAll()) {
            // レアリティが一致し、lvが指定レベル以下の場合は合計値を加える
            if(searchLv.rarity == searchCharacter.rarity && searchLv.search_lv <= charaLevel) {
                // unlock_item_kind is summed across every level row up to charaLevel; for example
                // rows at levels 1 and 5 with 1 each give 2 at level 5, meaning the first two
                // bonus items are open.
                unlocked_count+= searchLv.unlock_item_kind;
            }
        }

        return unlocked_count;
    }

    /**
     * Shorthand that applies the character's stored current level.
     */
    private static int getUnlockedCount(GameData data, SearchCharacter searchCharacter) {
        int current_level = getCurrentLevel(data, searchCharacter.id);
        return getUnlockedCount(data, searchCharacter, current_level);
    }

    /**
     * 指定レベルでボーナス報酬のアイテムがロック状態なのかを返す
     *
     * @return ロック状態ならtrueを返す
     */
    public static boolean isBonusItemLocked(GameData data, int search_chara_id, int bonus_item_id, int charaLevel) {
        // 指定のキャラのボーナス報酬のアイテムIDを取得
        Array<Integer> bonus_items = getBonusItemIds(search_chara_id);

        // 指定したアイテムIDの解放状況を確認する
        SearchCharacter characterData = SearchCharacterHolder.INSTANCE.findById(search_chara_id);
        // The unlocked count is used as a prefix length into the bonus list: only the first
        // unlocked_count entries are open.
        int unlocked_count = getUnlockedCount(data, characterData, charaLevel);

        // Example: bonus items [A, B, C] with an unlocked count of 2 make A and B unlocked and C
        // locked, and an item not in the list at all is reported as locked.
        for(int i = 0;i < unlocked_count;i++) {
            // アイテムIDと一致すれば解放状態かつロックしていない
            if(bonus_items.get(i).equals(bonus_item_id)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same test at the character's current level.
     */
    public static boolean isBonusItemLocked(GameData data, int search_chara_id, int bonus_item_id) {
        // 現在のキャラレベルを取得
        int current_level = getCurrentLevel(data, search_chara_id);
        return isBonusItemLocked(data, search_chara_id, bonus_item_id, current_level);
    }

    public static boolean isBonusItemNew(GameData data, int search_chara_id, int bonus_item_id) {
        SearchCharacter characterData = SearchCharacterHolder.INSTANCE.findById(search_chara_id);

        // Looks one level ahead, clamped back to the cap, to find which bonus items the next
        // level-up would open.
        int charaLevel = getCurrentLevel(data, search_chara_id) + 1; // 1レベルアップ後
        // レベルup後が上限値を超えている場合はlv上限の条件で確認する
        if(getMaxLevel() < charaLevel) {
            charaLevel--;
        }

        // 次のレベルカラ増える解放上限値を取得
        SearchLv searchLv = SearchLvHolder.INSTANCE.findByRarityAndLv(characterData.rarity, charaLevel);

        int unlockedCount = getUnlockedCount(data, characterData);

        Array<Integer> bonus_items = getBonusItemIds(search_chara_id);

        // Only the slots after those already open are checked; for example one item open and
        // unlock_item_kind 1 checks just index 1.
        for(int i = 0;i < searchLv.unlock_item_kind;i++) {
            int checkCount = unlockedCount + i;
            // Once the bonus list runs out of slots, nothing further can become new, so the loop
            // stops early with false.
            if(bonus_items.size <= checkCount) {
                return false;
            }

            int bonus_item_id_candidate = bonus_items.get(checkCount);
            // アイテムIDと一致すれば次のレベルup時で解放されるアイテムに含まれる
            if(bonus_item_id_candidate == bonus_item_id) {
                return true;
            }
        }

        return false;
    }

    /**
     * 報酬の初期値設定を行う
     */
    public static void initReward(GameData data, int search_chara_id, long datetime_millis) {
        CharacterHouseData character_house_data = data.userData.character_house_data;

        // 初回報酬の時間生成
        character_house_data.reward_last_received_at.put(search_chara_id, datetime_millis);

        // ボーナス報酬初回分
        CharacterHouseData.SearchCharaReward gacha_chara_reward = createGachaCharaReward(data, search_chara_id);

        // 獲得した報酬のアイテムIDを設定
        character_house_data.rewards.put(search_chara_id, gacha_chara_reward);

        data.sessionData.isModifySaveData = true;
    }

    /**
     * ボーナスの受け取りが可能かを判定する
     */
    public static boolean isRewardEnable(GameData data, int search_chara_id, long datetime_millis) {
        Map<Integer, Long> reward_last_received_at = data.userData.character_house_data.reward_last_received_at;
        Long last_receive_timestamp = reward_last_received_at.get(search_chara_id);
        if (last_receive_timestamp == null) {
            return false;
        }

        // キャラが持つ報酬感覚を取得
        SearchCharacter searchCharacter = SearchCharacterHolder.INSTANCE.findById(search_chara_id);
        // Minutes to milliseconds, so a 90-minute interval gives 5,400,000.
        int interval_millis = searchCharacter.reward_interval * 60 * 1000;

        // Reaching the exact due time counts as available.
        return datetime_millis >= last_receive_timestamp + interval_millis;
    }

    /**
     * 報酬の受け取りを行う
     *
     * @param search_chara_id 報酬を受け取るキャラのID
     */
    public static void receiveRewards(GameData data, int search_chara_id, long datetime_millis) {
        // キャラIDに設定されている報酬を取得
        CharacterHouseData.SearchCharaReward reward = data.userData.character_house_data.rewards.get(search_chara_id);
        // With no stored reward, nothing is paid and the timer is not restarted.
        if (reward == null) {
            return;
        }

        // Zero fields are skipped, so one reward can pay shell, xp and an item together, or any
        // subset of them.
        if (reward.shell > 0) {
            UserDataManager.addShell(data, reward.shell, new ApiCause(ApiCause.CauseType.CHARACTER_HOUSE_PRESENT, String.format("shell = %d", reward.shell)));
        }

        if (reward.xp > 0) {
            UserDataManager.addXp(data, reward.xp, new ApiCause(ApiCause.CauseType.CHARACTER_HOUSE_PRESENT, String.format("xp = %d", reward.xp)));
        }

        // アイテムの追加数が決まっていない場合は、追加しない
        if (reward.item_number > 0) {
            // アイテムを倉庫に追加
            WarehouseManager.addWarehouse(data, reward.item_id, reward.item_number);
        }

        // ボーナスの受取時間を現在時間に更新する
        data.userData.character_house_data.reward_last_received_at.put(search_chara_id, datetime_millis);

        data.sessionData.isModifySaveData = true;
    }

    /**
     * Returns the ID of whichever member of the character's group is set as a favorite, so the
     * group shows with the chosen version; with no member set, the given ID comes back unchanged.
     */
    public static int getCostumeId(GameData data, int search_chara_id) {
        Chara chara = CharaHolder.INSTANCE.findById(search_chara_id);
        Array<Integer> favorite_chara_ids = getFavoriteCharaIds(data);
        // 同じグループでお気に入りに設定されているキャラがいればそのIDを返す
        for (Chara chara_ : CharaHolder.INSTANCE.findByGroupCharacterId(chara.group_character_id)) {
            // Group members are tried in the holder's order, and the first one found among the
            // favorites is returned.
            if (favorite_chara_ids.contains(chara_.id, false)) {
                return chara_.id;
            }
        }
        return search_chara_id;
    }

    /**
     * True when the character's group has exactly one member; an unknown ID returns false.
     */
    public static boolean isOnlyLotteryChara(int search_chara_id) {
        Chara chara = CharaHolder.INSTANCE.findById(search_chara_id);
        if (chara == null) {
            return false;
        }
        return CharaHolder.INSTANCE.findByGroupCharacterId(chara.group_character_id).size == 1;
    }

    /**
     * Returns the group ID, which canSetFavoriteChara uses as the key for collection progress.
     */
    public static int getOriginalCharaId(int search_chara_id) {
        return CharaHolder.INSTANCE.findById(search_chara_id).group_character_id;
    }

    /**
     * Tests the same story progress value as finishedLevelupTutorial below: any value under 100
     * means the tutorial should start.
     */
    public static boolean shouldStartLevelUpTutorial(GameData data) {
        //レベルアップチュートリアルが未完了か
        return UserDataManager.getStoryProgress(data, 20) < 100;
    }

    /**
     * Only exactly 100 counts as finished.
     */
    public static boolean finishedLevelupTutorial(GameData data) {
        //レベルアップチュートリアルを終えているか
        return UserDataManager.getStoryProgress(data, 20) == 100;
    }

    /**
     * True as soon as any one of the three listed item IDs has a non-zero warehouse count.
     */
    public static boolean hasAnyPowerupItem(GameData data) {
        // 20001〜20003のいずれかのアイテムを所持しているか
        int[] enable_powerup_item_ids = {20001, 20002, 20003};
        for (int enable_powerup_item_id : enable_powerup_item_ids) {
            if (WarehouseManager.getWarehouse(data, enable_powerup_item_id) != 0) {
                return true;
            }
        }

        return false;
    }
}
