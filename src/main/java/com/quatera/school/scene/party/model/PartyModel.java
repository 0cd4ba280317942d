/*
 * Captures the pre-party state once from GameData when the model is built. It records the room,
 * the requested items, whether a ranking event is running now, and the rewards stored in
 * party_data, with ranking-event points derived from the crown, the xp and that flag. The heart
 * reward is filled in later, when a character is chosen. The remaining time and the missing items
 * are recomputed from live game data on each call.
 */
package com.quatera.school.scene.party.model;

import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.school.entity.GameData;
import com.quatera.school.logic.DatetimeUtils;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.scene.party.PartyManager;

public class PartyModel {
	private final GameData gameData;
	/**
	 * パーティ開催前の画面 状態.
	 */
	public final PartyOpenInfo openInfo;

	public PartyModel(GameData gameData) {
		this.gameData = gameData;
		this.openInfo = createPartyOpenInfo();
	}

	private PartyOpenInfo createPartyOpenInfo() {
		final PartyOpenInfo partyOpenInfo = new PartyOpenInfo();
		partyOpenInfo.roomId = gameData.userData.party_data.room_id;
		partyOpenInfo.requestItem = PartyManager.reqItemToIntIntMap(gameData);
		// The flag is evaluated once, at construction time, and does not change if the event
		// starts or ends while the model lives.
		partyOpenInfo.isRankingEventOpening = RankingEventManager.isRankingEvent(gameData, System.currentTimeMillis());
		partyOpenInfo.reward.xp = gameData.userData.party_data.rewardXp;
		partyOpenInfo.reward.crown = gameData.userData.party_data.rewardCrown;
		partyOpenInfo.reward.roomDeco = gameData.userData.party_data.unlock_room_deco_id;
		partyOpenInfo.reward.roomDecoCount = gameData.userData.party_data.unlock_room_deco_count;
		// This depends on crown and xp having been assigned just above.
		partyOpenInfo.reward.rankingEventPoint = PartyManager.calcRankingEventPoint(partyOpenInfo.reward.crown, partyOpenInfo.reward.xp, partyOpenInfo.isRankingEventOpening);
		return partyOpenInfo;
	}

	public void setSelectCharaIdAndRewardHeart(int charaId) {
		openInfo.charaId = charaId;
		// During the party tutorial the heart reward is fixed at 100; otherwise it depends on both
		// the room and the chosen character.
		if (PartyManager.isPartyTutorial(gameData)) {
			openInfo.reward.heart = 100;
		} else {
			openInfo.reward.heart = PartyManager.getRewardHeart(gameData.userData.party_data.room_id, charaId);
		}
	}

	/**
	 * @return 残り時間文字列.
	 */
	public String getRestTime() {
		final long targetTime = PartyManager.getLeftUntilEndTime(gameData);
		return DatetimeUtils.toTimeFormat(targetTime);
	}

	/**
	 * @return 不足しているアイテム
	 */
	public IntIntMap getShortItems() {
		// The check runs against the requested items captured at construction.
		return PartyManager.getShortItems(gameData, openInfo.requestItem);
	}

}
