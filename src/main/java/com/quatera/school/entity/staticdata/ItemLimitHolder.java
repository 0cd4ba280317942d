/*
 * Singleton holder that loads the "item_limit" table into ItemLimit rows through AbstractHolder.
 */
package com.quatera.school.entity.staticdata;

public class ItemLimitHolder extends AbstractHolder<ItemLimit> {

	public static final ItemLimitHolder INSTANCE = new ItemLimitHolder();

	private ItemLimitHolder() {
		super("item_limit", ItemLimit.class);
	}
}
