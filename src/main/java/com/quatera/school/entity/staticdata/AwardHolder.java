/*
 * Holder for award rows; findByType returns an enabled award whose type and value_specified both
 * match, or null.
 */
package com.quatera.school.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class AwardHolder extends AbstractHolder<Award> {
	public static final AwardHolder INSTANCE = new AwardHolder();

	public AwardHolder() {
		super("award", Award.class);
	}

	public Award findByType(int award_type, int value_specified) {
		// findAll sorts by id, so when several awards match, the one with the lowest id is
		// returned.
		Array<Award> all = findAll();
		for (Award award : all) {
			if (award.enable_flag == 1 &&
					award.award_type == award_type &&
					award.value_specified == value_specified) {
				return award;
			}
		}
		return null;
	}
}
