/*
 * Reads and updates the travel part of the save data: up to six destination slots, each with an
 * explore id, a required-item map and a next-found time, plus event, encounter-count, team and
 * letter fields. Every mutator flags the session as having modified save data. A slot is created
 * by addNewTravelData and filled by update, which picks the explore, then the event state, then
 * items derived from that explore. startWaiting empties a slot and starts a cooldown that
 * isWaiting and getRestTime read. Event state keeps one event id and at most one slot index chosen
 * for the event.
 */
package com.quatera.school.scene.travel.logic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.Predicate;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.TravelData;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.Explore;
import com.quatera.school.entity.staticdata.ExploreHolder;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.entity.staticdata.Level;
import com.quatera.school.entity.staticdata.LevelHolder;
import com.quatera.school.entity.staticdata.SettingHolder;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.logic.WarehouseManager;

import java.util.Map;

public class TravelDataManager {
    public static final int MAX_REQUIRED_ITEM_COUNT = 4;
    public static final int MAX_REWARD_ITEM_COUNT = 4;
    public static final int MAX_DESTINATION_SIZE = 6;

    // すでに行き先として表示されているか
    private static boolean isShown(GameData gameData, Explore explore) {
        for (TravelData.TravelDestinationData d : gameData.userData.travel_data.destinations) {
            if (explore.id == d.id) {
                return true;
            }
        }
        return false;
    }

    public static int size(GameData gameData) {
        return gameData.userData.travel_data.destinations.size();
    }

    /**
     * Appends an empty slot and returns its index, e.g. 3 when three slots exist; returns -1
     * without adding once six slots exist.
     */
    public static int addNewTravelData(GameData gameData) {
        int idx = gameData.userData.travel_data.destinations.size();
        if (idx == MAX_DESTINATION_SIZE) {
            return -1;
        }
        final TravelData.TravelDestinationData data = new TravelData.TravelDestinationData();
        gameData.userData.travel_data.destinations.add(data);
        gameData.sessionData.isModifySaveData = true;
        return idx;
    }

    /**
     * True while the slot's next_found_time lies in the future; updateExplore sets it to 0, so a
     * freshly filled slot is not waiting.
     */
    public static boolean isWaiting(GameData gameData, int index) {
        return gameData.userData.travel_data.destinations.get(index).next_found_time > System.currentTimeMillis();
    }

    /**
     * Empties the slot, id 0 meaning no explore, and sets the next find time to now plus the
     * configured minutes; e.g. 30 minutes adds 1,800,000 ms.
     */
    public static void startWaiting(GameData gameData, int index) {
        final TravelData.TravelDestinationData data = gameData.userData.travel_data.destinations.get(index);
        data.id = 0;
        data.required.clear();
        data.next_found_time = System.currentTimeMillis() + SettingHolder.INSTANCE.getSetting().explore_next_duration_min * 60000L;
        gameData.sessionData.isModifySaveData = true;
    }

    public static Explore getExplore(GameData gameData, int index) {
        final TravelData.TravelDestinationData data = gameData.userData.travel_data.destinations.get(index);
        return ExploreHolder.INSTANCE.findById(data.id);
    }

    /**
     * Returns only the items the warehouse cannot cover, mapped to the missing amount; e.g. 5
     * required with 2 in stock gives 3, and an empty map means every requirement is met.
     */
    public static IntIntMap getShortItems(GameData gameData, int index) {
        IntIntMap map = new IntIntMap(MAX_REQUIRED_ITEM_COUNT);
        for (Map.Entry<Integer, Integer> e : gameData.userData.travel_data.destinations.get(index).required.entrySet()) {
            final int itemId = e.getKey();
            final int have = WarehouseManager.getWarehouse(gameData, itemId);
            final int delta = have - e.getValue();
            if (delta < 0) {
                map.put(itemId, -delta);
            }
        }
        return map;
    }

    /**
     * The explore must be chosen before updateRequired, whose item filter reads the slot's explore
     * id; the save flag is set here because updateRequired does not set it.
     */
    public static void update(final GameData gameData, final int index) {
        updateExplore(gameData, index);
        updateEventState(gameData, index);
        gameData.sessionData.isModifySaveData = true;
        updateRequired(gameData, index);
    }

    /**
     * Prefers a random unlocked explore not shown in any slot, this one included; when none
     * remain, the slot keeps its current explore.
     */
    private static Explore updateExplore(GameData gameData, final int index) {
        Array<Explore> array = new Array<>(true, 32, Explore.class);
        for (Explore t : ExploreHolder.INSTANCE.findAll()) {
            if (t.unlocked_lv <= gameData.coreData.lv && !isShown(gameData, t)) {
                array.add(t);
            }
        }
        final TravelData.TravelDestinationData data = gameData.userData.travel_data.destinations.get(index);
        //新規で表示するものがない場合は既存のものを表示する
        Explore e = array.size > 0 ? array.random() : ExploreHolder.INSTANCE.findById(data.id);
        if (e == null) {
            // 空き枠の場合は他の枠と重複してもよいので解放済みのものから選ぶ
            for (Explore t : ExploreHolder.INSTANCE.findAll()) {
                if (t.unlocked_lv <= gameData.coreData.lv) {
                    array.add(t);
                }
            }
            // The array is still empty before this second pass, since reaching it requires the
            // first pass to have found nothing, so the draw covers only unlocked explores.
            e = array.random();
        }
        data.id = e.id;
        // Clearing next_found_time ends any waiting period for the slot.
        data.next_found_time = 0;
        return e;
    }

    /**
     * While a reward-up event runs, records a newly started event after clearing the old state,
     * and lets TravelEventLogic decide whether this slot becomes the event slot.
     */
    public static void updateEventState(GameData gameData, int index) {
        final long now = System.currentTimeMillis();
        if (!TravelEventLogic.hasTravelRewardUpEvent(gameData, now)) {
            // 開催中のイベントがない場合
            return;
        }

        TravelEventData event = TravelEventLogic.createEventData(gameData, now);
        if (TravelEventLogic.isEventChanged(gameData, event)) {
            //古いイベントがあれば削除する
            clearEventState(gameData);
            gameData.userData.travel_data.event_id = event.id;
        }

        if (TravelEventLogic.shouldUpdateEventIndex(gameData, now, event)) {
            gameData.userData.travel_data.event_index = index;
        }
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Only the event slot consumes the event: the index is cleared to -1 and the execution time
     * recorded; calls for other slots change nothing.
     */
    public static void updateEventExec(GameData gameData, int index) {
        if (index != gameData.userData.travel_data.event_index) {
            return;
        }
        gameData.userData.travel_data.event_index = -1;
        gameData.userData.travel_data.event_last_exec = System.currentTimeMillis();
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Resets to no event: empty id, -1 for no event slot and 0 for the execution time.
     */
    public static void clearEventState(GameData gameData) {
        gameData.userData.travel_data.event_id = "";
        gameData.userData.travel_data.event_index = -1;
        gameData.userData.travel_data.event_last_exec = 0;
        gameData.sessionData.isModifySaveData = true;
    }

    // キャンセル時の行き先と必要アイテムの更新
    public static void updateCanceled(final GameData gameData, final int index) {
        final Explore explore = updateExplore(gameData, index);
        updateCanceledEventState(gameData, index);
        gameData.sessionData.isModifySaveData = true;

        // 同じ種類のアイテムを優先する
        updateRequiredInner(gameData, index, new Predicate<Item>() {
            @Override
            public boolean evaluate(Item i) {
                if (i.unlocked_lv > gameData.coreData.lv) {
                    return false;
                }
                if (!isRequiredKind(explore, i)) {
                    return false;
                }
                return canProduce(gameData, i);
            }
        });

        final TravelData.TravelDestinationData data = gameData.userData.travel_data.destinations.get(index);
        if (data.required.size() > 0) {
            return;
        }

        updateRequiredInner(gameData, index, new Predicate<Item>() {
            @Override
            public boolean evaluate(Item i) {
                if (i.unlocked_lv > gameData.coreData.lv) {
                    return false;
                }
                return canProduce(gameData, i);
            }
        });
    }

    // キャンセル時
    private static void updateCanceledEventState(GameData gameData, int index) {
        // Same as updateEventState except that, when the event is unchanged but not showing per
        // TravelEventLogic, the event slot is reset to -1 before shouldUpdateEventIndex is
        // consulted.
        final long now = System.currentTimeMillis();
        if (!TravelEventLogic.hasTravelRewardUpEvent(gameData, now)) {
            // 開催中のイベントがない場合
            return;
        }

        TravelEventData event = TravelEventLogic.createEventData(gameData, now);
        if (TravelEventLogic.isEventChanged(gameData, event)) {
            //古いイベントがあれば削除する
            clearEventState(gameData);
            gameData.userData.travel_data.event_id = event.id;
        } else if (!TravelEventLogic.isShowingEvent(gameData, now)) {
            //周期の変わり目
            gameData.userData.travel_data.event_index = -1;
        }


        if (TravelEventLogic.shouldUpdateEventIndex(gameData, now, event)) {
            gameData.userData.travel_data.event_index = index;
        }
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Function id 1 passes without a level check; any other item needs its function at a level
     * above 0.
     */
    private static boolean canProduce(GameData gameData, Item item) {
        if (item.function_id == 1) {
            return true;
        }
        return UserDataManager.getFunctionLevel(gameData, item.function_id) > 0;
    }

    /**
     * Replaces the requirement with a fixed single item, id 201 with amount 1.
     */
    public static void rewriteForTutorial(GameData gameData, int index) {
        final TravelData.TravelDestinationData data = gameData.userData.travel_data.destinations.get(index);
        data.required.clear();
        data.required.put(201, 1);
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Filters by unlock level and the explore's required kinds, looking up the slot's explore on
     * each evaluation, and skips the production check that updateCanceled applies.
     */
    static void updateRequired(final GameData gameData, final int index) {
        updateRequiredInner(gameData, index, new Predicate<Item>() {
            @Override
            public boolean evaluate(Item i) {
                if (i.unlocked_lv > gameData.coreData.lv) {
                    return false;
                }
                final Explore explore = getExplore(gameData, index);
                return isRequiredKind(explore, i);
            }
        });
    }

    /**
     * Draws a target count from 1 to item_slot inclusive; a must item is put first and counts
     * toward it, then distinct random items passing condition fill the rest until the count is
     * reached or candidates run out. E.g. with item_slot 3, a draw of 2 and a must item, one more
     * random item is added.
     */
    private static void updateRequiredInner(final GameData gameData, final int index, Predicate<Item> condition) {
        final TravelData.TravelDestinationData data = gameData.userData.travel_data.destinations.get(index);
        data.required.clear();

        Explore explore = getExplore(gameData, index);
        int size = MathUtils.random(1, explore.item_slot);
        Item must = null;
        if (explore.must_item_id != 0) {
            must = ItemHolder.INSTANCE.findById(explore.must_item_id);
            data.required.put(must.id, calcRequiredAmount(gameData, must, size));
        }
        // Unordered, since entries are drawn at random; capacity covers every item.
        Array<Item> array = new Array<>(false, ItemHolder.INSTANCE.findAll().size, Item.class);
        for (Item i : ItemHolder.INSTANCE.findAll().select(condition)) {
            if (must != null && i.id == must.id) {
                continue;
            }
            array.add(i);
        }
        while (data.required.size() < size && array.size != 0) {
            Item i = array.random();
            array.removeValue(i, true);
            data.required.put(i.id, calcRequiredAmount(gameData, i, size));
        }
    }


    /**
     * Integer arithmetic scales a random level amount by the item ratio, doubles it, splits it
     * over size and divides by 100, then clamps to 1..50; e.g. 100 × 20 × 2 / 4 / 100 = 10, while
     * 300 × 50 × 2 / 2 / 100 = 150 clamps to 50.
     */
    private static int calcRequiredAmount(GameData gameData, Item i, int size) {
        Level level = LevelHolder.INSTANCE.findById(gameData.coreData.lv);
        return MathUtils.clamp(
                MathUtils.random(level.min_range, level.max_range) * i.item_ratio * 2 / size / 100,
                1, 50);
    }

    private static boolean isRequiredKind(Explore explore, Item i) {
        for (int kind : explore.required_item_kind) {
            if (i.item_type == kind) {
                return true;
            }
        }
        return false;
    }

    /**
     * Milliseconds until the next find, negative once that time has passed.
     */
    public static long getRestTime(GameData gameData, int index) {
        return gameData.userData.travel_data.destinations.get(index).next_found_time - System.currentTimeMillis();
    }

    /**
     * Copies the saved map into a new IntIntMap so callers receive ids and amounts without holding
     * the saved map.
     */
    public static IntIntMap getRequired(GameData gameData, int index) {
        final TravelData.TravelDestinationData data = gameData.userData.travel_data.destinations.get(index);
        IntIntMap map = new IntIntMap(MAX_REQUIRED_ITEM_COUNT);
        for (Map.Entry<Integer, Integer> e : data.required.entrySet()) {
            map.put(e.getKey(), e.getValue());
        }
        return map;
    }

    /**
     * Removing the entry makes getNotMeetCount report 0.
     */
    public static void resetNotMeetCount(GameData gameData, int characterId) {
        gameData.userData.travel_data.not_meet_counts.remove(characterId);
        gameData.sessionData.isModifySaveData = true;
    }

    // 出会える対象のキャラそれぞれの未遭遇回数を加算する
    public static void incrementNotMeetCount(GameData gameData) {
        for (Chara c : TravelLogic.extractMeetCharas(gameData)) {
            // A missing entry counts as 0, so the first increment stores 1.
            final Integer current = getNotMeetCount(gameData, c.id);
            final int counter = current + 1;
            gameData.userData.travel_data.not_meet_counts.put(c.id, counter);
        }
        gameData.sessionData.isModifySaveData = true;
    }

    public static int getNotMeetCount(GameData gameData, int characterId) {
        final Integer counter = gameData.userData.travel_data.not_meet_counts.get(characterId);
        if (counter == null) {
            return 0;
        }
        return counter;
    }

    /**
     * When no team is saved, returns ids 1, 2 and 3 without writing them to the save.
     */
    public static IntArray getTeamIds(GameData gameData) {
        final IntArray array = new IntArray(3);
        if (gameData.userData.travel_data.travel_team.isEmpty()) {
            array.add(1);
            array.add(2);
            array.add(3);
            return array;
        }

        for (Integer id : gameData.userData.travel_data.travel_team) {
            array.add(id);
        }
        return array;
    }

    /**
     * Replaces the saved team with teamIds in the same order.
     */
    public static void updateTeam(GameData gameData, IntArray teamIds) {
        gameData.userData.travel_data.travel_team.clear();
        for (int i = 0; i < teamIds.size; i++) {
            int charaId = teamIds.get(i);
            gameData.userData.travel_data.travel_team.add(charaId);
        }
        gameData.sessionData.isModifySaveData = true;
    }

    public static void incrementTravelCount(GameData gameData) {
        gameData.userData.travel_data.total_count++;
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * 0 when this explore has no entry yet.
     */
    static int getExploreMeetCount(GameData gameData, Explore explore) {
        final Integer counter = gameData.userData.travel_data.explore_meet_count.get(explore.id);
        if (counter == null) {
            return 0;
        }
        return counter;
    }

    public static void incrementExploreMeetCount(GameData gameData, Explore explore) {
        final int counter = getExploreMeetCount(gameData, explore) + 1;
        gameData.userData.travel_data.explore_meet_count.put(explore.id, counter);
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Stores a single letter target; a later call replaces it, and clearLetter sets -1.
     */
    public static void sendLetter(GameData gameData, int charaId) {
        gameData.userData.travel_data.letter_chara = charaId;
        gameData.sessionData.isModifySaveData = true;
    }

    public static void clearLetter(GameData gameData) {
        gameData.userData.travel_data.letter_chara = -1;
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * True when any slot has an explore and no shortage; empty slots with id 0 are skipped.
     */
    public static boolean canTravel(GameData gameData) {
        final int size = TravelDataManager.size(gameData);
        for (int i = 0; i < size; i++) {
            if (gameData.userData.travel_data.destinations.get(i).id != 0
                    && TravelDataManager.getShortItems(gameData, i).size == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Zeroes the last execution time, as clearEventState also does, but leaves the event id and
     * slot untouched.
     */
    public static void resetEventLastExecTime(GameData gameData) {
        gameData.userData.travel_data.event_last_exec = 0;
        gameData.sessionData.isModifySaveData = true;
    }

    private TravelDataManager() {
    }
}
