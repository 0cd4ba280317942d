/*
 * Holder for animation_link2 rows that searches by linear scans in file order. getCharas lists a
 * room's mode-1 rows sorted by id. find returns the first row that matches all four keys. findTap
 * and findAnimationDeco are fixed calls to find with chara 0, type 0 and mode 1 or 0.
 */
package com.quatera.school.entity.staticdata;

import com.badlogic.gdx.utils.Array;
import com.quatera.school.framework.Logger;

public class AnimationLink2Holder extends AbstractHolder<AnimationLink2> {
	public static final AnimationLink2Holder INSTANCE = new AnimationLink2Holder();

	public AnimationLink2Holder() {
		super("animation_link2", AnimationLink2.class);
	}

	public Array<AnimationLink2> getCharas(int room_shop_id) {
		// A typed Array keeps its backing store as an AnimationLink2[] rather than an Object[].
		Array<AnimationLink2> out = new Array<>(AnimationLink2.class);
		for (AnimationLink2 link : INSTANCE.map.values()) {
			if (link.room_shop_id == room_shop_id && link.animation_mode == 1) {
				out.add(link);
			}
		}
		out.sort();
		return out;
	}

	public AnimationLink2 find(int room_shop_id, int chara_id, int animation_type, int animation_mode) {
		for (AnimationLink2 link : INSTANCE.map.values()) {
			if (link.room_shop_id == room_shop_id &&
					link.chara_id == chara_id &&
					link.animation_type == animation_type &&
					link.animation_mode == animation_mode) {
				return link;
			}
		}
		// A miss is only logged at debug level and returns null, so callers must check the result.
		Logger.debug("NOT FOUND LINK2:homeId=" + room_shop_id + "/chara=" + chara_id + "/type=" + animation_type + "/mode:" + animation_mode);
		return null;
	}

	public AnimationLink2 findTap(int room_shop_id) {
		return find(room_shop_id, 0, 0, 1);
	}

	public AnimationLink2 findAnimationDeco(int room_shop_id) {
		return find(room_shop_id, 0, 0, 0);
	}
}
