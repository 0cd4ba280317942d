/*
 * Singleton lookup over room shop rows kept by the shared holder base, offering three filtered
 * views. findByTabNumber scans the raw map and sorts by id; findByUnlockLevel filters findAll by
 * an exact level; findByPartySpRewardFlag also reads every RoomQuest so it can leave out rows a
 * quest names.
 */
package com.quatera.school.entity.staticdata;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.school.constant.Constants;

import java.util.Comparator;
import java.util.Iterator;

public class RoomShopHolder extends AbstractHolder<RoomShop> {
	public static final RoomShopHolder INSTANCE = new RoomShopHolder();

	private RoomShopHolder() {
		super("room_shop", RoomShop.class);
	}

	/**
	 * Returns a new array, so callers may change it freely; a tab with no rows gives an empty
	 * array.
	 */
	public Array<RoomShop> findByTabNumber(int tabNumber) {
		Array<RoomShop> selected = new Array<RoomShop>(RoomShop.class);

		Iterator<ObjectMap.Entry<Integer, RoomShop>> it = map.entries().iterator();
		while (it.hasNext()) {
			ObjectMap.Entry<Integer, RoomShop> next = it.next();
			if (next.value.tab_number == tabNumber) {
				selected.add(next.value);
			}
		}
		// The sort is needed because map iteration follows no id order; ids 7 then 3 come back as
		// 3, 7.
		selected.sort(new Comparator<RoomShop>() {
			@Override
			public int compare(RoomShop o1, RoomShop o2) {
				return o1.id - o2.id;
			}
		});
		return selected;
	}

	public Array<RoomShop> findByUnlockLevel(int unlockLevel) {
		Array<RoomShop> roomShops = findAll();
		Array<RoomShop> result = Array.of(RoomShop.class);
		for (RoomShop roomShop : roomShops) {
			if (roomShop.unlocked_lv == unlockLevel) {
				result.add(roomShop);
			}
		}

		return result;
	}

	/**
	 * A row is kept only when its unlock level lies outside 1 to Constants.MAX_LV, no RoomQuest
	 * lists its id in id_specified, and its flag equals 1; a row with level 0, unlisted id and
	 * flag 1 is kept.
	 */
	public Array<RoomShop> findByPartySpRewardFlag() {
		IntArray specifiedIds = new IntArray();
		for (RoomQuest rq : RoomQuestHolder.INSTANCE.findAll()) {
			specifiedIds.add(rq.id_specified);
		}

		Array<RoomShop> res = Array.of(RoomShop.class);
		for (RoomShop r : findAll()) {
			if (1 <= r.unlocked_lv && r.unlocked_lv <= Constants.MAX_LV) {
				// Nothing
			} else if (specifiedIds.contains(r.id)) {
				// Nothing
			} else {
				if (r.party_sp_reward_flag == 1) {
					res.add(r);
				}
			}
		}

		return res;
	}
}
