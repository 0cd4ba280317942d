/*
 * Singleton over the room_default table, with two filters that each return a new Array.
 */
package com.quatera.school.entity.staticdata;

import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

public class RoomDefaultHolder extends AbstractHolder<RoomDefault> {

	public static final RoomDefaultHolder INSTANCE = new RoomDefaultHolder();

	private RoomDefaultHolder() {
		super("room_default", RoomDefault.class);
	}

	/**
	 * Matches room_list_id and sorts the result by ascending id, so callers get a fixed order
	 * whatever order the map iterates in.
	 */
	public Array<RoomDefault> findByRoomId(int roomId) {
		Array<RoomDefault> array = new Array<>(RoomDefault.class);

		for (RoomDefault rd : map.values()) {
			if (rd.room_list_id == roomId) {
				array.add(rd);
			}
		}

		array.sort(new Comparator<RoomDefault>() {
			@Override
			public int compare(RoomDefault o1, RoomDefault o2) {
				return o1.id - o2.id;
			}
		});

		return array;
	}

	/**
	 * Matches room_shop_id without sorting, so the order follows findAll(); the result is empty
	 * when nothing matches.
	 */
	public Array<RoomDefault> findByRoomShopId(int roomShopId) {
		final Array<RoomDefault> array = new Array<>(RoomDefault.class);
		for (RoomDefault roomDefault : findAll()) {
			if (roomDefault.room_shop_id == roomShopId) array.add(roomDefault);
		}
		return array;
	}
}
