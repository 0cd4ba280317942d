/*
 * Pairs a static Item with a count, and treats two instances as equal when their items share an
 * id, whatever their counts.
 */
package com.quatera.school.scene.warehouse.model;

import com.quatera.school.entity.staticdata.Item;

import java.util.Comparator;

public class ItemData {
	// Orders items by their item order value, ascending
	public static final Comparator<ItemData> decendingNumberOwned = new Comparator<ItemData>() {
		@Override
		public int compare(ItemData lhs, ItemData rhs) {
			// A smaller lhs order gives a negative result and sorts first, e.g. 2 - 5 = -3.
			return lhs.item.orders - rhs.item.orders;
		}
	};
	public final Item item;
	public final int number;

	public ItemData(Item item, int number) {
		this.item = item;
		this.number = number;
	}

	@Override
	public int hashCode() {
		// Uses only item.id, matching equals.
		return 553 + item.id;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		ItemData other = (ItemData) obj;
		return item.id == other.item.id;
	}
}
