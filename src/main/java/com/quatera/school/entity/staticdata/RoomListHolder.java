/*
 * Singleton over the room_list table.
 */
package com.quatera.school.entity.staticdata;

public class RoomListHolder extends AbstractHolder<RoomList> {

	public static final RoomListHolder INSTANCE = new RoomListHolder();

	private RoomListHolder() {
		super("room_list", RoomList.class);
	}

	/**
	 * Returns the first row, in findAll() order, whose required_character_id equals charaId, or
	 * null.
	 */
	public RoomList findByCharaId(int charaId) {
		for (RoomList roomList : findAll()) {
			if (roomList.required_character_id == charaId) {
				return roomList;
			}
		}
		return null;
	}
}
