/*
 * Mutable holder for the party setup screen: the chosen character, the room, the requested items,
 * the ranking-event flag and the expected rewards, which PartyModel fills in.
 */
package com.quatera.school.scene.party.model;

import com.badlogic.gdx.utils.IntIntMap;

public class PartyOpenInfo {
	public int charaId;
	public int roomId;

	public IntIntMap requestItem;
	public boolean isRankingEventOpening;

	public static class PartyReward {
		public int xp;
		public int crown;
		public int heart;
		public int rankingEventPoint;
		public int roomDeco;
		public int roomDecoCount;
	}

	public PartyReward reward = new PartyReward();
}
