/*
 * Singleton holder for Tips rows with one threshold filter.
 */
package com.quatera.school.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class TipsHolder extends AbstractHolder<Tips> {
	public static final TipsHolder INSTANCE = new TipsHolder();

	private TipsHolder() {
		super("tips", Tips.class);
	}

	/**
	 * The test is inclusive: with affinity 3, tips needing 0 to 3 are returned and a tip needing 4
	 * is not.
	 */
	public Array<Tips> getUnlockedTips(int affinity) {
		Array<Tips> array = new Array<Tips>();
		for (Tips tips : this.findAll()) {
			if (tips.required_lv <= affinity) {
				array.add(tips);
			}
		}
		return array;
	}
}
