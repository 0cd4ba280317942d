/*
 * Singleton over the room_quest table. Each finder scans findAll() and collects the matching rows
 * into a new Array, in findAll() order, and returns it empty when nothing matches.
 */
package com.quatera.school.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class RoomQuestHolder extends AbstractHolder<RoomQuest> {

	public static final RoomQuestHolder INSTANCE = new RoomQuestHolder();

	private RoomQuestHolder() {
		super("room_quest", RoomQuest.class);
	}

	/**
	 * Compares roomShopId with each row's id_specified.
	 */
	public Array<RoomQuest> findByRoomShopId(int roomShopId) {
		// Untyped Array, so its backing items array is Object[], unlike the typed arrays in
		// ItemHolder.
		final Array<RoomQuest> array = new Array<>();
		for (RoomQuest roomQuest : findAll()) {
			if (roomQuest.id_specified == roomShopId) {
				array.add(roomQuest);
			}
		}
		return array;
	}

	/**
	 * Both conditions must hold; a row with the right room but a different id_specified is
	 * skipped.
	 */
	public Array<RoomQuest> findByRoomIdAndRoomShopId(int roomId, int roomShopId) {
		final Array<RoomQuest> array = new Array<>();
		for (RoomQuest roomQuest : findAll()) {
			if ((roomQuest.room_id == roomId) && roomQuest.id_specified == roomShopId) {
				array.add(roomQuest);
			}
		}
		return array;
	}

	public Array<RoomQuest> findByRoomIdAndQuestSetId(int roomId, int questSetId) {
		final Array<RoomQuest> array = new Array<>();
		for (RoomQuest roomQuest : findAll()) {
			if ((roomQuest.room_id == roomId) && roomQuest.quest_set_id == questSetId) {
				array.add(roomQuest);
			}
		}
		return array;
	}

	/**
	 * Matches required_character_id.
	 */
	public Array<RoomQuest> findByCharaId(int charaId) {
		final Array<RoomQuest> array = new Array<>();
		for (RoomQuest roomQuest : findAll()) {
			if (roomQuest.required_character_id == charaId) array.add(roomQuest);
		}
		return array;
	}
}
