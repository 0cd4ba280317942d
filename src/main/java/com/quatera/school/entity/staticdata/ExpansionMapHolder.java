/*
 * Splits expansion_map rows as each passes through the custom hook: EXPANSION rows go into a map
 * keyed by converted position, and the rest go into one ground list.
 */
package com.quatera.school.entity.staticdata;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.school.framework.PositionUtil;

public class ExpansionMapHolder extends AbstractHolder<ExpansionMap> {
	public static ExpansionMapHolder INSTANCE = new ExpansionMapHolder();

	/**
	 * Keyed by the string from toKey; two rows whose positions convert to the same floats share a
	 * key, and the later row replaces the earlier one.
	 */
	private final ObjectMap<String, ExpansionMap> expansion;

	private final Array<ExpansionMap> ground;

	private ExpansionMapHolder() {
		super("expansion_map", ExpansionMap.class);
		expansion = new ObjectMap<>(128);
		// An unordered libGDX Array with a starting capacity of 128 and a typed backing array of
		// ExpansionMap.
		ground = new Array<>(false, 128, ExpansionMap.class);
	}

	@Override
	protected void custom(final ExpansionMap expansionMap) {
		// Any set_area other than EXPANSION goes here, so codes other than 1 and 2 also count as
		// ground.
		if (expansionMap.set_area != ExpansionMap.Area.EXPANSION) {
			ground.add(expansionMap);
		} else {
			// EXPANSION rows need a set_position with at least two entries.
			final String key = toKey(expansionMap.set_position[0], expansionMap.set_position[1]);
			this.expansion.put(key, expansionMap);
		}
	}

	private String toKey(final int x, final int y) {
		final StringBuilder sb = new StringBuilder(16);
		// Converts the x and y through PositionUtil.getFarmPosition and joins the two floats, so a
		// result of 1.5 and 2.0 gives the key "1.5_2.0".
		@SuppressWarnings("SuspiciousNameCombination") final float[] pos = PositionUtil.getFarmPosition(x, y);
		sb.append(pos[0]).append('_').append(pos[1]);
		return sb.toString();
	}


	/**
	 * Builds the key the same way as custom, so callers pass the raw x and y held in set_position;
	 * it returns null if no row matches.
	 */
	public ExpansionMap findExpansionByPosition(final int x, final int y) {
		return expansion.get(toKey(x, y));
	}

	/**
	 * Returns the holder's own list, not a copy, so changes made by a caller change what later
	 * calls see.
	 */
	public Array<ExpansionMap> findGround() {
		return this.ground;
	}
}
