/*
 * Holder for CollectionData rows, registered under "collection", with a query for the highest star
 * count in one tab.
 */
package com.quatera.school.entity.staticdata;

public class CollectionDataHolder extends AbstractHolder<CollectionData> {
	public static final CollectionDataHolder INSTANCE = new CollectionDataHolder();

	public CollectionDataHolder() {
		super("collection", CollectionData.class);
	}

	/**
	 * Reads the shared INSTANCE, not this; stars 1, 3, 2 in the tab give 3, and no match gives 0.
	 */
	public int findMaxStarByTabId(final int tabId) {
		int maxStar = 0;
		for (final CollectionData data : INSTANCE.findAll()) {
			if (data.tab_id == tabId && data.star_number > maxStar) {
				maxStar = data.star_number;
			}
		}
		return maxStar;
	}
}
