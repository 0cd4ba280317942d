package com.quatera.school.constant;

public final class HomeConstants {

	private HomeConstants() {
	}

	/**
	 * RoomShop ids of the decos the second tutorial has the player buy, at steps 75 and 78.
	 */
	public static final int TUTORIAL_ROOM_DECO1 = 1;
	public static final int TUTORIAL_ROOM_DECO2 = 2;
}
