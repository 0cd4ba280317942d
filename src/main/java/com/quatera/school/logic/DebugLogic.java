package com.quatera.school.logic;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.school.constant.StoryId;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.TravelData;
import com.quatera.school.entity.staticdata.RoomShop;
import com.quatera.school.entity.staticdata.RoomShopHolder;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.download.AssetDownloadManager;
import com.quatera.school.scene.shop.model.FarmShopItemModel;
import com.quatera.school.scene.shop.model.RoomShopItemModel;
import com.quatera.school.scene.shop.model.ShopTabModel;

/**
 * Actions of the debug tools. Callers reach them only in debug packages
 * (PackageType.isDebugModePackage()) or through the debug buttons that debugMode bit 2 shows.
 */
public class DebugLogic {
	// Local stand-ins for the downloaded atlases and textures.
	private static final String LOCAL_DECO = "debug/deco.txt";
	private static final String LOCAL_CHARA = "debug/chara.txt";
	private static final String LOCAL_HOME_DECO = "debug/home_deco.txt";
	private static final String LOCAL_HOME_WALLPAPER = "debug/home_wallpaper/%d.png";
	private static final String LOCAL_HOME_FLOOR = "debug/home_floor/%d.png";
	private static final String LOCAL_HOME_BG_IMAGE = "debug/home_bg_image/bgh%d.png";

	/**
	 * When true, debug packages load the local assets instead of the downloaded ones.
	 */
	private static boolean localAsset = false;

	private DebugLogic() {
	}

	/**
	 * Flips one debugMode bit: 1 shows the fps layer, 2 the debug buttons.
	 */
	public static void toggleDebugMode(RootStage rootStage, int bit) {
		rootStage.debugMode ^= bit;
	}

	/**
	 * Deletes every downloaded asset, so the next start downloads them again.
	 */
	public static void deleteAssets(RootStage rootStage) {
		final boolean deleted = AssetDownloadManager.getRootDirectory(rootStage).deleteDirectory();
		Logger.debug("DebugLogic: delete assets " + deleted);
	}

	/**
	 * Marks the first and second tutorials and every tutorial story as finished.
	 */
	public static void skipTutorial(RootStage rootStage) {
		final GameData gameData = rootStage.gameData;
		gameData.coreData.tutorial_progress = 100;
		gameData.userData.second_tutorial_progress = 100;
		for (Integer storyId : StoryId.getStoryIdList()) {
			UserDataManager.setStoryProgress(gameData, storyId, 100);
		}
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * Ends the wait of every travel destination, so each can be visited at once.
	 */
	public static void clearAdventure(RootStage rootStage) {
		final GameData gameData = rootStage.gameData;
		for (TravelData.TravelDestinationData destination : gameData.userData.travel_data.destinations) {
			destination.next_found_time = 0;
		}
		gameData.sessionData.isModifySaveData = true;
	}

	public static boolean isLocalAsset() {
		return localAsset;
	}

	/**
	 * Queues the local deco, chara and home-deco atlases and points the downloaded-asset names at
	 * the local files.
	 */
	public static void loadLocalAsset(AssetManager assetManager) {
		TextureAtlasConstants.DECO = LOCAL_DECO;
		TextureAtlasConstants.CHARA = LOCAL_CHARA;
		TextureAtlasConstants.HOME_DECO = LOCAL_HOME_DECO;
		TextureAtlasConstants.HOME_WALLPAPER = LOCAL_HOME_WALLPAPER;
		TextureAtlasConstants.HOME_FLOOR = LOCAL_HOME_FLOOR;
		TextureAtlasConstants.HOME_BG_IMAGE = LOCAL_HOME_BG_IMAGE;
		assetManager.load(LOCAL_DECO, TextureAtlas.class);
		assetManager.load(LOCAL_CHARA, TextureAtlas.class);
		assetManager.load(LOCAL_HOME_DECO, TextureAtlas.class);
	}

	/**
	 * Fills the debug tab with every farm deco, each buyable whatever its level or stock.
	 */
	public static void setupShopDebugTab(GameData gameData, ShopTabModel tabModel) {
		for (Shop shop : ShopHolder.INSTANCE.findAll()) {
			tabModel.items.add(new FarmShopItemModel(gameData, shop, true));
		}
	}

	/**
	 * Fills the debug tab with every room deco for the room roomId, each buyable whatever its
	 * level or stock.
	 */
	public static void setupRoomShopDebugTab(GameData gameData, ShopTabModel tabModel, int roomId) {
		for (RoomShop roomShop : RoomShopHolder.INSTANCE.findAll()) {
			tabModel.items.add(new RoomShopItemModel(gameData, roomShop, true, roomId));
		}
	}
}
