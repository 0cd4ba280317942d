/*
 * Singleton holder for SearchHouse rows, registered with the base under "search_house".
 */
package com.quatera.school.entity.staticdata;

public class SearchHouseHolder extends AbstractHolder<SearchHouse> {
	public static final SearchHouseHolder INSTANCE = new SearchHouseHolder();

	public SearchHouseHolder() {
		super("search_house", SearchHouse.class);
	}
}
