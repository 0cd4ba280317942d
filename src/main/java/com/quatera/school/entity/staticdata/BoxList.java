/*
 * Static-data row from box_list.json describing one possible box content by item type, an item id
 * and a value.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.constant.Lang;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class BoxList implements Comparable<BoxList> {
	public int id;
	public int item_type;
	public int id_specified;
	public int value;

	public String getName(Lang lang) {
		// Types 1 and 2 use localized text keys; every other type looks up the item in ItemHolder
		// by id_specified, so that item must exist in the loaded item table.
		switch (item_type) {
			case 1:
				return LocalizeHolder.INSTANCE.getText("w_shell");
			case 2:
				return LocalizeHolder.INSTANCE.getText("w_ruby");
			default:
				Item item = ItemHolder.INSTANCE.findById(id_specified);
				return item.getName(lang);
		}
	}

	@Override
	public int compareTo(BoxList o) {
		return id - o.id;
	}

	@Override
	public String toString() {
		return "BoxList{" +
				"id=" + id +
				", item_type=" + item_type +
				'}';
	}
}
