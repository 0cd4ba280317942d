/*
 * Singleton lookup over the "item" table loaded by AbstractHolder, with linear scans of findAll()
 * that filter items by type, by unlock level, or by both.
 */
package com.quatera.school.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class ItemHolder extends AbstractHolder<Item> {

	public static final ItemHolder INSTANCE = new ItemHolder();

	private ItemHolder() {
		super("item", Item.class);
	}

	/**
	 * Returns a new typed Array, empty when nothing matches, in findAll() order.
	 */
	public Array<Item> findByType(int type) {
		Array<Item> all = findAll();

		Array<Item> result = Array.of(Item.class);
		for (Item item : all) {
			if (item.item_type == type) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Keeps items of the type unlocked at or below lv; for example, lv 5 keeps unlocked_lv 1
	 * through 5 but not 6.
	 */
	public Array<Item> findByTypeAndLevel(int type, int lv) {
		Array<Item> all = findAll();

		Array<Item> result = Array.of(Item.class);
		for (Item item : all) {
			if (item.item_type == type && item.unlocked_lv <= lv) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Returns the first CROP item that unlocks at exactly that level, or null.
	 */
	public Item findByUnlockedLevel(int unlockLevel) {
		Array<Item> all = findAll();

		for (Item item : all) {
			if (item.unlocked_lv == unlockLevel && item.item_type == Item.ItemType.CROP) {
				return item;
			}
		}
		return null;
	}

	public Array<Item> findByLevel(int lv) {
		Array<Item> result = Array.of(Item.class);
		Array<Item> all = findAll();
		for (Item item : all) {
			if (item.unlocked_lv <= lv) {
				result.add(item);
			}
		}
		return result;
	}
}
