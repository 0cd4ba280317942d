/*
 * Tracks quest progress and completion in the user's save data against static quest definitions
 * from QuestHolder. The progressQuestTypeN methods are called when game events happen, pick the
 * quests of one type that match the event, and feed them to progress. progress applies only to
 * enabled quests and clamps the stored count to the quest's target. checkQuestClear then finds a
 * quest whose count has reached its target and reports it, and questClear grants the rewards and
 * marks the quest complete. Every change sets sessionData.isModifySaveData so that the save is
 * written.
 */
package com.quatera.school.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.staticdata.FunctionDeco;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.MapDataHolder;
import com.quatera.school.entity.staticdata.Quest;
import com.quatera.school.entity.staticdata.QuestHolder;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.framework.Logger;

import java.util.Comparator;
import java.util.Map;

public class QuestManager {
	/** QuestType=5向け */
	private static void patch5(GameData gameData) {
		// Catches up type 5 quests whose function already has a level above MIN. Each call adds 1,
		// capped at the target, so repeated patching can move a quest up to its target.
		for (Quest quest : findByQuestType(5)) {
			if (gameData.userData.questData.quest_complete.contains(quest.id)) continue;

			int functionLevel = UserDataManager.getFunctionLevel(gameData, quest.id_specified);
			if (functionLevel > MIN) {
				progress(gameData, quest.id, 1);
			}
		}
	}

	/** QuestType=14向け */
	private static void patch14(GameData gameData) {
		for (Quest quest : findByQuestType(14)) {
			if (gameData.userData.questData.quest_complete.contains(quest.id)) continue;

			// 拡張済みであれば、クエストを進める
			if (gameData.coreData.expansion.contains(quest.id_specified)) {
				progress(gameData, quest.id, 1);
			}
		}
	}

	public static void patch(GameData gameData) {
		patch5(gameData);
		patch14(gameData);
	}

	public static final int MIN = 0;

	public static void questClear(GameData gameData, int questId) {
		Quest quest = QuestHolder.INSTANCE.findById(questId);
		// An unknown id grants nothing and marks nothing complete.
		if (quest == null) return;

		UserDataManager.addShell(gameData, quest.reward_shell, new ApiCause(ApiCause.CauseType.QUEST_CLEAR, "quest_id=" + quest.id));
		// The shell reward also feeds the ranking event milestone, and the no-op Runnable is
		// passed because nothing needs to happen afterwards.
		RankingEventManager.addMilestoneProgress(gameData, System.currentTimeMillis(), RankingEventManager.MilestoneType.SHELL, MIN, quest.reward_shell, new Runnable() {
			@Override
			public void run() {
				//don't anything
			}
		});
		UserDataManager.addXp(gameData, quest.reward_xp, new ApiCause(ApiCause.CauseType.QUEST_CLEAR, "quest_id=" + quest.id));

		// The quest is marked complete only after the rewards are granted. From then on
		// isEnabledQuest rejects it, so further progress calls are ignored.
		gameData.userData.questData.quest_complete.add(questId);
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * @param listener 一度に何度か取得できるが、コールバックは1回だけ呼ばれる
	 */
	public static void checkQuestClear(GameData gameData, QuestListener listener) {
		for (Map.Entry<Integer, Integer> entry : gameData.userData.questData.quest_progress.entrySet()) {
			Integer key = entry.getKey();
			if (gameData.userData.questData.quest_complete.contains(key)) continue;

			Quest quest = QuestHolder.INSTANCE.findById(key);
			// An entry is assumed to have a quest definition, because the value is compared with
			// quest.value_specified without a null check.
			if (entry.getValue() >= quest.value_specified) {
				listener.questClear(key);
				// The loop stops at the first reached target, so the listener fires at most once
				// per call even when several quests are ready.
				break;
			}
		}
	}

	/**
	 * クエストの進捗を更新
	 * @return 進捗を更新したか
	 */
	static boolean progress(GameData gameData, int questId, int count) {
		Quest quest = QuestHolder.INSTANCE.findById(questId);

		// A completed or still-locked quest is left untouched, and false is returned.
		if (!isEnabledQuest(gameData, quest)) return false;

		Integer cur = gameData.userData.questData.quest_progress.get(questId);
		if (cur == null) cur = MIN;
		int countTotal = cur + count;
		// The total is clamped into [MIN, value_specified]. With cur 2, count 1 and target 3, the
		// total is 3. With cur 3 and count 1, it stays 3, yet true is still returned.
		if (countTotal > quest.value_specified) {
			// これ以上進捗は上がらない
			countTotal = quest.value_specified;
		}

		// 念のための下限
		if (countTotal < MIN) countTotal = MIN;

		Logger.debug("クエスト進捗 " + questId + "/count = " + countTotal);
		gameData.userData.questData.quest_progress.put(questId, countTotal);
		gameData.sessionData.isModifySaveData = true;
		return true;
	}

	public static void progressQuestType1(GameData gameData) {
		Array<Quest> quests = findByQuestType(1);
		if (quests.size >= 1) {
			progress(gameData, quests.first().id, 1);
		}
	}

	public static void progressQuestType2(GameData gameData) {
		Array<Quest> quests = findByQuestType(2);
		if (quests.size >= 1) {
			progress(gameData, quests.first().id, 1);
		}
	}

	public static void progressQuestType3(GameData gameData) {
		Array<Quest> quests = findByQuestType(3);
		if (quests.size >= 1) {
			progress(gameData, quests.first().id, 1);
		}
	}

	public static void progressQuestType4(GameData gameData) {
		Array<Quest> quests = findByQuestType(4);
		if (quests.size >= 1) {
			progress(gameData, quests.first().id, 1);
		}
	}

	public static void progressQuestType5(GameData gameData, int functionId) {
		for (Quest quest : findByQuestType(5)) {
			if (quest.id_specified == functionId) {
				progress(gameData, quest.id, 1);
			}
		}
	}

	public static void progressQuestType7(GameData gameData) {
		Array<Quest> quests = findByQuestType(7);
		if (quests.size >= 1) {
			progress(gameData, quests.first().id, 1);
		}
	}

	public static void progressQuestType8(GameData gameData) {
		for (Quest quest : findByQuestType(8)) {
			// progress returns true for any enabled quest, even one already at its target, so this
			// loop stops at the first enabled type 8 quest in holder order.
			boolean logicApply = progress(gameData, quest.id, 1);
			if (logicApply) break;
		}
	}

	public static void progressQuestType9(GameData gameData) {
		for (Quest quest : findByQuestType(9)) {
			boolean logicApply = progress(gameData, quest.id, 1);
			if (logicApply) break;
		}
	}

	public static void progressQuestType10(GameData gameData, int finalWorkId) {
		Array<Quest> quests = findByQuestType(10);
		// Sorting by orders makes the break land on the lowest-ordered enabled quest that matches
		// finalWorkId.
		quests.sort(new Comparator<Quest>() {
			@Override
			public int compare(Quest o1, Quest o2) {
				return o1.orders - o2.orders;
			}
		});

		for (Quest quest : quests) {
			if (quest.id_specified == finalWorkId) {
				boolean logicApply = progress(gameData, quest.id, 1);
				if (logicApply) break;
			}
		}
	}

	public static void progressQuestType12(GameData gameData, FunctionDeco deco) {
		for (Quest quest : findByQuestType(12)) {
			if (quest.id_specified == deco.id) {
				boolean logicApply = progress(gameData, quest.id, 1);
				if (logicApply) break;
			}
		}
	}

	public static void progressQuestType14(GameData gameData, int expansionId) {
		if (isTutorial(gameData)) return;

		for (Quest quest : findByQuestType(14)) {
			boolean isClear = gameData.userData.questData.quest_complete.contains(quest.id);
			if ((!isClear) && (quest.id_specified == expansionId)) {
				boolean logicApply = progress(gameData, quest.id, 1);
				if (logicApply) break;
			}
		}
	}

	public static void progressQuestType19(GameData gameData, Item item) {
		if (isTutorial(gameData)) return;

		for (Quest quest : findByQuestType(19)) {
			if (quest.id_specified == item.id){
				progress(gameData, quest.id, 1);
				break;
			}
		}
	}

	public static void progressQuestType20(GameData gameData, int categoryId) {
		if (isTutorial(gameData)) return;

		for (Quest quest : findByQuestType(20)) {
			// An id_specified of 0 matches every category. Otherwise only the given category
			// advances.
			if (quest.id_specified == 0 || quest.id_specified == categoryId) {
				progress(gameData, quest.id, 1);
			}
		}
	}

	public static void progressQuestType21(GameData gameData, TileData tile) {
		if (isTutorial(gameData)) return;

		IntIntMap ids = new IntIntMap();
		int tileCount = 0;
		// Counts the decorations already placed whose shop entry has a nonzero always_sell_flag,
		// both per id and in total. null cells in the tile grid are skipped.
		for (TileData[] data : gameData.tiles) {
			for (TileData tileData : data) { if(tileData == null) continue;
				if (tileData.deco != null) {
					Shop shop = ShopHolder.INSTANCE.findById(tileData.id);
					if (shop.always_sell_flag != 0) {
						ids.getAndIncrement(tileData.id, MIN, 1);
						tileCount++;
					}
				}
			}
		}

		// The tile just placed is added on top of the count without the flag check. For example, 2
		// matching placed decos plus this tile gives tileCount 3.
		ids.getAndIncrement(tile.id, MIN, 1);
		tileCount++;
		for (Quest quest : findByQuestType(21)) {
			// id_specified 0 tests the total, and any other value tests the count for that id.
			// Passing value_specified as count fills the quest, because progress clamps it at the
			// target.
			if (quest.id_specified == 0 && tileCount >= quest.value_specified) {
				progress(gameData, quest.id, quest.value_specified);
			} else if (ids.get(quest.id_specified, MIN) >= quest.value_specified) {
				progress(gameData, quest.id, quest.value_specified);
			}
		}
	}

	public static void progressQuestType22(GameData gameData, int buildingType) {
		if (isTutorial(gameData)) return;

		for (Quest quest : findByQuestType(22)) {
			if (quest.id_specified == buildingType){
				progress(gameData, quest.id, 1);
			}
		}
	}

	public static void progressQuestType24(GameData gameData, TileData tile) {
		if (isTutorial(gameData)) return;
		// Only placement on a map cell with placement_type 1 counts. The scan below applies the
		// same filter to the tiles already placed.
		if (MapDataHolder.INSTANCE.findByXY(tile.x, tile.y).placement_type != 1) return;

		IntIntMap ids = new IntIntMap();
		int tileCount = 0;
		for (TileData[] data : gameData.tiles) {
			for (TileData tileData : data) { if(tileData == null) continue;
				if (tileData.deco != null) {
					if (MapDataHolder.INSTANCE.findByXY(tileData.x, tileData.y).placement_type == 1) {
						Shop shop = ShopHolder.INSTANCE.findById(tileData.id);
						if (shop.always_sell_flag != 0) {
							ids.getAndIncrement(tileData.id, MIN, 1);
							tileCount++;
						}
					}
				}
			}
		}

		ids.getAndIncrement(tile.id, MIN, 1);
		tileCount++;
		for (Quest quest : findByQuestType(24)) {
			if (quest.id_specified == 0 && tileCount >= quest.value_specified) {
				progress(gameData, quest.id, quest.value_specified);
			} else if (ids.get(quest.id_specified, MIN) >= quest.value_specified) {
				progress(gameData, quest.id, quest.value_specified);
			}
		}
	}

	public static void progressQuestType25(GameData gameData, FunctionDeco deco) {
		if (isTutorial(gameData)) return;

		for (Quest quest : findByQuestType(25)) {
			if (quest.id_specified == deco.id){
				progress(gameData, quest.id, 1);
				break;
			}
		}
	}

	public static void progressQuestType26(GameData gameData) {
		if (isTutorial(gameData)) return;

		for (Quest quest : findByQuestType(26)) {
			boolean logicApply = progress(gameData, quest.id, 1);
			if (logicApply) break;
		}
	}

	public static void progressQuestType27(GameData gameData) {
		if (isTutorial(gameData)) return;

		for (Quest quest : findByQuestType(27)) {
			boolean logicApply = progress(gameData, quest.id, 1);
			if (logicApply) break;
		}
	}

	public static void progressQuestType28(GameData gameData, int funcDecoId) {
		for (Quest quest : findByQuestType(28)) {
			if (quest.id_specified == funcDecoId) {
				progress(gameData, quest.id, 1);
				break;
			}
		}
	}
	/**
	 * フォロー数に応じてクエストを進める。
	 */
	public static void progressQuestType29(GameData gameData) {
		if (isTutorial(gameData)) return;

		int diffCount = gameData.sessionData.followingCodeArray.size - 1; // 自分を含まない人数を算出

		for (Quest quest : findByQuestType(29)) {
			// For example, with 6 entries in followingCodeArray, diffCount is 5, and a quest with
			// a target of 5 or less is filled to its target.
			if(diffCount >= quest.value_specified){
				// 上限値以上になる場合は、上限値で代用
				progress(gameData, quest.id, quest.value_specified);
			}
		}
	}

	public static void progressQuestType30(GameData gameData) {
		if (isTutorial(gameData)) return;

		for (Quest quest : findByQuestType(30)) {
			progress(gameData, quest.id, 1);
		}
	}

	public static void progressQuestType31(GameData gameData) {
		if (isTutorial(gameData)) return;

		for (Quest quest : findByQuestType(31)) {
			progress(gameData, quest.id, 1);
		}
	}

	public static void progressQuestType32(GameData gameData, int funcDecoId) {
		if (isTutorial(gameData)) return;

		for (Quest quest : findByQuestType(32)) {
			if (quest.id_specified == funcDecoId) {
				progress(gameData, quest.id, 1);
			}
		}
	}

	public static void progressQuestType49(GameData gameData, int funcDecoId) {
		if (isTutorial(gameData)) return;

		for (Quest quest : findByQuestType(49)) {
			if (quest.id_specified == funcDecoId) {
				// The quest advances only once the character's status index reaches GOOD_FRIEND.
				// Type 50 below uses CLOSE_FRIEND in the same way.
				if (CollectionManager.getCharaStatusId(gameData, funcDecoId) >= CollectionManager.CharaStatus.GOOD_FRIEND.index) {
					progress(gameData, quest.id, 1);
				}
			}
		}
	}

	public static void progressQuestType50(GameData gameData, int funcDecoId) {
		if (isTutorial(gameData)) return;
	
		for (Quest quest : findByQuestType(50)) {
			if (quest.id_specified == funcDecoId) {
				if (CollectionManager.getCharaStatusId(gameData, funcDecoId) >= CollectionManager.CharaStatus.CLOSE_FRIEND.index) {
					progress(gameData, quest.id, 1);
				}
			}
		}
	}


	public static Array<Quest> enableAllQuest(GameData gameData) {
		Array<Quest> all = QuestHolder.INSTANCE.findAll();
		// Quests are listed by ascending orders, and completed or locked ones are filtered out by
		// isEnabledQuest.
		all.sort(new Comparator<Quest>() {
			@Override
			public int compare(Quest left, Quest right) {
				return left.orders - right.orders;
			}
		});

		Array<Quest> result = new Array<Quest>();
		for (Quest quest : all) {
			if (isEnabledQuest(gameData, quest)) result.add(quest);
		}

		return result;
	}

	/**
	 * そのときに行える有効なクエストを返す<br>
	 * 既に終了済みのクエストは返さない
	 */
	public static Array<Quest> enableQuest(GameData gameData) {
		Array<Quest> all = QuestHolder.INSTANCE.findAll();
		all.sort(new Comparator<Quest>() {
			@Override
			public int compare(Quest left, Quest right) {
				return left.orders - right.orders;
			}
		});

		Array<Quest> result = new Array<Quest>();
		for (Quest quest : all) {
			if (isEnabledQuest(gameData, quest)) result.add(quest);
		}

		return result;
	}

	/**
	 * 有効なクエストか判定する
	 */
	private static boolean isEnabledQuest(GameData gameData, Quest quest) {
		if (gameData.userData.questData.quest_complete.contains(quest.id)) return false;

		// A quest with a level requirement unlocks through either the level or completion of its
		// prerequisite quest, when the prerequisite id is positive. Without a level requirement,
		// only completion of unlocked_quest_id unlocks it.
		if (quest.unlocked_lv > 0) {
			// 0じゃないときはレベル優先
			if (gameData.coreData.lv >= quest.unlocked_lv) return true;
			if (quest.unlocked_quest_id > 0 && gameData.userData.questData.quest_complete.contains(quest.unlocked_quest_id)) return true;
		} else {
			// レベル指定無しならクエストを優先
			if (gameData.userData.questData.quest_complete.contains(quest.unlocked_quest_id)) return true;
		}
		return false;
	}

	/**
	 * クエストタイプからQuest一覧を取得
	 */
	public static Array<Quest> findByQuestType(int questType) {
		Array<Quest> result = new Array<Quest>();
		// The scan is linear over all quests and builds a new array on each call, keeping holder
		// order.
		for (Quest quest : QuestHolder.INSTANCE.findAll()) {
			if (quest.quest_type == questType) {
				result.add(quest);
			}
		}
		return result;
	}

	/**
	 * クエストタイプ、指定のIDからQuest一覧を取得
	 */
	public static Array<Quest> findByQuestTypeAndIdSpecified(int questType, int idSpecified) {
		Array<Quest> result = new Array<Quest>();
		for (Quest quest : findByQuestType(questType)) {
			if (quest.id_specified == idSpecified) {
				result.add(quest);
			}
		}
		return result;
	}
	/**
	 * クエストIDからクエストの開放を取得
	 * @return 次のクエスト一覧
	 */
	public static Array<Quest> unlockedByQuestId(GameData gameData, int questId) {
		Array<Quest> unlocks = new Array<Quest>();
		// The quests that name questId as their prerequisite are collected, and the ones not yet
		// enabled or already completed are then dropped.
		for (Quest quest : QuestHolder.INSTANCE.findAll()) {
			if (quest.unlocked_quest_id == questId) {
				unlocks.add(quest);
			}
		}

		Array<Quest> enables = new Array<Quest>();
		for (Quest unlock : unlocks) {
			if (isEnabledQuest(gameData, unlock)) {
				enables.add(unlock);
			}
		}
		return enables;
	}

	public static boolean isTutorial(GameData gameData) {
		// Both ends are exclusive: progress 0 and any value of 100 or more are outside the
		// tutorial. Many progress methods return early while this is true.
		return gameData.coreData.tutorial_progress > 0 && gameData.coreData.tutorial_progress < 100;
	}

	/** NewクエストのIDを指定して、NewQuestマークが付いているかを判定 */
	public static boolean isNewQuest(GameData gameData, int questId) {
		return gameData.userData.questData.newQuest.contains(questId);
	}

	/**
	 * newQuestマークを設定する
	 */
	public static void addNewQuest(GameData gameData, int questId) {
		// Records the quest id in the newQuest collection, and clearNewQuest below empties it.
		// Both flag the save as modified.
		gameData.userData.questData.newQuest.add(questId);
		gameData.sessionData.isModifySaveData = true;
	}

	/** newQuestを解除する */
	public static void clearNewQuest(GameData gameData) {
		gameData.userData.questData.newQuest.clear();
		gameData.sessionData.isModifySaveData = true;
	}

	public interface QuestListener {
		/**
		 * @param questId クリアタイミングのクエストID
		 */
		void questClear(int questId);
	}
}
