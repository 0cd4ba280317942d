/*
 * Pricing and purchase rules for items bought with shell: the price grows linearly with the count
 * of past purchases, and buying adds one item, charges the current price, then raises that count.
 */
package com.quatera.school.scene.expansionshop;

import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.SettingHolder;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.logic.WarehouseManager;

public class ExpansionItemShopLogic {

	static public int getExpansionItemPrice(GameData gameData) {
		int first = SettingHolder.INSTANCE.getSetting().expansion_item_first_price;
		int add = SettingHolder.INSTANCE.getSetting().expansion_item_add_price;
		// Example: a first price of 100 and a step of 50 give 200 after 2 purchases.
		return first + (gameData.userData.expansion_item_shell_count * add);
	}

	public static void buyExpansionItem(GameData gameData, Item item) {
		WarehouseManager.addWarehouseWithoutDisplay(gameData, item.id, 1);
		// Charged before the count increments, so the buyer pays the current price; this method
		// does not check isEnabledItem itself.
		UserDataManager.addShell(gameData, -getExpansionItemPrice(gameData), new ApiCause(ApiCause.CauseType.EXPANSION, "buy_expansion_item_id=" + item.id));
		gameData.userData.expansion_item_shell_count++;
		gameData.sessionData.isModifySaveData = true;
	}

	static public boolean isEnabledItem(GameData gameData, Item item) {
		int price = getExpansionItemPrice(gameData);

		// Disabled when shell is short of the price or when the stock already meets the PRODUCT
		// warehouse limit.
		if(gameData.coreData.shell < price) {
			return false;
		} else if(WarehouseManager.getWarehouse(gameData, item.id)
				>= WarehouseManager.currentLimit(gameData, WarehouseManager.WarehouseType.PRODUCT)) {
			return false;
		} else {
			return true;
		}
	}
}
