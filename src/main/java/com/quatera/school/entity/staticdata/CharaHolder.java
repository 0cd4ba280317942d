/*
 * Shared holder for Chara rows, registered under "character", that adds a linear lookup of every
 * row in one character group.
 */
package com.quatera.school.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class CharaHolder extends AbstractHolder<Chara> {
	public static final CharaHolder INSTANCE = new CharaHolder();

	public CharaHolder() {
		super("character", Chara.class);
	}

	/**
	 * Scans findAll in order and returns a new Array, empty on no match; group ids 5, 7, 5 with
	 * argument 5 give two rows.
	 */
	public Array<Chara> findByGroupCharacterId(final int group_character_id) {
		final Array<Chara> result = new Array<>();
		for (final Chara data : findAll()) {
			if (data.group_character_id == group_character_id) {
				result.add(data);
			}
		}
		return result;
	}
}
