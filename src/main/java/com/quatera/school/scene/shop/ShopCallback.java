/*
 * Receives shop events tied to a ShopItem, such as deploying, short, ruby-short, info, sold-out
 * and locked clicks, plus tab switches.
 */
package com.quatera.school.scene.shop;

public interface ShopCallback {
	void onDeployNewDeco(ShopItem item);
	void onDeployFromStorage(ShopItem item);
	void onClickShort(ShopItem item);
	void onClickRubyShort(ShopItem item);
	void onClickInfoIcon(ShopItem item);
	void onClickSoldOut(ShopItem item);
	void onClickLocked(ShopItem shopItem);
	void onTabSwitch(ShopTab tab);
}
