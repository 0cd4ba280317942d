/*
 * Holder for box_list rows. On debug packages, load also logs a listing of every row, in id order,
 * after the normal load. Each line shows the id, a name chosen by item_type and the row's value,
 * and the listing ends with the row count.
 */
package com.quatera.school.entity.staticdata;

import com.badlogic.gdx.utils.Array;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PackageType;

import java.io.IOException;

public class BoxListHolder extends AbstractHolder<BoxList> {
	public static final BoxListHolder INSTANCE = new BoxListHolder();

	public BoxListHolder() {
		super("box_list", BoxList.class);
	}

	@Override
	public void load() throws IOException {
		super.load();
		// Non-debug packages stop here. On debug packages the listing is printed on every call,
		// even when super.load returned early because the table was already loaded.
		if (!PackageType.isDebugModePackage()) return;

		StringBuilder sb = new StringBuilder();
		sb.append("mystery box list").append("\n");
		Array<BoxList> boxes = this.findAll();
		for (BoxList l : boxes) {
			String name;
			switch (l.item_type) {
				case 1:
					name = "おうかん";
					break;
				case 2:
					name = "★ダイヤ";
					break;
				case 3:
					// Types 3 to 5 read the Japanese item name from ItemHolder, so the item table
					// must already be loaded.
					name = ((Item) ItemHolder.INSTANCE.findById(l.id_specified)).name_ja;
					break;
				case 4:
					name = "◎" + ((Item) ItemHolder.INSTANCE.findById(l.id_specified)).name_ja;
					break;
				case 5:
					name = "◇" + ((Item) ItemHolder.INSTANCE.findById(l.id_specified)).name_ja;
					break;
				default:
					// Unknown item types are listed as ERROR rather than stopping the listing.
					name = "ERROR";
					break;
			}
			// %2d pads one-digit ids with a space; for example, id 7 with value 3 prints as "
			// 7:<name>/3".
			sb.append(String.format("%2d:%s/%d", l.id, name, l.value)).append("\n");

		}
		sb.append("合計 ").append(boxes.size).append("件");
		Logger.debug(sb.toString());
	}
}
