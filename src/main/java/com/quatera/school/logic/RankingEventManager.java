/*
 * Holds the client logic for a timed ranking event. It turns the server's event response in
 * session data into display models and works out the event phase from the current time. It also
 * tracks the saved point total and the chain of milestones, grants milestone rewards, and computes
 * bonus points from favorite characters and placed decorations. Most mutators and bonus checks
 * consult getEventStatus first, so they act only in the matching phase. fetchRankingEvent must
 * have filled sessionData.rankingEvent before the milestone and info helpers run, since they read
 * it directly.
 */
package com.quatera.school.logic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.OrderedSet;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.ranking.RankingBorderRankers;
import com.quatera.school.api.ranking.RankingEvent;
import com.quatera.school.api.ranking.RankingRankers;
import com.quatera.school.api.ranking.RankingReceive;
import com.quatera.school.api.ranking.RankingUserProgress;
import com.quatera.school.api.ranking.RankingUserResult;
import com.quatera.school.api.ranking.model.BorderRanker;
import com.quatera.school.api.ranking.model.Milestone;
import com.quatera.school.api.ranking.model.Ranker;
import com.quatera.school.api.ranking.model.RankingBonus;
import com.quatera.school.api.ranking.model.RankingBonusDeco;
import com.quatera.school.api.ranking.model.RankingBorderRankersReq;
import com.quatera.school.api.ranking.model.RankingBorderRankersRes;
import com.quatera.school.api.ranking.model.RankingEventReq;
import com.quatera.school.api.ranking.model.RankingEventRes;
import com.quatera.school.api.ranking.model.RankingRankersReq;
import com.quatera.school.api.ranking.model.RankingRankersRes;
import com.quatera.school.api.ranking.model.RankingReceiveReq;
import com.quatera.school.api.ranking.model.RankingReceiveRes;
import com.quatera.school.api.ranking.model.RankingReward;
import com.quatera.school.api.ranking.model.RankingUserRankReq;
import com.quatera.school.api.ranking.model.RankingUserRankRes;
import com.quatera.school.api.ranking.model.RankingUserResultRes;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.HomeRoomData;
import com.quatera.school.entity.HomeTileData;
import com.quatera.school.entity.InfoData;
import com.quatera.school.entity.RankingEventData;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.FunctionDecoHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.RoomShop;
import com.quatera.school.entity.staticdata.RoomShopHolder;
import com.quatera.school.entity.staticdata.SettingHolder;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.farm.IconLayer;

import java.text.MessageFormat;

public class RankingEventManager {
	/**
	 * Milestone kinds; getAllMilestone maps server milestoneType 5, 3 and 2 to FUNC_XP, SHELL and
	 * TRAVEL, and any other value to EVENT_POINT.
	 */
	public enum MilestoneType {
		EVENT_POINT,
		TRAVEL,
		SHELL,
		FUNC_XP
	}

	/**
	 * Reward kinds shared by rank rewards and milestone rewards; clearMilestone switches on these
	 * to decide which store receives a reward.
	 */
	public enum RewardType {
		SHELL,
		RUBY,
		XP,
		ITEM,
		DECO,
		ROOM_DECO,
		SEARCH_CHARA
	}

	// ダブルボーナスのマイルストーンで入手できるデコのボーナス点
	static final int NORMAL_DECO_BONUS = 5;
	/**
	 * Chosen by rarity in getFarmDecoBonusPoint and getRoomDecoBonusPoint: rarity 2 gives the rare
	 * value, 3 the super rare value, and any other rarity the normal one.
	 */
	static final int RARE_DECO_BONUS = 10;
	static final int SUPER_RARE_DECO_BONUS = 20;

	// ダブルボーナスのパーティーでのボーナス点
	static final int BEST_CHARA_PARTY_BONUS = 3;
	static final int GOOD_CHARA_PARTY_BONUS = 1;

	// ダブルボーナスのレストランでのボーナス点
	static final int BEST_CHARA_RESTAURANT_BONUS = 1;

	// ダブルボーナスのマイルストーンでのボーナス率
	static final int BEST_CHARA_MILESTONE_BONUS_RATIO = 200;
	/**
	 * Ratios are per mille added to 1000 in getMilestoneRankingPoint, so 200 scales milestone
	 * points by 1.2 and 100 by 1.1.
	 */
	static final int GOOD_CHARA_MILESTONE_BONUS_RATIO = 100;

	/**
	 * Snapshot of the current event, built fresh from session data on each getRankEventInfo call;
	 * times are kept in milliseconds so they compare directly with System.currentTimeMillis
	 * values.
	 */
	@SuppressWarnings("unused")
	public static class RankingEventInfo {
		public String id; //eventID
		public long announce;
		public long start;
		public long end;
		public long resultStart;
		public long resultEnd;
		public RankReward[] rankRewards; // ランキング報酬情報
		public int rank; // ユーザーの順位
		/**
		 * A bonus decoration by id, with its placement kind: FARM_TYPE for the garden grid or
		 * ROOM_TYPE for home rooms.
		 */
		public static class RankBonusDeco {
			public static final int FARM_TYPE = 1;  // 庭デコ
			public static final int ROOM_TYPE = 2;  // ルームデコ
			public int id;
			public int type;

			public RankBonusDeco(int id, int type) {
				this.id = id;
				this.type = type;
			}
		}

		/**
		 * After construction goodCharaIds and decos are never null, because missing server arrays
		 * become empty ones.
		 */
		public static class RankBonus {
			public int bestCharaId;  // ベストキャラ
			public int[] goodCharaIds;  // ベターキャラ
			public RankBonusDeco[] decos;
		}

		/**
		 * One inclusive range of ranks and the rewards given to players whose rank falls inside
		 * it.
		 */
		public static class RankReward {
			/**
			 * rewardSubType holds the parsed present code, or 0 when that code is not numeric.
			 */
			public static class RewardDetail {
				public RewardType rewardType;
				public int rewardSubType;
				public int rewardCount;
				public RewardDetail(final RewardType rewardType, final int rewardSubType, final int rewardCount) {
					this.rewardType = rewardType;
					this.rewardSubType = rewardSubType;
					this.rewardCount = rewardCount;
				}
			}
			/**
			 * rank[0] is the first rank of the range and rank[1] the last, both inclusive.
			 */
			public final int[] rank = new int[2];
			public RewardDetail[] rewards;

			public RankReward(final int rankFrom, final int rankTo, final RewardDetail[] rewards) {
				this.rank[0] = rankFrom;
				this.rank[1] = rankTo;
				this.rewards = rewards;
			}
		}

		/**
		 * Set only when the session event id is non-empty.
		 */
		public RankBonus rankBonus; //ダブルボーナスキャラ

		/**
		 * When the session event id is null or empty, every field keeps its default (null arrays,
		 * zero times), which getEventStatus reads as no event.
		 */
		public RankingEventInfo(GameData data) {
			RankingEventRes event = data.sessionData.rankingEvent;
			this.id = event.id;
			if (this.id == null || this.id.isEmpty()) {
				// 何もしない
			} else {
				// Server dates are in seconds; casting to long before multiplying keeps second
				// counts near the int limit from overflowing when they are turned into
				// milliseconds.
				this.announce = ((long) event.announceDate) * 1000L;
				this.start = ((long) event.startDate) * 1000L;
				this.end = ((long) event.endDate) * 1000L;
				this.resultStart = ((long) event.resultStartDate) * 1000L;
				this.resultEnd = ((long) event.resultEndDate) * 1000L;

				Array<RankReward> rankRewards = new Array<>(RankReward.class);
				Array<RankReward.RewardDetail> currentRewards = new Array<>(RankReward.RewardDetail.class);

				// Rewards are grouped by border, so entries that share a border must be adjacent;
				// for example, borders 1,1,10,10,100 give the ranges 1-1, 2-10 and 11-100.
				RankingReward curretReward = event.rankingRewards[0];
				int curretRankFrom = 1;
				for (RankingReward reward : event.rankingRewards) {
					// On a new border, the current group is closed as the range ending at its
					// border and the next range starts one past it; the from value must be updated
					// before curretReward is replaced, or the next range would start at the wrong
					// rank.
					if (curretReward.border != reward.border) {
						RankReward rankReward = new RankReward(curretRankFrom, curretReward.border, currentRewards.toArray());
						rankRewards.add(rankReward);

						currentRewards.clear();

						curretRankFrom = curretReward.border + 1;
						curretReward = reward;
					}
					// Present types not listed here are skipped and appear in no range, but the
					// border change above has already been registered before the skip.
					RewardType rewardType = null;
					switch (reward.presentType) {
						case 2: rewardType = RewardType.XP; break;
						case 3: rewardType = RewardType.SHELL; break;
						case 4: rewardType = RewardType.RUBY; break;
						case 5:
						case 7:
						case 8: rewardType = RewardType.ITEM; break;
						case 6: rewardType = RewardType.DECO; break;
						case 12: rewardType = RewardType.ITEM; break;
						case 15: rewardType = RewardType.ROOM_DECO; break;
						case 16: rewardType = RewardType.SEARCH_CHARA; break;
					}
					if (rewardType == null) {
						continue;
					}

					int rewardSubType = 0;
					// A presentCode that does not parse as a number leaves the subtype at 0.
					try {
						rewardSubType = Integer.parseInt(reward.presentCode);
					} catch (NumberFormatException e) {
						/* no action */
					}
					int rewardCount = reward.value;

					currentRewards.add(new RankReward.RewardDetail(rewardType, rewardSubType, rewardCount));
				}
				// The final group is emitted only when it holds at least one mapped reward,
				// whereas earlier groups are emitted at each border change.
				if (currentRewards.size > 0) {
					RankReward rankReward = new RankReward(curretRankFrom, curretReward.border, currentRewards.toArray());
					rankRewards.add(rankReward);
				}
				this.rankRewards = rankRewards.toArray();

				// 取得したボーナスキャラを保存
				this.rankBonus = new RankBonus();
				this.rankBonus.bestCharaId = event.rankingBonus.bestCharaId;
				if (event.rankingBonus.goodCharaIds != null) {
					this.rankBonus.goodCharaIds = event.rankingBonus.goodCharaIds;
				} else {
					this.rankBonus.goodCharaIds = new int[0];
				}
				if (event.rankingBonus.decos != null) {
					Array<RankBonusDeco> bonusDecos = new Array<>();
					for (RankingBonusDeco deco : event.rankingBonus.decos) {
						// Null entries in the server's decoration list are dropped.
						if (deco == null) {
							continue;
						}
						bonusDecos.add(new RankBonusDeco(deco.id, deco.type));
					}
					this.rankBonus.decos = bonusDecos.toArray(RankBonusDeco.class);
				} else {
					this.rankBonus.decos = new RankBonusDeco[0];
				}
			}
		}
	}

	/**
	 * Event phases in time order; getEventStatus picks one from the clock, and
	 * updateRankingEventStatus saves it as 0 through 4.
	 */
	public enum RankingEventStatus {
		NONE,     // イベント無し
		INFO,     // イベント開始まで（情報出し）
		EVENT,    // イベント中
		TOTALING, // イベント集計
		RESULT    // イベント結果発表
	}

	/**
	 * Display model for one milestone built by getAllMilestone; index is its position in the
	 * server list, and last marks the final one.
	 */
	public static class RankingEventMilestoneInfo {
		public int id;
		public int index;
		public boolean last;
		public int imageType;
		public int subType;
		public int targetPoint;
		public String text;
		public MilestoneType type;
		public RewardType rewardType;
		public int rewardSubType;
		public int rewardCount;
		public int rewardRankingPoint;
	}

	/**
	 * Converts the stored top ranker list into row models and returns an empty array when no list
	 * has been loaded.
	 */
	public static Array<RankingRowData> getRnkingListTop300(final GameData gameData) {
		Array<RankingRowData> rankingRowDates = new Array<>();
		if (gameData.sessionData.rankers != null) {
			for (Ranker ranker: gameData.sessionData.rankers) {
				RankingRowData rankingRowData = new RankingRowData();
				rankingRowData.rank = ranker.rank;
				rankingRowData.name = ranker.name;
				rankingRowData.point = ranker.point;
				rankingRowDates.add(rankingRowData);
			}
		}
		return rankingRowDates;
	}

	/**
	 * The same conversion, applied to the friend ranking list.
	 */
	public static Array<RankingRowData> getRnkingListFriend(final GameData gameData) {
		Array<RankingRowData> rankingRowDates = new Array<>();
		if (gameData.sessionData.rankersFriend != null) {
			for (Ranker ranker: gameData.sessionData.rankersFriend) {
				RankingRowData rankingRowData = new RankingRowData();
				rankingRowData.rank = ranker.rank;
				rankingRowData.name = ranker.name;
				rankingRowData.point = ranker.point;
				rankingRowDates.add(rankingRowData);
			}
		}
		return rankingRowDates;
	}

	/**
	 * Builds border rows but stops at the first entry whose rank equals the previous entry's rank,
	 * so the ranks 100, 1000, 1000, 5000 yield only the rows for 100 and 1000.
	 */
	public static Array<RankingRowData> getRnkingListBorder(final GameData gameData) {
		Array<RankingRowData> rankingRowDates = new Array<>();
		if (gameData.sessionData.rankersBorder != null) {
			int rank = -1;
			for (BorderRanker ranker: gameData.sessionData.rankersBorder) {
				// rankの終わりを検知したら終わる
				if (rank == ranker.rank) {
					break;
				}
				RankingRowData rankingRowData = new RankingRowData();
				rank = ranker.rank;
				rankingRowData.rank = ranker.rank;
				rankingRowData.name = ranker.name;
				rankingRowData.point = ranker.point;
				rankingRowDates.add(rankingRowData);
			}
		}
		return rankingRowDates;
	}

	/**
	 * Result screen rows come from the same rankers list as the top list.
	 */
	public static Array<RankingRowData> getRnkingResultData(final GameData gameData) {
		Array<RankingRowData> rankingRowDates = new Array<>();
		if (gameData.sessionData.rankers != null) {
			for (Ranker ranker: gameData.sessionData.rankers) {
				RankingRowData rankingRowData = new RankingRowData();
				rankingRowData.rank = ranker.rank;
				rankingRowData.name = ranker.name;
				rankingRowData.point = ranker.point;
				rankingRowDates.add(rankingRowData);
			}
		}
		return rankingRowDates;
	}

	/**
	 * Finds the range that contains the session rank, using inclusive bounds. Ranges start at 1,
	 * so a rank of 0, as stored after a failed or skipped result fetch, matches nothing and the
	 * method returns null.
	 */
	public static RankingEventInfo.RankReward getCurrentRankReward(final GameData gameData) {
		RankingEventInfo rankingEventInfo = getRankEventInfo(gameData);
		for (RankingEventInfo.RankReward rankReward : rankingEventInfo.rankRewards) {
			if (rankingEventInfo.rank >= rankReward.rank[0] && rankingEventInfo.rank <= rankReward.rank[1]) {
				return rankReward;
			}
		}
		return null;
	}

	/**
	 * Stores the phase as its enum position, from NONE as 0 to RESULT as 4, in the saved event
	 * data.
	 */
	public static void updateRankingEventStatus(final GameData gameData, RankingEventStatus status) {
		RankingEventData rankingEventData = gameData.userData.ranking_event_data;
		switch (status) {
			case NONE:
				rankingEventData.status = 0; // 0 は NONE(status IDと同じにするなら)
				break;
			case INFO:
				rankingEventData.status = 1; // 1 は INFO(status IDと同じにするなら)
				break;
			case EVENT:
				rankingEventData.status = 2;// 2 は EVENT(status IDと同じにするなら)
				break;
			case TOTALING:
				rankingEventData.status = 3;// 3 は TOTALING(status IDと同じにするなら)
				break;
			case RESULT:
				rankingEventData.status = 4;// 4 は RESULT(status IDと同じにするなら)
				break;
		}
		gameData.sessionData.isModifySaveData = true;

	}

	/**
	 * Rebuilds the info from session data on each call and attaches the rank last stored by
	 * fetchRank.
	 */
	public static RankingEventInfo getRankEventInfo(final GameData gameData) {
		RankingEventInfo rankingEventInfo = new RankingEventInfo(gameData);
		rankingEventInfo.rank = gameData.sessionData.rankingEventRank;
		return rankingEventInfo;
	}

	/**
	 * Tests the bounds in order, all in milliseconds. Below the unlock level or before announce it
	 * returns NONE, then INFO until start, EVENT until end, and TOTALING until resultStart. A zero
	 * resultStart keeps the phase at TOTALING. After that it is RESULT until resultEnd, or with no
	 * end when resultEnd is 0. For example, with start 1000 and end 5000, time 4999 is EVENT and
	 * 5000 is TOTALING.
	 */
	public static RankingEventStatus getEventStatus(final GameData gameData, final long currentTime) {
		// イベント開始レベル
		int minLv = SettingHolder.INSTANCE.getSetting().event_unlock_lv;
		if (gameData.coreData.lv < minLv) {
			return RankingEventStatus.NONE;
		}

		RankingEventInfo rankingEventInfo = getRankEventInfo(gameData);
		if (rankingEventInfo.id == null || rankingEventInfo.id.isEmpty()) {
			return RankingEventStatus.NONE;
		}
		if (currentTime < rankingEventInfo.announce) {
			return RankingEventStatus.NONE;
		}
		if (currentTime < rankingEventInfo.start) {
			return RankingEventStatus.INFO;
		}
		if (currentTime < rankingEventInfo.end) {
			return RankingEventStatus.EVENT;
		}
		if (rankingEventInfo.resultStart == 0 || currentTime < rankingEventInfo.resultStart) {
			return RankingEventStatus.TOTALING;
		}
		if (rankingEventInfo.resultEnd != 0 && currentTime >= rankingEventInfo.resultEnd) {
			return RankingEventStatus.NONE;
		}
		return RankingEventStatus.RESULT;
	}

	/**
	 * Builds display models for every server milestone in server order. The list is rebuilt on
	 * every call, so each lookup built on it pays for a full rebuild.
	 */
	public static RankingEventMilestoneInfo[] getAllMilestone(final GameData gameData) {
		RankingEventMilestoneInfo[] milestones = new RankingEventMilestoneInfo[gameData.sessionData.rankingEvent.milestones.length];
		int i = 0;
		for (Milestone m : gameData.sessionData.rankingEvent.milestones) {
			RankingEventManager.RankingEventMilestoneInfo mile = new RankingEventManager.RankingEventMilestoneInfo();
			mile.id = m.id;
			mile.index = i;
			mile.last = (gameData.sessionData.rankingEvent.milestones.length - 1) <= i;
			mile.imageType = m.exploreId;
			mile.subType = m.idSpecified;
			mile.targetPoint = m.clearValue;
			// Uses the Japanese hint when the session language is JA, and the English hint
			// otherwise.
			String hint = gameData.sessionData.lang == Lang.JA ? m.hintJa : m.hintEn;
			switch (m.milestoneType) {
				case 5: // Function XP
					mile.type = RankingEventManager.MilestoneType.FUNC_XP;
					// Function XP hints take the function decoration's name as {0} and the target
					// as {1}; the other kinds receive only the target, as {0}.
					mile.text = MessageFormat.format(hint,
							FunctionDecoHolder.INSTANCE.findById(mile.subType).getName(gameData.sessionData.lang),
							mile.targetPoint);
					break;
				case 3: // Shell
					mile.type = RankingEventManager.MilestoneType.SHELL;
					mile.text = MessageFormat.format(hint, mile.targetPoint);
					break;
				case 2: // Travel
					mile.type = RankingEventManager.MilestoneType.TRAVEL;
					mile.text = MessageFormat.format(hint, mile.targetPoint);
					break;
				default: // EVENT POINT
					mile.type = RankingEventManager.MilestoneType.EVENT_POINT;
					mile.text = MessageFormat.format(hint, mile.targetPoint);
			}
			// Unlike the rank reward mapping, unknown present types, including 3, fall back to
			// SHELL instead of being dropped.
			switch (m.presentType) {
				case 2: mile.rewardType = RankingEventManager.RewardType.XP; break;
				case 4: mile.rewardType = RankingEventManager.RewardType.RUBY; break;
				case 5: mile.rewardType = RankingEventManager.RewardType.ITEM; break;
				case 6: mile.rewardType = RankingEventManager.RewardType.DECO; break;
				case 7: mile.rewardType = RankingEventManager.RewardType.ITEM; break;
				case 8: mile.rewardType = RankingEventManager.RewardType.ITEM; break;
				case 12: mile.rewardType = RankingEventManager.RewardType.ITEM; break;
				case 15: mile.rewardType = RankingEventManager.RewardType.ROOM_DECO; break;
				case 16: mile.rewardType = RankingEventManager.RewardType.SEARCH_CHARA; break;
				default: mile.rewardType = RankingEventManager.RewardType.SHELL; break;
			}
			try {
				mile.rewardSubType = Integer.parseInt(m.presentCode);
			} catch (NumberFormatException e) {
				// パースできなければ 0 固定とする
			}
			mile.rewardCount = m.presentValue;
			mile.rewardRankingPoint = m.eventPoint;
			milestones[i++] = mile;
		}
		return milestones;
	}

	/**
	 * Linear search over a freshly built milestone list; returns null when the id is not in the
	 * current event.
	 */
	public static RankingEventMilestoneInfo findMilestoneById(final GameData gameData, final int milestoneId) {
		for (RankingEventMilestoneInfo m : getAllMilestone(gameData)) {
			if (m.id == milestoneId) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Points are added only during the EVENT phase, and pointChanged flags that the saved total
	 * has changed.
	 */
	public static void addRankingPoint(final GameData gameData, final long currentTime, final int point) {
		if(getEventStatus(gameData, currentTime) != RankingEventStatus.EVENT) {
			return;
		}
		gameData.sessionData.isModifySaveData = true;
		gameData.userData.ranking_event_data.point += point;
		gameData.userData.ranking_event_data.pointChanged = true;
	}

	/**
	 * Adds count to the current milestone's progress only when the event is running, the milestone
	 * kind matches and, for FUNC_XP, the function id matches typeId. Progress is capped at the
	 * target. The callback runs only on the call that completes the milestone, because an already
	 * complete milestone returns before anything is added.
	 */
	public static void addMilestoneProgress(final GameData gameData, final long currentTime, final MilestoneType type,
											final int typeId, final int count, final Runnable milestoneCompleteCallback) {
		// The shell counter is raised before the phase check, so it counts shell progress calls
		// even outside the event.
		if (type == MilestoneType.SHELL) {
			gameData.sessionData.rankingEventShellMilestoneCheckCount++;
		}

		if (getEventStatus(gameData, currentTime) != RankingEventStatus.EVENT) {
			return;
		}
		RankingEventMilestoneInfo mile = findMilestoneById(gameData, gameData.userData.ranking_event_data.current_milestone);
		if (mile == null) {
			return;
		}
		if (!mile.type.equals(type)) {
			return;
		}
		if (type == MilestoneType.FUNC_XP && mile.subType != typeId) {
			return;
		}
		// A complete milestone takes no more progress until clearMilestone moves on to the next
		// one.
		if (isCompleteMilestone(gameData, currentTime)) {
			return;
		}
		gameData.sessionData.isModifySaveData = true;
		final int currentTarget = findMilestoneById(gameData, gameData.userData.ranking_event_data.current_milestone).targetPoint;
		gameData.userData.ranking_event_data.current_milestone_progress += count;
		// 本来ないはずだが、超えたときのチェック
		if (gameData.userData.ranking_event_data.current_milestone_progress > currentTarget) {
			gameData.userData.ranking_event_data.current_milestone_progress = currentTarget;
		}
		if (isCompleteMilestone(gameData, currentTime) && milestoneCompleteCallback != null) {
			milestoneCompleteCallback.run();
		}
	}

	/**
	 * A milestone counts as complete when the saved data belongs to the session event, the phase
	 * is EVENT, progress has reached the target, and the milestone is not yet marked reached.
	 * After the final milestone is cleared, reachedMilestone equals current_milestone, so this
	 * stays false and the last reward cannot be taken twice.
	 */
	public static boolean isCompleteMilestone(final GameData gameData, final long currentTime) {
		String dataId = gameData.userData.ranking_event_data.id;
		String eventId = gameData.sessionData.rankingEvent.id;
		if (eventId == null || !eventId.equals(dataId)) {
			return false;
		}
		if (getEventStatus(gameData, currentTime) != RankingEventStatus.EVENT) {
			return false;
		}
		// Expects current_milestone to name a milestone of the session event, as initRankingEvent
		// sets up.
		final int currentTarget = findMilestoneById(gameData, gameData.userData.ranking_event_data.current_milestone).targetPoint;
		if (gameData.userData.ranking_event_data.current_milestone_progress < currentTarget) {
			return false;
		}
		return gameData.userData.ranking_event_data.current_milestone != gameData.userData.ranking_event_data.reachedMilestone;
	}

	/**
	 * Grants the current milestone's reward, adds its ranking points, marks it reached, and moves
	 * current_milestone to the next milestone with zero progress. It does not check completion
	 * itself, so callers should first confirm isCompleteMilestone.
	 */
	public static void clearMilestone(final GameData gameData, final IconLayer iconLayer) {
		gameData.sessionData.isModifySaveData = true;
		RankingEventData eventData = gameData.userData.ranking_event_data;
		RankingEventMilestoneInfo mile = findMilestoneById(gameData, eventData.current_milestone);
		getRankEventInfo(gameData);

		int milestoneCount = getAllMilestone(gameData).length;
		int currentIndex = mile.index;

		String milestoneId = "rankingevent_id=" + mile.id;
		// Every reward kind goes to its own store; the currency rewards carry a cause naming the
		// milestone id.
		switch (mile.rewardType) {
			case XP:
				UserDataManager.addXp(gameData, mile.rewardCount,
						new ApiCause(ApiCause.CauseType.RANKING_MILESTONE, milestoneId));
				break;
			case SHELL:
				UserDataManager.addShell(gameData, mile.rewardCount,
						new ApiCause(ApiCause.CauseType.RANKING_MILESTONE, milestoneId));
				gameData.sessionData.rankingEventShellMilestoneCheckCount++;
				break;
			case RUBY:
				UserDataManager.addRuby(gameData, mile.rewardCount,
						new ApiCause(ApiCause.CauseType.RANKING_MILESTONE, milestoneId));
				break;
			case ITEM:
				// ストレージは使用せず直接ウェアハウスへ追加
				WarehouseManager.addWarehouse(gameData, mile.rewardSubType, mile.rewardCount);
				break;
			case DECO:
				// Decorations are unlocked, stored and recorded in the collection, and the menu
				// badge is shown when the collection call returns true.
				UserDataManager.updateLockedNewDecos(gameData, mile.rewardSubType);
				UserDataManager.addStorage(gameData, mile.rewardSubType, mile.rewardCount);
				if(CollectionManager.setDecoPurchased(gameData, ShopHolder.INSTANCE.findById(mile.rewardSubType))){
					iconLayer.showMenuBadge(true);
				}
				break;
			case ROOM_DECO:
				HomeDataManager.updateUnlockedNewDecos(gameData, mile.rewardSubType);
				HomeDataManager.HomeDecoStrage.addStorage(gameData, mile.rewardSubType, mile.rewardCount);
				if(CollectionManager.setRoomDecoPurchased(gameData, RoomShopHolder.INSTANCE.findById(mile.rewardSubType))){
					iconLayer.showMenuBadge(true);
				}
				break;
			case SEARCH_CHARA:
				// Character rewards arrive as a local info entry whose id combines the event id
				// and the milestone id; rewardType 16 matches the server present type mapped to
				// SEARCH_CHARA, the creation time is in seconds, and the limit is stored as 0.
				InfoData infoData = new InfoData();
				infoData.id = String.format("ranking_event:eventId=%s:milestone%s", eventData.id, mile.id);
				infoData.type = 10;
				infoData.rewardType = 16;
				infoData.rewardId = mile.rewardSubType;
				infoData.title = LocalizeHolder.INSTANCE.getText("ranking_event27");
				Chara chara = CharaHolder.INSTANCE.findById(infoData.rewardId);
				infoData.note = LocalizeHolder.INSTANCE.getText("ranking_event28", chara.getName(gameData.sessionData.lang));
				infoData.rewardCount = mile.rewardCount;
				infoData.createDateTime = System.currentTimeMillis() / 1000;
				infoData.limitDateTime = 0;

				InfoManager.addLocalInfoData(gameData, infoData);
				break;
		}

		// マイルストーン報酬ダブルボーナスによるランキングPt獲得
		addRankingPoint(gameData,
				System.currentTimeMillis(), getMilestoneRankingPoint(gameData, mile.id));

		// マイルストーン更新
		eventData.reachedMilestone = mile.id;
		// On the final milestone the index runs past the end, so current_milestone stays equal to
		// reachedMilestone, which isCompleteMilestone treats as done.
		currentIndex++;
		if (currentIndex >= milestoneCount) {
			return;
		}
		getRankEventInfo(gameData);
		// Progress restarts at 0 for the next milestone.
		eventData.current_milestone = getAllMilestone(gameData)[currentIndex].id;
		eventData.current_milestone_progress = 0;
	}

	/**
	 * True once the last milestone in server order has been cleared; needs at least one milestone.
	 */
	public static boolean isCompleteLastMilestone(final GameData gameData) {
		RankingEventMilestoneInfo[] milestones = getAllMilestone(gameData);
		RankingEventMilestoneInfo lastMilestone = milestones[milestones.length-1];
		return gameData.userData.ranking_event_data.reachedMilestone == lastMilestone.id;
	}

	public static void setEventCharaPosition(final GameData gameData, final int index) {
		gameData.userData.ranking_event_data.moominIndex = index;
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * Reflects the flag set by a successful receive request, or by a result fetch, during this
	 * session.
	 */
	public static boolean isReceiveEventReward(final GameData gameData) {
		return gameData.sessionData.rankingEventReceived;
	}

	/**
	 * Posts a claim for the rank reward. On success the received flag is set before the caller's
	 * callback runs, so isReceiveEventReward already returns true inside that callback.
	 */
	public static void receiveEventReward(final RootStage rootStage, final String rankingId,
										  final Callback<RankingReceiveRes> callback) {
		RankingReceiveReq req = new RankingReceiveReq();
		req.id = rankingId;
		req.code = rootStage.gameData.coreData.code;
		RankingReceive request = new RankingReceive("https://api.example/c/ranking_event/user/receive", req,
				rootStage.gameData.sessionData) {

			@Override
			public void onSuccess(RankingReceiveRes response) {
				super.onSuccess(response);
				rootStage.gameData.sessionData.rankingEventReceived = true;
				callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, byte[] responseBody) {
				super.onFailure(statusCode, responseBody);
				callback.onError();
			}
		};
		rootStage.connectionManager.post(request);
	}

	/**
	 * Resets the saved event progress only when a non-empty id differs from the saved id, and
	 * returns true only in that case. It reads the first milestone from sessionData.rankingEvent,
	 * so that response must already hold the event being initialized.
	 */
	public static boolean initRankingEvent(final GameData gameData, String rankingId) {
		RankingEventData rankingEventData = gameData.userData.ranking_event_data;
		if (rankingId != null && !rankingId.isEmpty()) {
			if (rankingId.equals(rankingEventData.id)) {
				return false;
			}
		} else {
			// 新イベントがない場合
			Logger.debug("RankingEvent Data is NULL");
			return false;
		}
		Logger.debug("Initialize RankingEvent Data");
		getRankEventInfo(gameData);
		RankingEventMilestoneInfo milestone = getAllMilestone(gameData)[0];

		// ID変更に伴う初期化
		rankingEventData.id = rankingId;
		rankingEventData.point = 0;
		gameData.userData.ranking_event_data.pointChanged = false;
		rankingEventData.reachedMilestone = 0;
		rankingEventData.current_milestone = milestone.id;
		rankingEventData.current_milestone_progress = 0;
		// -1 clears the saved character position.
		rankingEventData.moominIndex = -1;
		rankingEventData.status = 0;
		gameData.sessionData.isModifySaveData = true;
		return true;
	}

	/**
	 * Result handler for the fetch methods; onError receives no details of the failure.
	 */
	public interface Callback<T> {
		void onSuccess(T data);
		void onError();
	}

	/**
	 * 管理APIからイベントの状態を取得する
	 */
	public static void fetchRankingEvent(final RootStage rootStage, final Callback<RankingEventRes> callback) {
		// The response is stored and the callback run through Gdx.app.postRunnable, so both happen
		// on the render thread; the failure callback is delivered there as well.
		RankingEventReq req = new RankingEventReq();
		req.code = rootStage.gameData.coreData.code;
		req.clientVersion = rootStage.environment.getAppVersion();
		req.targetType = rootStage.environment.getOS();
		RankingEvent request = new RankingEvent("https://api.example/c/ranking_event/event", req,
				rootStage.gameData.sessionData) {

			@Override
			public void onSuccess(final RankingEventRes response) {
				super.onSuccess(response);
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						rootStage.gameData.sessionData.rankingEvent = response;
						callback.onSuccess(response);
					}
				});
			}

			@Override
			public void onFailure(int statusCode, byte[] responseBody) {
				super.onFailure(statusCode, responseBody);
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						callback.onError();
					}
				});
			}
		};
		rootStage.connectionManager.post(request);
	}

	/**
	 * For EVENT it asks the progress endpoint and passes back the rank without storing it. For
	 * RESULT it stores the rank, point and received flag in session data, and resets rank and
	 * point to 0 on failure. Any other phase sends nothing, sets the stored rank to 0 and reports
	 * an error immediately.
	 */
	public static void fetchRank(final RootStage rootStage, final String eventId, RankingEventStatus status,
								 final Callback<Integer> callback) {
		AbstractHttp request;
		switch (status){
			case EVENT:
				RankingUserRankReq req = new RankingUserRankReq();
				req.id = eventId;
				req.code = rootStage.gameData.coreData.code;
				request = new RankingUserProgress("https://api.example/c/ranking_event/user/progress", req,
						rootStage.gameData.sessionData) {

					@Override
					public void onSuccess(RankingUserRankRes response) {
						super.onSuccess(response);
						callback.onSuccess(response.rank);
					}

					@Override
					public void onFailure(int statusCode, byte[] responseBody) {
						super.onFailure(statusCode, responseBody);
						callback.onError();
					}
				};
				break;
			case RESULT:
				RankingUserRankReq result = new RankingUserRankReq();
				result.id = eventId;
				result.code = rootStage.gameData.coreData.code;
				request = new RankingUserResult("https://api.example/c/ranking_event/user/result", result,
						rootStage.gameData.sessionData) {

					@Override
					public void onSuccess(RankingUserResultRes response) {
						super.onSuccess(response);
						rootStage.gameData.sessionData.rankingEventRank = response.rank;
						rootStage.gameData.sessionData.rankingEventResultPoint = response.point;
						rootStage.gameData.sessionData.rankingEventReceived = response.received;
						callback.onSuccess(response.rank);
					}

					@Override
					public void onFailure(int statusCode, byte[] responseBody) {
						super.onFailure(statusCode, responseBody);
						rootStage.gameData.sessionData.rankingEventRank = 0;
						rootStage.gameData.sessionData.rankingEventResultPoint = 0;
						callback.onError();
					}
				};
				break;
			default:
				rootStage.gameData.sessionData.rankingEventRank = 0;
				callback.onError();
				return;
		}
		rootStage.connectionManager.post(request);
	}


	/**
	 * ランキング一覧の上位300位を取得する
	 */
	public static void fetchRankers(final RootStage rootStage, final String eventId, RankingEventStatus status,
									final Callback<RankingRankersRes> callback) {
		// A running event and a results phase use different endpoints; any other phase sends
		// nothing, zeroes the stored rank and reports an error.
		String url = "https://api.example";
		switch (status){
			case EVENT:
				url += "/c/ranking_event/all/progress";
				break;
			case RESULT:
				url += "/c/ranking_event/all/results";
				break;
			default:
				rootStage.gameData.sessionData.rankingEventRank = 0;
				callback.onError();
				return;
		}
		RankingRankersReq req = new RankingRankersReq();
		req.code = rootStage.gameData.coreData.code;
		req.id = eventId;
		// Always requests the first 300 entries.
		req.limit = 300;
		req.offset = 0;
		RankingRankers request = new RankingRankers(url, req,
				rootStage.gameData.sessionData) {

			@Override
			public void onSuccess(RankingRankersRes response) {
				super.onSuccess(response);
				callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, byte[] responseBody) {
				super.onFailure(statusCode, responseBody);
				callback.onError();
			}
		};
		rootStage.connectionManager.post(request);
	}

	/**
	 * フレンドのランキング一覧を取得する
	 */
	public static void fetchRankersFriend(final RootStage rootStage, final String eventId, RankingEventStatus status,
										 final Callback<RankingRankersRes> callback) {
		// Requests the first 300 friend entries from the progress endpoint and hands the response
		// to the callback unchanged.
		int limit = 300;
		int offset = 0;
		RankingRankersReq req = new RankingRankersReq();
		req.code = rootStage.gameData.coreData.code;
		req.id = eventId;
		req.limit = limit;
		req.offset = offset;
		String url = "https://api.example/c/ranking_event/friends/progress";
		RankingRankers request = new RankingRankers(url, req,
				rootStage.gameData.sessionData) {

			@Override
			public void onSuccess(RankingRankersRes response) {
				super.onSuccess(response);
				callback.onSuccess(response);

			}

			@Override
			public void onFailure(int statusCode, byte[] responseBody) {
				super.onFailure(statusCode, responseBody);
				callback.onError();
			}
		};
		rootStage.connectionManager.post(request);
	}

	/**
	 * ボーダーのランキング一覧を取得する
	 */
	public static void fetchRankersBorder(final RootStage rootStage, final String eventId, RankingEventStatus status,
										 final Callback<RankingBorderRankersRes> callback) {
		// Sends only the user code and the event id; the response goes to the callback unchanged.
		RankingBorderRankersReq req = new RankingBorderRankersReq();
		req.code = rootStage.gameData.coreData.code;
		req.id = eventId;
		String url = "https://api.example/c/ranking_event/border/progress";
		RankingBorderRankers request = new RankingBorderRankers(url, req,
				rootStage.gameData.sessionData) {

			@Override
			public void onSuccess(RankingBorderRankersRes response) {
				super.onSuccess(response);
				callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, byte[] responseBody) {
				super.onFailure(statusCode, responseBody);
				callback.onError();
			}
		};
		rootStage.connectionManager.post(request);
	}

	/**
	 * True only during the EVENT phase.
	 */
	public static boolean isRankingEvent(final GameData gameData, final long currentTime) {
		return (getEventStatus(gameData, currentTime) == RankingEventStatus.EVENT);
	}

	/**
	 * Picks a bonus character that the player has as a favorite. The best character comes first,
	 * then the good characters in server order. It returns 1 when none qualifies or when no bonus
	 * data exists.
	 */
	public static int findWalkingCharaId(final GameData gameData) {
		RankingBonus rankBonus = gameData.sessionData.rankingEvent.rankingBonus;
		if (rankBonus == null) {
			return 1;
		}
		if (CharacterHouseLogic.isFavoriteChara(gameData, rankBonus.bestCharaId)) {
			return rankBonus.bestCharaId;
		}
		if (rankBonus.goodCharaIds == null) {
			return 1;
		}
		for (int charaId : rankBonus.goodCharaIds) {
			if (CharacterHouseLogic.isFavoriteChara(gameData, charaId)) {
				return charaId;
			}
		}
		return 1;
	}

	/**
	 * Bonus effects apply both while the event is announced and while it runs.
	 */
	public static boolean isEventStatusBonusEnable(final GameData gameData, final long currentTime) {
		RankingEventStatus status = getEventStatus(gameData, currentTime);
		return  status == RankingEventStatus.INFO ||
				status == RankingEventStatus.EVENT;
	}

	// ダブルボーナスのベストキャラかどうか
	public static boolean isBestChara(final GameData gameData, final int characterId) {
		// Reads the session bonus data directly and uses the system clock, so the result turns
		// false once the event ends.
		if (gameData.sessionData.rankingEvent.rankingBonus == null) {
			return false;
		}
		boolean isBonusEnable = isEventStatusBonusEnable(gameData, System.currentTimeMillis());
		return gameData.sessionData.rankingEvent.rankingBonus.bestCharaId == characterId && isBonusEnable;
	}

	// ダブルボーナスのグッドキャラかどうか
	public static boolean isGoodChara(final GameData gameData, final int characterId) {
		// Needs both the bonus data and its good list; any match counts only inside the bonus
		// window.
		if (gameData.sessionData.rankingEvent.rankingBonus == null ||
			gameData.sessionData.rankingEvent.rankingBonus.goodCharaIds == null) {
			return false;
		}
		boolean isBonusEnable = isEventStatusBonusEnable(gameData, System.currentTimeMillis());
		for (int charaId : gameData.sessionData.rankingEvent.rankingBonus.goodCharaIds) {
			if (charaId == characterId && isBonusEnable) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when tileId is a garden bonus decoration and the bonus window is open; room entries
	 * with the same id do not count.
	 */
	public static boolean isBonusFarmDeco(final GameData gameData, final int tileId){
		RankingBonus rankBonus = gameData.sessionData.rankingEvent.rankingBonus;
		if (rankBonus == null || rankBonus.decos == null) {
			return false;
		}

		boolean isBonusEnable = isEventStatusBonusEnable(gameData, System.currentTimeMillis());
		for (RankingBonusDeco deco : rankBonus.decos) {
			if (deco.type != RankingEventInfo.RankBonusDeco.FARM_TYPE) {
				continue;
			}
			if (deco.id == tileId && isBonusEnable) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The room counterpart: only ROOM_TYPE entries are compared with the given decoration id.
	 */
	public static boolean isBonusRoomDeco(final GameData gameData, final int deco){
		RankingBonus rankBonus = gameData.sessionData.rankingEvent.rankingBonus;
		if (rankBonus == null || rankBonus.decos == null) {
			return false;
		}

		boolean isBonusEnable = isEventStatusBonusEnable(gameData, System.currentTimeMillis());
		for (RankingBonusDeco bonusDeco : rankBonus.decos) {
			if (bonusDeco.type != RankingEventInfo.RankBonusDeco.ROOM_TYPE) {
				continue;
			}
			if (bonusDeco.id == deco && isBonusEnable) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Finds the bonus decoration assigned to the milestone with this id by matching the
	 * decoration's index against the milestone's position. For example, with 5 milestones a
	 * decoration with index 2 belongs to the third milestone, while one with index 4, the last, is
	 * never returned. Each call returns a new RankBonusDeco.
	 */
	public static RankingEventInfo.RankBonusDeco findBonusDecoByMilestone(final GameData gameData, final int milestoneId) {
		RankingBonus rankBonus = gameData.sessionData.rankingEvent.rankingBonus;
		Milestone[] milestones = gameData.sessionData.rankingEvent.milestones;
		if (rankBonus == null || rankBonus.decos == null || milestones == null) {
			return null;
		}
		for (int i = 0; i < milestones.length; i++) {
			for (RankingBonusDeco bonusDeco : rankBonus.decos) {
				if (milestones[i].id == milestoneId && bonusDeco.index == i) {
					// 最後のマイルストーンは対象外
					if(bonusDeco.index != milestones.length-1) {
						return new RankingEventInfo.RankBonusDeco(bonusDeco.id, bonusDeco.type);
					}
				}
			}
		}
		return null;
	}

	// ベストキャラのボーナスを持っているか
	public static boolean hasBestCharaBonus(final GameData gameData) {
		// True if any favorite character is the best character while the bonus window is open.
		if (gameData.sessionData.rankingEvent.rankingBonus == null) {
			return false;
		}
		for (Integer id : CharacterHouseLogic.getFavoriteCharaIds(gameData)) {
			if (isBestChara(gameData, id)) {
				return true;
			}
		}
		return false;
	}

	// ベターキャラのボーナスを持っているか
	public static boolean hasGoodCharaBonus(final GameData gameData) {
		// True if any favorite character is one of the good characters while the bonus window is
		// open.
		if (gameData.sessionData.rankingEvent.rankingBonus == null) {
			return false;
		}
		for (Integer id : CharacterHouseLogic.getFavoriteCharaIds(gameData)) {
			if (isGoodChara(gameData, id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the best character gives a restaurant bonus; good characters add nothing here.
	 */
	public static int getRestaurantBonusPoint(final GameData gameData) {
		if (hasBestCharaBonus(gameData)) {
			return BEST_CHARA_RESTAURANT_BONUS;
		}
		return 0;
	}

	/**
	 * The best character takes priority over good ones, and the two bonuses never add together.
	 */
	public static int getPartyBonusPoint(final GameData gameData) {
		if (hasBestCharaBonus(gameData)) {
			return BEST_CHARA_PARTY_BONUS;
		}
		if (hasGoodCharaBonus(gameData)) {
			return GOOD_CHARA_PARTY_BONUS;
		}
		return 0;
	}

	public static int getMilestoneBonusRatio(final GameData gameData) {
		if (hasBestCharaBonus(gameData)) {
			return BEST_CHARA_MILESTONE_BONUS_RATIO;
		}
		if (hasGoodCharaBonus(gameData)) {
			return GOOD_CHARA_MILESTONE_BONUS_RATIO;
		}
		return 0;
	}

	/**
	 * The decoration bonus applies only when the milestone's bonus decoration is placed, on the
	 * garden grid for FARM_TYPE or in any home room for ROOM_TYPE; its size then depends on the
	 * decoration's rarity.
	 */
	public static int getMilestoneBonusPoint(final GameData gameData, final int milestoneId) {
		if (gameData.sessionData.rankingEvent.rankingBonus == null) {
			return 0;
		}
		RankingEventInfo.RankBonusDeco bonusDeco = findBonusDecoByMilestone(gameData, milestoneId);
		if (bonusDeco == null) {
			return 0;
		}
		switch (bonusDeco.type) {
			case RankingEventInfo.RankBonusDeco.FARM_TYPE:
				TileData tileData = findBonusFarmTileData(gameData, bonusDeco);
				// デコがすでに撤去されておりマイルストーンブーストを獲得できない場合
				if (tileData == null) {
					return 0;
				}
				return getFarmDecoBonusPoint(tileData.id);
			case RankingEventInfo.RankBonusDeco.ROOM_TYPE:
				HomeTileData homeTileData = findBonusHomeTileData(gameData, bonusDeco);
				if (homeTileData == null) {
					return 0;
				}
				return getRoomDecoBonusPoint(homeTileData.id);
			default:
				return 0;
		}
	}

	/**
	 * Scans the whole garden grid, skips empty cells, and returns the first cell holding the
	 * decoration while the bonus window is open.
	 */
	private static TileData findBonusFarmTileData(final GameData gameData, final RankingEventInfo.RankBonusDeco bonusDeco) {
		for (TileData[] tileDataArray : gameData.tiles) {
			for (TileData tile : tileDataArray) {
				if (tile == null || bonusDeco.id != tile.id) {
					continue;
				}
				if (isBonusFarmDeco(gameData, tile.id)) {
					return tile;
				}
			}
		}
		return null;
	}

	/**
	 * Scans every room's decoration grid in the same way, in the iteration order of the rooms map.
	 */
	private static HomeTileData findBonusHomeTileData(final GameData gameData, final RankingEventInfo.RankBonusDeco bonusDeco) {
		for (HomeRoomData homeRoomData : gameData.homeData.rooms.values()) {
			for (HomeTileData[] tileDataArray : homeRoomData.deco) {
				for (HomeTileData tile : tileDataArray) {
					if (tile == null || bonusDeco.id != tile.id) {
						continue;
					}
					if (isBonusRoomDeco(gameData, tile.id)) {
						return tile;
					}
				}
			}
		}
		return null;
	}

	/**
	 * True when either a character ratio or a placed decoration bonus would raise this milestone's
	 * points.
	 */
	public static boolean isBonusEnable(final GameData gameData, final int milestoneId) {
		return getMilestoneBonusRatio(gameData) != 0 ||
			   getMilestoneBonusPoint(gameData, milestoneId) != 0;
	}

	/**
	 * An unknown shop id gives 0; rarity 2 and 3 map to the rare tiers, and any other rarity to
	 * the normal bonus.
	 */
	private static int getFarmDecoBonusPoint(final int decoId) {
		Shop decoInfo = ShopHolder.INSTANCE.findById(decoId);
		if (decoInfo == null) {
			return 0;
		}
		switch (decoInfo.rare) {
			case 2:
				return RARE_DECO_BONUS;
			case 3:
				return SUPER_RARE_DECO_BONUS;
			default:
				return NORMAL_DECO_BONUS;
		}
	}

	/**
	 * The same rarity tiers, read from the room shop's rarity field.
	 */
	private static int getRoomDecoBonusPoint(final int decoId) {
		RoomShop decoInfo = RoomShopHolder.INSTANCE.findById(decoId);
		if (decoInfo == null) {
			return 0;
		}
		switch (decoInfo.rarity) {
			case 2:
				return RARE_DECO_BONUS;
			case 3:
				return SUPER_RARE_DECO_BONUS;
			default:
				return NORMAL_DECO_BONUS;
		}
	}

	/**
	 * Adds the decoration bonus to the base points, then scales by (1000 + ratio) / 1000 and
	 * truncates. For example, a base of 50, a placed rarity 2 decoration (10) and a best character
	 * (200) give (50 + 10) * 1.2 = 72. With a good character only, the result is 60 * 1.1 = 66.
	 */
	public static int getMilestoneRankingPoint(final GameData gameData, final int milestoneId) {
		RankingEventMilestoneInfo mile = findMilestoneById(gameData, milestoneId);
		if (mile == null) {
			return 0;
		}
		int bonusPoint = getMilestoneBonusPoint(gameData, milestoneId);
		float bonusRatio = getMilestoneBonusRatio(gameData);
		return (int)((mile.rewardRankingPoint + bonusPoint) * ((1000.0f + bonusRatio) / 1000.0f));
	}

	public static String getBonusText(final int bonusPoint) {
		return String.format("Bonus(+%d)", bonusPoint);
	}

	/**
	 * Collects bonus character ids without duplicates, best first, and leaves out a best id of 0.
	 * goodCharaIds must not be null, which RankingEventInfo guarantees.
	 */
	public static OrderedSet<Integer> getUniqueBonusCharacters(final int bestCharaId, final int[] goodCharaIds) {
		OrderedSet<Integer> bonusCharacters = new OrderedSet<>();
		if (bestCharaId != 0) {
			bonusCharacters.add(bestCharaId);
		}
		for (int id : goodCharaIds) {
			bonusCharacters.add(id);
		}
		return bonusCharacters;
	}

	/**
	 * Removes repeated decorations within each placement kind and keeps first occurrences in
	 * order. The same id under both kinds is kept twice, and entries of any other kind are logged
	 * and dropped.
	 */
	public static Array<RankingEventInfo.RankBonusDeco> getUniqueBonusDecos(final RankingEventInfo.RankBonusDeco[] rankBonusDecos) {
		OrderedSet<Integer> farm = new OrderedSet<>();
		OrderedSet<Integer> room = new OrderedSet<>();
		Array<RankingEventInfo.RankBonusDeco> bonusDecos = new Array<>();
		for (RankingEventInfo.RankBonusDeco deco : rankBonusDecos) {
			switch (deco.type) {
				case RankingEventInfo.RankBonusDeco.FARM_TYPE:
					if (!farm.contains(deco.id)) {
						bonusDecos.add(deco);
						farm.add(deco.id);
					}
					// continue moves on to the next decoration rather than only leaving the
					// switch.
					continue;
				case RankingEventInfo.RankBonusDeco.ROOM_TYPE:
					if (!room.contains(deco.id)) {
						bonusDecos.add(deco);
						room.add(deco.id);
					}
					continue;
				default:
					Logger.debug(String.format("不正な RankBonusDeco#id (%d)", deco.id));
			}
		}
		return bonusDecos;
	}

	/**
	 * One row of a ranking list as shown to the player.
	 */
	public static class RankingRowData {
		public int rank;
		public String name;
		public int point;
	}
}
