/*
 * Pairs a cause category with a free-text note, both fixed at construction; id is not set by the
 * constructor and stays mutable.
 */
package com.quatera.school.framework;

public class ApiCause {
	public enum CauseType {
		LEVEL_UP,
		QUEST_CLEAR,
		SHOP,
		ROOM_SHOP,
		RUBY_SHOP,
		SHELL_SHOP,
		COUPON,
		EXPLORE,
		DINNER,
		EXPANSION,
		DECO,
		FUNC_UNLOCK,
		FUNC_UPGRADE,
		HARVEST,
		ROULETTE_SEARCH_CHARA,
		ROULETTE_FARM_DECO,
		ROULETTE_ROOM_DECO,
		EVENT,
		REWARDED_VIDEO,
		CHARA_TAP,
		ADVENTURE,
		WELCOME_PACKAGE,
		DEBUG,
		SALE,
		WAREHOUSE_EXPANSION,
		MYSTERY_BOX,
		RANKING_MILESTONE,
		TUTORIAL, CHARACTER_HOUSE_PRESENT, CHARACTER_HOUSE_LIMIT, RECYCLE, TICKET_TRADE,
		ETC
	}
	public final CauseType type;
	public final String note;
	/**
	 * Left null by the constructor; it is assigned afterwards if it is used at all.
	 */
	public String id;
	public ApiCause(final CauseType type, final String note) {
		this.type = type;
		this.note = note;
	}
}
