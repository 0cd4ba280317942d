/*
 * Holder for the animation_chara table that finds rows by linear scans over every row, in file
 * order.
 */
package com.quatera.school.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class AnimationCharaHolder extends AbstractHolder<AnimationChara> {
	public static final AnimationCharaHolder INSTANCE = new AnimationCharaHolder();

	public AnimationCharaHolder() {
		super("animation_chara", AnimationChara.class);
	}

	public AnimationChara findAnimation(int character_id, int animation_id) {
		// Returns the first row in file order whose character and animation ids both match, or
		// null when none does.
		for (AnimationChara animation : INSTANCE.map.values()) {
			if (animation.character_id == character_id &&
					animation.animation_id == animation_id) {
				return animation;
			}
		}
		return null;
	}

	public Array<AnimationChara> findByAnimationId(int animation_id) {
		// Collects every row with this animation_id in file order; the result is an empty Array
		// when none match.
		Array<AnimationChara> result = new Array<>();
		for (AnimationChara value : map.values()) {
			if (value.animation_id == animation_id) {
				result.add(value);
			}
		}
		return result;
	}
}
