/*
 * Tracks progress and completion of room quests. The three progressQuestType20x methods read the
 * room's current state and pass a count to progress. progress stores it in
 * room_quest_data.quest_progress only for unlocked, uncleared quests whose count changed.
 * checkClear scans the stored counts for one room and reports, through the listener, each quest
 * that has reached value_specified. clearQuest moves a quest into quest_complete. Unlocking checks
 * the status of the quest's own character and of the characters in the previous quest set, and any
 * write sets sessionData.isModifySaveData.
 */
package com.quatera.school.logic;

import com.badlogic.gdx.utils.Array;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.HomeTileData;
import com.quatera.school.entity.staticdata.RoomQuest;
import com.quatera.school.entity.staticdata.RoomQuestHolder;
import com.quatera.school.entity.staticdata.StoryScriptHolder;

import java.util.Map;

/**
 * 部屋クエスト全般のロジック
 */
public class RoomQuestManager {
    /**
     * All members are static, so the constructor only stops instantiation.
     */
    private RoomQuestManager() {
    }

    /**
     * クエストの達成、クリアの判定
     *
     * @param gameData {@link GameData}
     * @param roomQuest {@link RoomQuest}
     * @return true:達成 false:未達成
     */
    public static boolean isCleared(GameData gameData, RoomQuest roomQuest) {
        // Completion is only membership of the quest id in quest_complete; the stored progress
        // count plays no part here.
        return gameData.homeData.room_quest_data.quest_complete.contains(roomQuest.id);
    }

    /**
     * クエストタイプ201 指定のコウドウ 達成数更新
     *
     * @param gameData {@link GameData}
     * @param roomId 部屋のID
     * @param id_specified 指定コウドウのID
     */
    public static void progressQuestType201(GameData gameData, int roomId, int id_specified) {
        final HomeTileData[][] deco = gameData.homeData.rooms.get(roomId).deco;
        // Counts every tile in the room's deco grid whose placed item has a home id equal to
        // id_specified; for example, three tiles holding id 5 give number = 3.
        int number = 0;
        for (HomeTileData[] d : deco) {
            for (HomeTileData h : d) {
                // Empty cells, and cells whose deco or deco.home is null, are skipped rather than
                // dereferenced.
                if (h == null || h.deco == null || h.deco.home == null) {
                    continue;
                }
                if (h.deco.home.id == id_specified) {
                    number++;
                }
            }
        }

        // Only unlocked quests are considered; each is then matched on room, specified id and type
        // 201.
        final Array<RoomQuest> questSets = enableAllQuest(gameData);
        for (RoomQuest roomQuest : questSets) {
            if (roomQuest.room_id == roomId) {
                if (roomQuest.id_specified == id_specified && roomQuest.quest_type == 201) {
                    // The stored value is the absolute count now in the room, not an increment, so
                    // removing an item lowers the saved progress.
                    int current = number;
                    progress(gameData, roomQuest, current);
                }
            }
        }
    }

    /**
     * クエストタイプ202 指定のフロア 達成数更新
     *
     * @param gameData {@link GameData}
     * @param roomId 部屋のID
     */
    public static void progressQuestType202(GameData gameData, int roomId) {
        // Floor quests get progress 1 when the room's current floor id equals the quest's
        // id_specified; this method never writes 0 when the floor differs.
        final int id_specified = gameData.homeData.rooms.get(roomId).floorId;
        final Array<RoomQuest> questSets = enableAllQuest(gameData);
        for (RoomQuest roomQuest : questSets) {
            if (roomQuest.room_id == roomId) {
                if (roomQuest.id_specified == id_specified && roomQuest.quest_type == 202) {
                    progress(gameData, roomQuest, 1);
                }
            }
        }
    }

    /**
     * クエストタイプ203 指定の壁紙 達成数更新
     *
     * @param gameData {@link GameData}
     * @param roomId 部屋のID
     */
    public static void progressQuestType203(GameData gameData, int roomId) {
        // Wallpaper quests follow the same rule as floors, matching on the room's wallpaperId.
        final int id_specified = gameData.homeData.rooms.get(roomId).wallpaperId;
        final Array<RoomQuest> questSets = enableAllQuest(gameData);
        for (RoomQuest roomQuest : questSets) {
            if (roomQuest.room_id == roomId) {
                if (roomQuest.id_specified == id_specified && roomQuest.quest_type == 203) {
                    progress(gameData, roomQuest, 1);
                }
            }
        }
    }

    /**
     * クエスト進捗を保存する
     *
     * @param gameData {@link GameData}
     * @param roomQuest クエストデータ
     * @param current 現在の達成数
     */
    private static void progress(GameData gameData, RoomQuest roomQuest, int current) {
        // Locked quests are ignored, and a cleared quest keeps its progress frozen.
        if (!isEnabled(gameData, roomQuest)) {
            return;
        }
        if (gameData.homeData.room_quest_data.quest_complete.contains(roomQuest.id)) {
            return;
        }

        final Integer pastProgress = gameData.homeData.room_quest_data.quest_progress.get(roomQuest.id);
        // The null check must come first because comparing against the int current unboxes
        // pastProgress; an unchanged value returns early so the save flag is not set for nothing.
        if (pastProgress != null && pastProgress == current) {
            return;
        }
        gameData.homeData.room_quest_data.quest_progress.put(roomQuest.id, current);
        // Marks the save data dirty after each real change.
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * クエストの解放判定
     *
     * @param gameData {@link GameData}
     * @param roomQuest {@link RoomQuest}
     * @return true: 解放状態 false: 未解放
     */
    public static boolean isEnabled(GameData gameData, RoomQuest roomQuest) {
        // プレイヤーがクエストに記載のキャラとのパートナーになっていない場合、非解放状態にする
        if (CollectionManager.getCharaStatusId(gameData, roomQuest.required_character_id) != 2) {
            // Only status 2 passes; any other value, including 3 or higher, keeps the quest
            // locked.
            return false;
        }

        //前のクエストが全て達成状態にない場合、クエストを解放しない
        final int room_id = roomQuest.room_id;
        // The prerequisite set is the one numbered one below this quest's quest_set_id in the same
        // room.
        final int previous_set_id = roomQuest.quest_set_id - 1;
        final Array<RoomQuest> questSets = RoomQuestHolder.INSTANCE.findByRoomIdAndQuestSetId(room_id, previous_set_id);
        for (RoomQuest quest : questSets) {
            // Every quest in the previous set needs its character at status 3 or higher; one lower
            // status locks this quest.
            if (CollectionManager.getCharaStatusId(gameData, quest.required_character_id) >= 3) {
                continue;
            }
            return false;
        }

        //すでにクリアしているクエストは解放しない
        return !isCleared(gameData, roomQuest);
    }

    /**
     * クエストクリア時の処理
     *
     * @param gameData {@link GameData}
     * @param roomQuest {@link RoomQuest}
     */
    public static void clearQuest(GameData gameData, RoomQuest roomQuest) {
        // 関連するキャラクターの好感度を上げる.
        CollectionManager.addCharaProgress(gameData, roomQuest.required_character_id, roomQuest.reward_heart);
        //クリア状態に変更
        gameData.homeData.room_quest_data.quest_complete.add(roomQuest.id);
        // There is no check for an earlier clear, so each call passes reward_heart to
        // addCharaProgress again and adds the id again.
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * クエストクリア判定
     *
     * @param gameData {@link GameData}
     * @param room_id 部屋のID
     * @param listener 結果を受け取るリスナー
     */
    public static void checkClear(GameData gameData, int room_id, RoomQuestListener listener) {
        // All stored progress entries are walked, including those of other rooms, which the
        // room_id check then skips.
        for (Map.Entry<Integer, Integer> entry : gameData.homeData.room_quest_data.quest_progress.entrySet()) {
            final Integer num = entry.getKey();
            final Integer current = entry.getValue();
            final RoomQuest roomQuest = RoomQuestHolder.INSTANCE.findById(num);
            if (room_id != roomQuest.room_id) {
                continue;
            }
            if (isCleared(gameData, roomQuest)) {
                continue;
            }
            // The threshold is inclusive; with value_specified 3 and a stored 3 the quest is
            // reported. Nothing is changed here, so a quest is reported again on each call until
            // it is cleared.
            if (current >= roomQuest.value_specified) {
                listener.questClear(num);
            }
        }
    }

    /**
     * 解放されている全てのクエストを返す
     *
     * @param gameData {@link GameData}
     * @return 解放されている全てのクエスト
     */
    public static Array<RoomQuest> enableAllQuest(GameData gameData) {
        // Returns the unlocked quests in the order findAll gives them.
        final Array<RoomQuest> ret = new Array<>();
        final Array<RoomQuest> allRoomQuest = RoomQuestHolder.INSTANCE.findAll();
        for (RoomQuest q : allRoomQuest) {
            if (isEnabled(gameData, q)) {
                ret.add(q);
            }
        }
        return ret;
    }

    /**
     * 解放されている現在の部屋のクエストのみを返す
     *
     * @param gameData {@link GameData}
     * @param currentRoomId 部屋のID
     * @return 解放されている現在の部屋のクエスト
     */
    public static Array<RoomQuest> enableCurrentRoomQuest(GameData gameData, int currentRoomId) {
        final Array<RoomQuest> ret = new Array<>();
        final Array<RoomQuest> allRoomQuest = RoomQuestHolder.INSTANCE.findAll();
        for (RoomQuest rq : allRoomQuest) {
            // isEnabled runs before the room filter, so every quest is evaluated even when the
            // room does not match.
            if (isEnabled(gameData, rq) && rq.room_id == currentRoomId) {
                ret.add(rq);
            }
        }
        return ret;
    }

    /**
     * クエストセットの挙動："ステージ解放へ"ボタンを表示するかどうか判定する
     *
     * @param gameData {@link GameData}
     * @param character_id キャラのID
     * @return true: 表示する false: 表示しない
     */
    public static boolean shouldEnableQuestSetByCharaId(GameData gameData, int character_id) {
        final Array<RoomQuest> roomQuestsByCharaId = RoomQuestHolder.INSTANCE.findByCharaId(character_id);
        boolean enabled = true;
        // A character with no quests gives false. Otherwise the result is true only if every one
        // of that character's quests is unlocked.
        if (roomQuestsByCharaId.size < 1) {
            enabled = false;
        }

        for (RoomQuest roomQuest : roomQuestsByCharaId) {
            if (!isEnabled(gameData, roomQuest)) {
                enabled = false;
            }
        }
        return enabled;
    }

    /**
     * クエストセットを取得する
     *
     * @param gameData {@link GameData}
     * @param character_id キャラのID
     * @return クエストセット
     */
    public static Array<RoomQuest> getQuestSetByCharaId(GameData gameData, int character_id) {
        // Returns the unlocked subset of the character's quests, in holder order.
        final Array<RoomQuest> ret = new Array<>();
        final Array<RoomQuest> roomQuestsByCharaId = RoomQuestHolder.INSTANCE.findByCharaId(character_id);
        for (RoomQuest roomQuest : roomQuestsByCharaId) {
            if (isEnabled(gameData, roomQuest)) {
                ret.add(roomQuest);
            }
        }
        return ret;
    }

    /**
     * "ステージ解放へ"ボタンを表示するかどうかを判定する
     *
     * @param gameData {@link GameData}
     * @param questSetId クエストのID
     * @return true: 表示する false: 表示しない
     */
    public static boolean shouldEnableQuestSetByQuestId(GameData gameData, int questSetId) {
        // The argument is looked up as a single quest id, and that quest's set number is then
        // used.
        final RoomQuest roomQuest = RoomQuestHolder.INSTANCE.findById(questSetId);
        // The quest's own character must be at status 3 or higher.
        if (CollectionManager.getCharaStatusId(gameData, roomQuest.required_character_id) < 3) {
            return false;
        }
        final int current_room_id = roomQuest.room_id;
        final int next_quest_set_id = roomQuest.quest_set_id + 1;

        final Array<RoomQuest> nextRoomQuests = RoomQuestHolder.INSTANCE.findByRoomIdAndQuestSetId(current_room_id, next_quest_set_id);
        boolean enable = true;
        for (RoomQuest nrq : nextRoomQuests) {
            // Every character in the next set must be at status 2 or higher. An empty next set
            // leaves enable true.
            if (CollectionManager.getCharaStatusId(gameData, nrq.required_character_id) < 2) {
                enable = false;
            }
        }

        return enable;
    }

    /**
     * チュートリアルの完了判定
     *
     * @param gameData {@link GameData}
     * @param roomQuest クエストデータ
     * @return true: 完了 false: 未完了
     */
    public static boolean completeTutorial(GameData gameData, RoomQuest roomQuest) {
        // The story id is the character id plus 100; for example, character 7 checks story 107.
        int story_id = roomQuest.required_character_id + 100;
        boolean completed = true;
        // If no script exists for that story, the tutorial counts as complete.
        if (StoryScriptHolder.INSTANCE.findByStoryId(story_id).size > 0) {
            // Story progress must be at least 100 to count as complete.
            if (100 > UserDataManager.getStoryProgress(gameData, story_id)) {
                completed = false;
            }
        }
        return completed;
    }

    /**
     * リスナー
     */
    public interface RoomQuestListener {
        /**
         * Receives the quest id taken from the progress map key.
         */
        void questClear(int quest_id);
    }
}
