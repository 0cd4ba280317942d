/*
 * Applies a finished travel's reward to the player's data and answers follow-up questions about
 * event goals, milestones and character progress. The explore is captured at construction, before
 * receive advances the slot, so every charge and quest tag in receive uses the explore just
 * completed.
 */
package com.quatera.school.scene.travel.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.Award;
import com.quatera.school.entity.staticdata.AwardHolder;
import com.quatera.school.entity.staticdata.Explore;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.logic.EventManager;
import com.quatera.school.logic.QuestManager;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.logic.RankingEventManager.MilestoneType;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.logic.WarehouseManager;
import com.quatera.school.scene.travel.logic.TravelDataManager;
import com.quatera.school.scene.travel.logic.TravelEventLogic;
import com.quatera.school.scene.travel.logic.TravelReward;

public class TravelResultModel {
	private final GameData gameData;
	private final int index;
	public final TravelReward reward;
	public final Explore explore;

	public TravelResultModel(GameData gameData, int index, TravelReward reward, Array<TravelCharacterModel> team) {
		this.gameData = gameData;
		this.index = index;
		this.reward = reward;
		this.explore = TravelDataManager.getExplore(gameData, index);
	}

	/**
	 * receiveAll skips only the award progress step; every other grant is applied the same way.
	 */
	public void receive(boolean receiveAll) {
		long nowMills = System.currentTimeMillis();

		UserDataManager.addShell(gameData, reward.shell, new ApiCause(ApiCause.CauseType.EXPLORE, "explore_id=" + explore.id));
		RankingEventManager.addMilestoneProgress(gameData, nowMills, MilestoneType.SHELL, 0, reward.shell, new Runnable() {
			@Override
			public void run() {
			}
		});
		if (reward.xp > 0) {
			UserDataManager.addXp(gameData, reward.xp, new ApiCause(ApiCause.CauseType.EXPLORE, "explore_id=" + explore.id));
		}

		// The event manager gets only the reward's event points, while ranking and the event-point
		// milestone also get the restaurant bonus: 30 points plus a bonus of 10 sends 40 to those
		// two.
		EventManager.incrementEventProgress(gameData, reward.eventPoint);

		// イベント進行度とランキングの集計
		int point = reward.eventPoint;
		int bonusPoint = RankingEventManager.getRestaurantBonusPoint(gameData);
		point += bonusPoint;

		RankingEventManager.addRankingPoint(gameData, nowMills, point);
		RankingEventManager.addMilestoneProgress(gameData, nowMills, MilestoneType.EVENT_POINT, 0, point, new Runnable() {
			@Override
			public void run() {
			}
		});

		// 未遭遇カウントを加算し、出会ったキャラのみリセット
		TravelDataManager.incrementNotMeetCount(gameData);
		if (reward.meet != null) {
			// 好感度加算
			int amount = reward.progressAmount + reward.progressAmountEvent;
			CollectionManager.addCharaProgress(gameData, reward.meet.id, amount);
			TravelDataManager.resetNotMeetCount(gameData, reward.meet.id);
			TravelDataManager.incrementExploreMeetCount(gameData, explore);
			QuestManager.progressQuestType22(gameData, reward.meet.id);
		}

		// 拡張報酬またはルビー
		if (reward.expansion > 0) {
			// Expansion wins over rubies, so a reward carrying both never pays the rubies.
			WarehouseManager.addWarehouseWithoutDisplay(gameData, reward.expansion, 1);
		} else if (reward.ruby > 0) {
			UserDataManager.addRuby(gameData, reward.ruby, new ApiCause(ApiCause.CauseType.EXPLORE, "explore_id=" + explore.id));
		}

		// Removes this slot's required item counts from the warehouse; this runs before update
		// below changes the slot.
		for (IntIntMap.Entry entry : TravelDataManager.getRequired(gameData, index)) {
			WarehouseManager.addWarehouse(gameData, entry.key, -entry.value);
		}

		TravelDataManager.incrementTravelCount(gameData);
		RankingEventManager.addMilestoneProgress(gameData, nowMills, MilestoneType.TRAVEL, 0, 1, new Runnable() {
			@Override
			public void run() {
			}
		});

		if (!receiveAll) {
			// アワードの進行度を加算
			final Award group = AwardHolder.INSTANCE.findByType(3, 0);
			if (group != null) {
				CollectionManager.incrementAwardProgress(gameData, group.id);
			}
		}

		QuestManager.progressQuestType20(gameData, explore.id);

		// イベントの最終消化時刻を更新
		TravelDataManager.updateEventExec(gameData, index);
		TravelDataManager.update(gameData, index);
		// 手紙をリセット
		TravelDataManager.clearLetter(gameData);
	}

	/**
	 * True only while a reward-up event runs, this slot is the event slot, and the event manager
	 * says the reward's points reach the goal.
	 */
	public boolean isAchieveGoal() {
		long nowMills = System.currentTimeMillis();
		if (!TravelEventLogic.hasTravelRewardUpEvent(gameData, nowMills)) {
			return false;
		}
		if (gameData.userData.travel_data.event_index != index) {
			return false;
		}
		if (EventManager.canAchieveGoal(gameData, reward.eventPoint)) {
			return true;
		}
		return false;
	}

	public boolean isCompleteRankingEventMilestone() {
		long nowMills = System.currentTimeMillis();
		return RankingEventManager.isCompleteMilestone(gameData, nowMills);
	}

	/**
	 * False with no meeting; otherwise true when the met character's progress within its status
	 * reads zero, checked after receive has added progress.
	 */
	public boolean isCharaProgressComplete() {
		if (reward.meet == null) {
			return false;
		}
		return CollectionManager.getCharaProgressInStatus(gameData, reward.meet.id) == 0;
	}
}
