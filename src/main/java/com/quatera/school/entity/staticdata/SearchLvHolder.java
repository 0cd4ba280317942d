/*
 * Singleton holder for SearchLv rows with two linear scans over findAll: one for an exact rarity
 * and level pair, one for every row of a rarity.
 */
package com.quatera.school.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class SearchLvHolder extends AbstractHolder<SearchLv> {
	public static SearchLvHolder INSTANCE = new SearchLvHolder();

	public SearchLvHolder() {
		super("search_lv", SearchLv.class);
	}

	/**
	 * Returns the first row matching both values, or null when none does, so callers must check
	 * for null.
	 */
	public SearchLv findByRarityAndLv(int rarity, int lv) {
		for (SearchLv searchLv : findAll()) {
			if (searchLv.rarity == rarity && searchLv.search_lv == lv) {
				return searchLv;
			}
		}
		return null;
	}

	/**
	 * Collects rows in findAll order; an unused rarity gives an empty array.
	 */
	public Array<SearchLv> findByRarity(int rarity) {
		Array<SearchLv> searchLvList = new Array<SearchLv>();
		for (SearchLv searchLv : findAll()) {
			if (searchLv.rarity == rarity) {
				searchLvList.add(searchLv);
			}
		}
		return searchLvList;
	}
}
