/*
 * Holds one shop tab: its type, localized title, sorted items and the ids counted as new.
 * loadItemModel collects limited-sale records for the tab's mode and picks the farm or home
 * storage map. It then dispatches to the loader for the tab type, all supplied by subclasses, and
 * sorts the result. TabType fixes each tab's mode (null for tabs shared by both modes), tabNumber
 * (the key in ShopModel.tabs) and index (the value kept in session data), plus icon, title key and
 * atlas names.
 */
package com.quatera.school.scene.shop.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.school.api.limited_deco.model.LimitedDeco;
import com.quatera.school.constant.HomeConstants;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.scene.farm.IconLayer;
import com.quatera.school.scene.shop.ShopLogic;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public abstract class ShopTabModel {
	private final GameData gameData;
	public final String title;
	public final TabType type;
	public final IconLayer.Mode mode;
	/**
	 * Ordered array with a typed backing array and room for 1024 entries before it grows.
	 */
	public final Array<ShopItemModel> items = new Array<>(true, 1024, ShopItemModel.class);
	/**
	 * Ids of items shown as new. ShopModel.refreshNewCount removes entries, and each load clears
	 * the list.
	 */
	public Array<Integer> newCount = new Array<>();
	protected ShopModel shopModel;

	public ShopTabModel(GameData gameData, TabType type, IconLayer.Mode mode, ShopModel shopModel) {
		this.gameData = gameData;
		this.type = type;
		this.mode = mode;
		this.shopModel = shopModel;

		// The title is looked up once, at construction.
		this.title = LocalizeHolder.INSTANCE.getText(type.getTitleLocalizeKey(), "");
	}

	public enum TabType {
		/**
		 * limit has tabNumber -1 and index 0, and it exists only when
		 * ShopLogic.unlockLimitedDecoLv allows it.
		 */
		limit(null, -1, 0) {
			@Override
			public String getIconKey() {
				return "shop_icon_special";
			}

			@Override
			String getTitleLocalizeKey() {
				return "pt_limited_tab";
			}
		},
		storage(null, 0, 4) {
			@Override
			public String getIconKey() {
				return "shop_icon_box";
			}

			@Override
			String getTitleLocalizeKey() {
				return "pt_box_tab";
			}

			@Override
			public String getAtlasName() {
				return "image/common.txt";
			}
		},
		/**
		 * debug uses tabNumber 999 and index 5, and it has no mode, so ShopModel builds it in both
		 * modes.
		 */
		debug(null, 999, 5) {
			@Override
			public String getIconKey() {
				return "shop_icon_new2";
			}

			@Override
			String getTitleLocalizeKey() {
				return "w_decor";
			}

			@Override
			public String getAtlasName() {
				return "image/common.txt";
			}
		},
		manmade(IconLayer.Mode.FARM, 1, 1) {
			@Override
			public String getIconKey() {
				return "shop_icon_build";
			}

			@Override
			String getTitleLocalizeKey() {
				return "pt_artifit_tab";
			}
		},
		nature(IconLayer.Mode.FARM, 2, 2) {
			@Override
			public String getIconKey() {
				return "shop_icon_nature";
			}

			@Override
			String getTitleLocalizeKey() {
				return "pt_nature_tab";
			}
		},
		fence(IconLayer.Mode.FARM, 3, 3) {
			@Override
			public String getIconKey() {
				return "shop_icon_fence";
			}

			@Override
			String getTitleLocalizeKey() {
				return "pt_fence_tab";
			}
		},
		/**
		 * floor shares tabNumber 1 and index 1 with manmade, so lookups must also match the mode.
		 */
		floor(IconLayer.Mode.HOME, 1, 1) {
			@Override
			public String getIconKey() {
				return "submap_icon_item";
			}

			@Override
			String getTitleLocalizeKey() {
				return "pt_floor_tab";
			}
		},
		floorpattern(IconLayer.Mode.HOME, 2, 2) {
			@Override
			public String getIconKey() {
				return "submap_icon_floor";
			}

			@Override
			String getTitleLocalizeKey() {
				return "pt_floorpattern_tab";
			}
		},
		/**
		 * Here tabNumber (4) and index (3) differ, so the two must not be swapped.
		 */
		wallpattern(IconLayer.Mode.HOME, 4, 3) {
			@Override
			public String getIconKey() {
				return "submap_icon_wallpaper";
			}

			@Override
			String getTitleLocalizeKey() {
				return "pt_wallpattern_tab";
			}
		};

		public boolean isNew() {
			return false;
		}

		abstract public String getIconKey();

		abstract String getTitleLocalizeKey();

		/**
		 * Tabs default to the shop atlas; storage and debug override it with the common atlas.
		 */
		public String getAtlasName() {
			return "image/shop.txt";
		}

		public final IconLayer.Mode mode;
		public final int tabNumber;
		public final int index; // タブにアクセスするためのインデックス

		TabType(IconLayer.Mode mode, int tabNumber, int index) {
			this.mode = mode;
			this.tabNumber = tabNumber;
			this.index = index;
		}

		/**
		 * Shared tabs have a null mode, so they are found only when mode is passed as null.
		 * Returns null when nothing matches.
		 */
		public static TabType findByTabNumber(IconLayer.Mode mode, int tabNumber) {
			for (TabType type : TabType.values()) {
				if (type.mode == mode && type.tabNumber == tabNumber) {
					return type;
				}
			}
			return null;
		}
	}

	protected abstract void loadStorageItemModel(GameData gameData, ShopTabModel shopTabModel, Map<Integer, Integer> storage, Array<LimitedDeco> limitedModelList);

	protected abstract void
	loadLimitItemModel(GameData gameData, ShopTabModel shopTabModel, Array<LimitedDeco> limitedModelList);

	protected abstract boolean isDisplayAlwaysSellDeco(GameData gameData, Comparable id);

	/**
	 * モデルをセットする
	 */
	public void loadItemModel() {
		// Clearing first keeps a reload from repeating ids.
		newCount.clear();

		Array<LimitedDeco> limitedModelList = new Array<>();
		// Limited records are gathered only once the level unlock passes. decoType 1 goes to farm
		// tabs and 2 to home tabs.
		if (ShopLogic.unlockLimitedDecoLv(gameData)) {
			for (LimitedDeco l_m : gameData.sessionData.limitedDecoList) {
				if (this.mode == IconLayer.Mode.FARM && l_m.decoType == 1) limitedModelList.add(l_m);
				else if (this.mode == IconLayer.Mode.HOME && l_m.decoType == 2) limitedModelList.add(l_m);
			}
		}

		// A mode other than farm or home gets an empty map.
		Map<Integer, Integer> storage = new HashMap<>();
		if (mode == IconLayer.Mode.FARM) {
			storage = gameData.userData.storage;
		} else if (mode == IconLayer.Mode.HOME) {
			storage = gameData.homeData.home_deco_storage;
		}

		// limit, storage and debug have their own loaders, and every other type uses the general
		// loader.
		switch (this.type) {
			case limit:
				loadLimitItemModel(gameData, this, limitedModelList);
				break;
			case storage:
				loadStorageItemModel(gameData, this, storage, limitedModelList);
				break;
			case debug:
				loadDebugItemModel(gameData, this);
				break;
			default:
				loadItemModel(gameData, this, storage, limitedModelList);
		}

		if (type == TabType.limit) {
			// Limited items are ordered by ascending priority, which needs limitedModel set on
			// every item in this tab.
			this.items.sort(new Comparator<ShopItemModel>() {
				@Override
				public int compare(ShopItemModel o1, ShopItemModel o2) {
					return o1.limitedModel.priority - o2.limitedModel.priority;
				}
			});
		} else {
			this.items.sort(new Comparator<ShopItemModel>() {
				@Override
				public int compare(ShopItemModel o1, ShopItemModel o2) {
					// In farm mode deco 10001 is always placed first.
					if (ShopTabModel.this.mode == IconLayer.Mode.FARM) {
						// ID 10001 のデコを先頭にする
						if (o1.id == 10001) {
							return -1;
						} else if (o2.id == 10001) {
							return 1;
						}


					} else if (ShopTabModel.this.mode == IconLayer.Mode.HOME) {
						// Tutorial steps 75 and 78 put their tutorial deco first. ShopModel opens
						// floorpattern at 75 and floor at 78.
						if (gameData.userData.second_tutorial_progress == 75) {
							if (o1.id == HomeConstants.TUTORIAL_ROOM_DECO1) {
								return -1;
							} else if (o2.id == HomeConstants.TUTORIAL_ROOM_DECO1) {
								return 1;
							}
						}
						if (gameData.userData.second_tutorial_progress == 78) {
							if (o1.id == HomeConstants.TUTORIAL_ROOM_DECO2) {
								return -1;
							} else if (o2.id == HomeConstants.TUTORIAL_ROOM_DECO2) {
								return 1;
							}
						}
					}

					// Otherwise the order is ascending shop order, e.g. orders 3 before 7.
					return o1.orders - o2.orders;
				}
			});
		}
	}

	protected abstract void loadDebugItemModel(GameData gameData, ShopTabModel shopTabModel);

	protected abstract ShopItemModel createShopItemModel(GameData gameData, ShopTabModel shopTabModel, Array<ShopItemModel> sameModelList, Comparable id);

	protected abstract void loadItemModel(GameData gameData, ShopTabModel shopTabModel, Map<Integer, Integer> storage, Array<LimitedDeco> limitedModelList);
}
