/*
 * Singleton over the recycle table, with a lookup by deco type and rarity.
 */
package com.quatera.school.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class RecycleHolder extends AbstractHolder<Recycle> {

	public static final RecycleHolder INSTANCE = new RecycleHolder();

	private RecycleHolder() {
		super("recycle", Recycle.class);
	}

	/**
	 * Scans findAll() and returns the first row that matches both values, or null when none does.
	 */
	public Recycle findByDecoTypeAndRarity(int decoType, int rarity) {
		Array<Recycle> all = findAll();

		for (Recycle recycle : all) {
			if (recycle.deco_type == decoType && recycle.rarity == rarity) {
				return recycle;
			}
		}
		return null;
	}
}
