package com.quatera.school.constant;

import com.badlogic.gdx.graphics.Color;

/**
 * Shared colours. They are shared instances, so callers must not change them.
 */
public final class ColorConstants {

	private ColorConstants() {
	}

	// Text
	public static final Color TEXT_BASIC = new Color(0x5a3c1eff);
	/** Text on ribbons. */
	public static final Color TEXT_RIBBON = new Color(0xffffffff);
	public static final Color TEXT_BROWN = new Color(0x88672fff);
	/** Counts that are not enough. */
	public static final Color SHORT_COLOR = new Color(0xe0302fff);
	public static final Color RANKING_EVENT_BONUS_TEXT = new Color(0xff6f00ff);

	// Backgrounds
	public static final Color SHOP_BG = new Color(0xfff4dcff);
	public static final Color GACHA_BG = new Color(0xfde9f0ff);
	/** Background of a friend's farm. */
	public static final Color PLAIN = new Color(0x9bcb5aff);

	// Shop titles
	public static final Color SHOP_TITLE = new Color(0xffffffff);
	public static final Color SHOP_TITLE_EDGE = new Color(0x8e6628ff);

	/**
	 * Colours of the character house screens.
	 */
	public static final class CharaHouse {

		private CharaHouse() {
		}

		public static final Color TEXT = new Color(0x5a3c1eff);
		public static final Color POWER_UP = new Color(0xff5a78ff);
		public static final Color NEXT_LEVEL = new Color(0x2e8bc0ff);
		public static final Color ITEM_SHORTAGE = new Color(0xe0302fff);
		public static final Color BG = new Color(0xfff6e4ff);
		public static final Color PERIOD_TEXT = new Color(0x8e6628ff);
		public static final Color LEVEL_UP_OK = new Color(0x3aa02eff);
	}
}
