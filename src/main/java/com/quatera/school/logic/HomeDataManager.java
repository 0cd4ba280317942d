/*
 * Loads, initializes and edits the player's home interior data. That data covers rooms with
 * floors, wallpapers and a grid of placed decorations, plus a storage map from decoration id to
 * owned count. Fetch downloads compressed JSON and either parses it or builds defaults.
 * initRoomData lazily fills a room from static default tables. The HomeDecoStrage helpers count
 * owned items across storage and every room, and the unlock methods use those counts to maintain
 * the list of new decorations. Changes set sessionData.isModifySaveData.
 */
package com.quatera.school.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntSet;
import com.quatera.school.api.ApiConstants;
import com.quatera.school.api.user.HomeData;
import com.quatera.school.api.user.model.HomeDataReq;
import com.quatera.school.api.user.model.HomeDataRes;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.HomeRoomData;
import com.quatera.school.entity.HomeTileData;
import com.quatera.school.entity.staticdata.RoomDefault;
import com.quatera.school.entity.staticdata.RoomDefaultHolder;
import com.quatera.school.entity.staticdata.RoomShop;
import com.quatera.school.entity.staticdata.RoomShopHolder;
import com.quatera.school.entity.staticdata.SettingHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.farm.IconLayer;
import com.quatera.school.scene.shop.model.ShopTabModel;

import java.io.IOException;
import java.util.Comparator;
import java.util.Map;
import java.util.zip.DataFormatException;

public class HomeDataManager {
	public static void fetch(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
		HomeDataReq req = new HomeDataReq();
		req.code = rootStage.gameData.localSaveData.code;

		HomeData action = new HomeData("https://app.example/c/user/homedata", req, rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(final HomeDataRes homeDataRes) {
				super.onSuccess(homeDataRes);

				// Parsing and assignment to gameData happen on the game thread, so the fields
				// other code reads are never replaced from the network thread.
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						try {
							byte[] homeDataByte = ZlibUtils.inflate(homeDataRes.homeData);
							String homeJSON = new String(homeDataByte, ApiConstants.UTF8);

							// An empty inflated payload means the server holds no home data yet,
							// so default data is created instead of parsing.
							if (homeJSON.isEmpty()) {
								initHomeData(rootStage.gameData);
							} else {
								Logger.debug("homeJSON:" + homeJSON);

								rootStage.gameData.homeData = rootStage.saveDataManager.homeDataFromJson(homeJSON);
							}

							onSuccess.run();
						} catch (DataFormatException | IOException e) {
							Logger.debug("parse error homeData:", e);
							onFailure.run();
						}
					}
				});

			}

			@Override
			public void onFailure(int status, byte[] data) {
				super.onFailure(status, data);

				onFailure.run();
			}
		};

		rootStage.connectionManager.post(action);
	}

	public static void initHomeData(GameData gameData) {
		Logger.debug("内装データ新規作成");
		gameData.homeData = new com.quatera.school.entity.HomeData();

		// default_home_item and default_home_item_amount are parallel arrays read by the same
		// index, so the amounts array must be at least as long as the id array.
		int[] ids = SettingHolder.INSTANCE.getSetting().default_home_item;
		for(int j = 0; j < ids.length; j++){
			int i = ids[j];
			int amount = SettingHolder.INSTANCE.getSetting().default_home_item_amount[j];
			gameData.homeData.home_deco_storage.put(i, amount);
		}

		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * Returns the existing room unchanged. Otherwise it creates the room and registers it in the
	 * map before filling it. Tab 2 sets the floor, tab 4 sets the wallpaper, and tab 1 places a
	 * tile, but only when the shop item's own tab_number is 1. Defaults whose shop entry is
	 * missing are skipped.
	 */
	public static HomeRoomData initRoomData(GameData gameData, int roomId) {
		HomeRoomData homeRoomData = gameData.homeData.rooms.get(roomId);
		if (homeRoomData != null) {
			return homeRoomData;
		}

		Logger.debug("内装部屋データ新規作成:room_id=" + roomId);
		homeRoomData = new HomeRoomData(roomId);
		gameData.homeData.rooms.put(roomId, homeRoomData);

		for (RoomDefault def : RoomDefaultHolder.INSTANCE.findByRoomId(roomId)) {
			RoomShop shop = RoomShopHolder.INSTANCE.findById(def.room_shop_id);
			if (shop == null) {
				Logger.debug("[ERROR] init homedata/not found home_id=" + def.id);
				continue;
			}
			if (def.category_tab == 2) {
				homeRoomData.floorId = def.room_shop_id;
				continue;
			}
			if (def.category_tab == 4) {
				homeRoomData.wallpaperId = def.room_shop_id;
				continue;
			}
			if (def.category_tab == 1) {
				HomeTileData tileData = new HomeTileData();
				tileData.id = shop.id;
				tileData.x = def.set_position[0];
				tileData.y = def.set_position[1];
				tileData.is_flip = def.flip_flag == 1 ? true : false;
				tileData.lock_flag = def.lock_flag == 1 ? true : false;

				if (shop.tab_number == 1) {
					// The grid is indexed row first, so set_position[1] selects the row and
					// set_position[0] the column.
					homeRoomData.deco[tileData.y][tileData.x] = tileData;
				}
			}
		}

		// Rooms 1 and 2 use the display-star variant of the collection defaults, and every other
		// room uses the plain one.
		if(roomId == 1 || roomId == 2){
			CollectionManager.setDefaultRoomDecoDisplayStar(gameData, roomId);
		}else{
			CollectionManager.setDefaultRoomDeco(gameData, roomId);
		}

		gameData.sessionData.isModifySaveData = true;
		return homeRoomData;
	}

	public static boolean containsTableDeco(HomeRoomData homeRoomData) {
		for (HomeTileData[] homeRow : homeRoomData.deco) {
			for (HomeTileData tileData : homeRow) {
				if (tileData != null && tileData.blocker == 0) {
					RoomShop shop = RoomShopHolder.INSTANCE.findById(tileData.id);
				}
			}
		}
		return false;
	}

	/**
	 * Changes nothing when the id is the same, unknown or not a tab-4 item. On a change, the old
	 * wallpaper goes back to storage as one more owned unit.
	 */
	public static void updateRoomWallPaper(GameData gameData, HomeRoomData homeRoomData, int newWallpaperId) {
		if (homeRoomData.wallpaperId == newWallpaperId) return;
		RoomShop shop = RoomShopHolder.INSTANCE.findById(newWallpaperId);
		if (shop == null) return;
		if (shop.tab_number != 4) return;

		gameData.sessionData.isModifySaveData = true;

		HomeDecoStrage.addStorage(gameData, homeRoomData.wallpaperId, 1);
		homeRoomData.wallpaperId = newWallpaperId;
	}

	/**
	 * Works the same way as the wallpaper update, but accepts only tab-2 items and returns the old
	 * floor to storage.
	 */
	public static void updateRoomFloor(GameData gameData, HomeRoomData homeRoomData, int newFloorId) {
		if (homeRoomData.floorId == newFloorId) return;
		RoomShop shop = RoomShopHolder.INSTANCE.findById(newFloorId);
		if (shop == null) return;
		if (shop.tab_number != 2) return;

		gameData.sessionData.isModifySaveData = true;

		HomeDecoStrage.addStorage(gameData, homeRoomData.floorId, 1);
		homeRoomData.floorId = newFloorId;
	}

	public static class HomeDecoStrage {
		/**
		 * The result is clamped at zero. Example: a stored count of 1 with add = -3 gives 0, and a
		 * zero entry is still written, so the id remains a storage key.
		 */
		public static void addStorage(GameData gameData, int id, int add) {
			com.quatera.school.entity.HomeData homeData = gameData.homeData;
			Integer count = getStorageCount(gameData, id);
			count += add;

			if (count < 0) {
				count = 0;
			}

			Logger.debug("内装収納 " + id + "/count = " + count);
			homeData.home_deco_storage.put(id, count);
			gameData.sessionData.isModifySaveData = true;
		}

		public static int getStorageCount(GameData gameData, int home_id) {
			Integer count = gameData.homeData.home_deco_storage.get(home_id);
			if (count == null) count = 0;
			Logger.debug("内装収納 " + home_id + "/count = " + count);
			return count;
		}

		/**
		 * Counts the room's non-blocker tiles with this id, plus one if the id is the floor and
		 * one if it is the wallpaper.
		 */
		public static int getCount(HomeRoomData room, int homeId) {
			RoomShop shop = RoomShopHolder.INSTANCE.findById(homeId);
			int count = 0;
			for (HomeTileData[] row : room.deco) {
				for (HomeTileData data : row) {
					if (data != null && data.id == homeId) {
						if (data.blocker == 0) count++;
					}
				}
			}

			if (room.floorId == homeId) {
				count += 1;
			}
			if (room.wallpaperId == homeId) {
				count += 1;
			}

			Logger.debug("内装配置" + homeId + "/count = " + count);
			return count;
		}

		/**
		 * Total ownership is the storage count plus the placed count in every room.
		 * updateUnlockedNewDecos uses it to skip items the player already has.
		 */
		public static int getAllCount(GameData gameData, int homeId) {
			int count = 0;
			count += getStorageCount(gameData, homeId);
			for (HomeRoomData room : gameData.homeData.rooms.values()) {
				count += getCount(room, homeId);
			}
			Logger.debug("内装デコ所持" + homeId + "/count = " + count);
			return count;
		}

		public static void removeNewDeco(GameData gameData, int decoId) {
			// The id is boxed so that, on a List, the value is removed rather than the element at
			// that index.
			gameData.homeData.new_home_deco.remove(Integer.valueOf(decoId));
			gameData.sessionData.isModifySaveData = true;
		}

		/**
		 * Lists only items that have a storage entry, including entries whose count is 0. They are
		 * sorted by ascending orders, and ids missing from the shop table are ignored.
		 */
		public static Array<RoomShop> findByTab(GameData gameData, int tabNumber) {
			Array<RoomShop> shops = new Array<>(RoomShop.class);

			for (Map.Entry<Integer, Integer> entry : gameData.homeData.home_deco_storage.entrySet()) {
				RoomShop shop = RoomShopHolder.INSTANCE.findById(entry.getKey());
				if (shop == null) continue;

				if (shop.tab_number == tabNumber) {
					shops.add(shop);
				}
			}

			shops.sort(new Comparator<RoomShop>() {
				@Override
				public int compare(RoomShop o1, RoomShop o2) {
					return o1.orders - o2.orders;
				}
			});

			return shops;
		}
	}

	private static void removeTab0Strage(com.quatera.school.entity.HomeData homeData, IntSet ids) {
		for (Map.Entry<Integer, Integer> entry : homeData.home_deco_storage.entrySet()) {
			int key = entry.getKey();
			RoomShop shop = RoomShopHolder.INSTANCE.findById(key);
		}

		// Each id in the given set is removed from the storage map, deleting the key entirely
		// rather than setting it to zero.
		for (int homeId : ids.iterator().toArray().toArray()) {
			Logger.debug(String.format("収納から除去:homeId=%d", homeId));
			homeData.home_deco_storage.remove(homeId);
		}
	}

	/**
	 * Cells whose tile has a non-zero blocker are set to null. Cells with blocker 0 are the ones
	 * the counting methods treat as real decorations.
	 */
	public static void clearBlocker(HomeRoomData homeRoomData) {
		for (HomeTileData[] home : homeRoomData.deco) {
			for (int i = 0; i < home.length; i++) {
				HomeTileData tileData = home[i];
				if (tileData == null) continue;
				if (tileData.blocker != 0) {
					home[i] = null;
				}
			}
		}
	}

	/**
	 * Counts placed grid tiles per id across all rooms. Unlike getCount, it does not include
	 * floors or wallpapers.
	 */
	public static IntIntMap countAllRoomDeco(GameData gameData) {
		IntIntMap counter = new IntIntMap();

		for (HomeRoomData roomData : gameData.homeData.rooms.values()) {
			countRoomDeco(roomData, counter);
		}

		return counter;
	}

	public static void countRoomDeco(HomeRoomData roomData, IntIntMap dest) {
		for (HomeTileData[] row : roomData.deco) {
			for (HomeTileData tile : row) {
				if (tile == null) continue;
				if (tile.blocker != 0) continue;
				appendTile(dest, tile);
			}
		}
	}

	private static void appendTile(IntIntMap dest, HomeTileData tile) {
		int count = dest.get(tile.id, 0);
		dest.put(tile.id, count + 1);
	}

	public static void updateUnlockedNewDecos(GameData gameData, int newLevel) {
		// Clears the list first, so afterwards it holds only items unlocked at this level.
		gameData.homeData.new_home_deco.clear();

		for (RoomShop roomShop : RoomShopHolder.INSTANCE.findByUnlockLevel(newLevel)) {
			updateUnlockedNewDecos(gameData, roomShop);
		}

		gameData.sessionData.isModifySaveData = true;
	}

	public static void updateUnlockedNewDecos(GameData gameData, Array<RoomShop> shops) {
		for (RoomShop roomShop : shops) {
			updateUnlockedNewDecos(gameData, roomShop);
		}

		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * An item is added only if it is owned nowhere, is always for sale, belongs to a tab that
	 * exists in home mode and is not already listed, so repeated calls never add the same id
	 * twice.
	 */
	public static void updateUnlockedNewDecos(GameData gameData, RoomShop roomShop) {
		if (HomeDecoStrage.getAllCount(gameData, roomShop.id) > 0)
			return;

		if (roomShop.always_sell_flag != 1)
			return;

		if (ShopTabModel.TabType.findByTabNumber(IconLayer.Mode.HOME, roomShop.tab_number) == null)
			return;

		if (gameData.homeData.new_home_deco.contains(roomShop.id))
			return;

		Logger.debug("New deco id:" + roomShop.id + " name:" + roomShop.name_en);
		gameData.homeData.new_home_deco.add(roomShop.id);
	}

	public static int getNewDecoSize(GameData gameData) {
		return gameData.homeData.new_home_deco.size();
	}
}
