/*
 * Builds the set of shop tabs for one mode (farm or home room) and chooses which tab opens first.
 * The constructor turns session memory, story progress and tutorial steps into a target tab index.
 * It then creates and loads a model for each allowed TabType, keeping the one whose index matches.
 * setCurrentTab writes the choice back to session data so the next opening restores it, and
 * refreshNewCount drops an item id from the new-item lists.
 */
package com.quatera.school.scene.shop.model;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.school.entity.GameData;
import com.quatera.school.logic.LimitedDecoManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.farm.IconLayer;
import com.quatera.school.scene.shop.ShopLogic;

import java.util.TimeZone;

public class ShopModel {
	private final GameData gameData;
	/**
	 * Keyed by TabType.tabNumber. Only one mode's tabs are built per instance, so farm and home
	 * numbers never meet here.
	 */
	public final IntMap<ShopTabModel> tabs = new IntMap<>(6);
	private ShopTabModel currentTab;

	public ShopModel(GameData gameData, IconLayer.Mode mode, int room_id) {
		this.gameData = gameData;
		ShopTabModel.TabType[] tabTypes = ShopTabModel.TabType.values();
		int targetTab = 0;
		// Story progress 6 must reach 100 before the limit tab (index 0) can be the opening tab.
		int tutorial = UserDataManager.getStoryProgress(gameData, 6);
		if (mode == IconLayer.Mode.FARM) {
			// The first farm opening this session, with no stored tab, lands on manmade. Index 0
			// is also limit's index, so a stored 0 only reaches limit after the shop has been
			// opened.
			if (!gameData.sessionData.openShop && gameData.sessionData.shopTab == 0) {
				targetTab = ShopTabModel.TabType.manmade.index;
			} else {
				targetTab = gameData.sessionData.shopTab;
			}
			if (targetTab == ShopTabModel.TabType.limit.index && tutorial < 100) {
				targetTab = ShopTabModel.TabType.manmade.index;
			}
		} else if (mode == IconLayer.Mode.HOME) {
			if (!gameData.sessionData.openRoomShop && gameData.sessionData.roomShopTab == 0) {
				targetTab = ShopTabModel.TabType.floor.index;
			} else {
				targetTab = gameData.sessionData.roomShopTab;
			}
			if (targetTab == ShopTabModel.TabType.limit.index && tutorial < 100) {
				targetTab = ShopTabModel.TabType.floor.index;
			}
		}
		// Tutorial steps override session memory: second tutorial 75 gives floorpattern, 78 gives
		// floor, and else tutorial 50 gives storage.
		if (gameData.userData.second_tutorial_progress == 75) {
			targetTab = ShopTabModel.TabType.floorpattern.index;
		} else if (gameData.userData.second_tutorial_progress == 78) {
			targetTab = ShopTabModel.TabType.floor.index;
		} else if (gameData.coreData.tutorial_progress == 50) {
			targetTab = ShopTabModel.TabType.storage.index;
		}

		for (ShopTabModel.TabType t : tabTypes) {
			if (t == ShopTabModel.TabType.limit) {
				if (!ShopLogic.unlockLimitedDecoLv(gameData)) {
					continue;
				}
			}
			// Tabs of the other mode are skipped. Tabs with a null mode (limit, storage and debug)
			// are built in both modes.
			if (t.mode != null && mode != t.mode) {
				continue;
			}

			ShopTabModel model = null;
			if (mode == IconLayer.Mode.FARM) {
				model = new FarmShopTabModel(gameData, t, mode, this);
			} else if (mode == IconLayer.Mode.HOME) {
				model = new RoomShopTabModel(gameData, t, mode, this, room_id);
			}
			// Every tab's items are loaded up front, not when the tab is first shown.
			model.loadItemModel();
			this.tabs.put(t.tabNumber, model);
			// Matches on index, not tabNumber. For example, target 1 selects manmade in farm or
			// floor in home.
			if (model.type.index == targetTab) {
				this.currentTab = model;
			}
		}
		// currentTab is dereferenced here, so some built tab must match targetTab.
		if (this.currentTab.type == ShopTabModel.TabType.limit) {
			// Opening directly on the limit tab marks the mode's limited decos as confirmed.
			LimitedDecoManager.confirmedLimitDeco(gameData, mode);
		}
	}

	public ShopTabModel getCurrentTab() {
		return this.currentTab;
	}

	/**
	 * Stores the tab's index and the opened flag in session data, so a later ShopModel starts on
	 * this tab.
	 */
	public void setCurrentTab(final ShopTabModel newTab) {
		this.currentTab = newTab;
		if (this.currentTab.mode == IconLayer.Mode.FARM) {
			gameData.sessionData.shopTab = this.currentTab.type.index;
			gameData.sessionData.openShop = true;
		} else if (this.currentTab.mode == IconLayer.Mode.HOME) {
			gameData.sessionData.roomShopTab = this.currentTab.type.index;
			gameData.sessionData.openRoomShop = true;
		}
	}

	/**
	 * Passes the current wall-clock time in milliseconds along with the time zone to ShopLogic.
	 */
	public boolean shouldShowRewardBannerDialog(TimeZone timeZone, Application.ApplicationType applicationType) {
		long current = System.currentTimeMillis();
		return ShopLogic.shouldShowRewardBanner(gameData, timeZone, current, applicationType);

	}

	/**
	 * Removes the id from every tab of the same mode. removeValue with identity false compares
	 * with equals, so the boxed Integer is matched by value.
	 */
	public void refreshNewCount(ShopItemModel model) {
		for (ShopTabModel tabModel : tabs.values()) {
			if (tabModel.mode == model.mode && tabModel.newCount.contains(model.id, false)) {
				tabModel.newCount.removeValue(model.id, false);
			}

		}
	}

}
