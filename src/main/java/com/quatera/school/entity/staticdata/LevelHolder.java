/*
 * Singleton over the level table that turns per-level increments into running totals. The count
 * helpers add up one Level column, chosen by a FieldCount, over every level whose id is at or
 * below the given level. getLv walks the levels in id order to find the first one whose running
 * total reaches a spot number.
 */
package com.quatera.school.entity.staticdata;

import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

public class LevelHolder extends AbstractHolder<Level> {

	public static final LevelHolder INSTANCE = new LevelHolder();

	public LevelHolder() {
		super("level", Level.class);
	}

	public int currentHanatumiCount(int lv) {
		return count(lv, new FieldCount() {
			@Override
			public int count(Level d) {
				return d.added_ohana_spot;
			}
		});
	}

	public int currentHamabeCount(int lv) {
		return count(lv, new FieldCount() {
			@Override
			public int count(Level d) {
				return d.added_hamabe_spot;
			}
		});
	}

	public int currentUnlockArea(int lv) {
		return count(lv, new FieldCount() {
			@Override
			public int count(Level d) {
				return d.unlocked_valley_size_id;
			}
		});
	}

	public int limitTakibiUpgrade(int lv) {
		return count(lv, new FieldCount() {
			@Override
			public int count(Level d) {
				return d.up_takibi_lv_limit;
			}
		});
	}

	public int limitDiyUpgrade(int lv) {
		return count(lv, new FieldCount() {
			@Override
			public int count(Level d) {
				return d.up_diy_lv_limit;
			}
		});
	}

	public int limitKnitUpgrade(int lv) {
		return count(lv, new FieldCount() {
			@Override
			public int count(Level d) {
				return d.up_knit_lv_limit;
			}
		});
	}

	public int getHamabeRequiredLv(int spot) {
		return getLv(spot, new FieldCount() {
			@Override
			public int count(Level d) {
				return d.added_hamabe_spot;
			}
		});
	}

	public int getHanaRequiredLv(int spot) {
		return getLv(spot, new FieldCount() {
			@Override
			public int count(Level d) {
				return d.added_ohana_spot;
			}
		});
	}

	/**
	 * Sorts the levels by id, starts the sum at 1 and adds each level's column. For example, spot
	 * 3 with values 1, 0, 2 on levels 1 to 3 gives sums 2, 2, 4 and returns 3. Spot 1 or less
	 * returns the first level. If the total never reaches the spot, 1000 is returned.
	 */
	private int getLv(int unlockSpot, FieldCount fieldCount) {
		Array<Level> levels = map.values().toArray();
		levels.sort(new Comparator<Level>() {
			@Override
			public int compare(Level o1, Level o2) {
				return o1.id - o2.id;
			}
		});

		int unlockSpotSum = 1;
		for (Level level : levels) {
			unlockSpotSum += fieldCount.count(level);
			if (unlockSpotSum >= unlockSpot) {
				return level.id;
			}
		}
		return 1000;//error
	}

	/**
	 * Sums the rows with id <= lv, so the order does not matter. For example, values 1, 0, 2 on
	 * levels 1 to 3 give 1 for lv 2, 3 for lv 3, and 0 below level 1.
	 */
	private int count(int lv, FieldCount fieldCount) {
		int count = 0;
		Array<Level> levels = findAll();
		for (Level level : levels) {
			if (level.id <= lv) {
				count += fieldCount.count(level);
			}
		}
		return count;
	}

	/**
	 * Selects the single int column that count and getLv accumulate.
	 */
	private interface FieldCount {
		public int count(Level d);
	}

}
