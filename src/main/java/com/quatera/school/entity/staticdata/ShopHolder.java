/*
 * Singleton holder for Shop rows with one level filter.
 */
package com.quatera.school.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class ShopHolder extends AbstractHolder<Shop> {
	public static final ShopHolder INSTANCE = new ShopHolder();

	private ShopHolder() {
		super("shop", Shop.class);
	}

	/**
	 * Keeps rows whose unlocked_lv equals the argument exactly, in findAll order; no match gives
	 * an empty array.
	 */
	public Array<Shop> findByUnlockLevel(int unlockLevel) {
		Array<Shop> shops = findAll();
		Array<Shop> result = Array.of(Shop.class);
		for (Shop shop : shops) {
			if (shop.unlocked_lv == unlockLevel) {
				result.add(shop);
			}
		}

		return result;
	}
}
