package com.quatera.school.constant;

/**
 * Atlas names for the AssetManager. The final names are bundled atlases. The others name
 * downloaded assets and stay empty until AssetLoader/AssetLoader2 (or, in debug packages,
 * DebugLogic.loadLocalAsset) set them.
 */
public final class TextureAtlasConstants {

	private TextureAtlasConstants() {
	}

	// Bundled atlases
	public static final String ITEM = "image/item_1.txt";
	public static final String CROP = "image/crop_1.txt";
	public static final String EFFECT = "image/effect_1.txt";
	public static final String EMO = "image/emo_1.txt";
	public static final String QUEST = "image/quest_1.txt";
	public static final String ROULETTE = "image/roulette_1.txt";
	public static final String ROULETTE_ANIMATION = "image/roulette_anime_1.txt";
	public static final String BG = "image/bg_1.txt";
	public static final String BGDECO = "image/bgdeco_1.txt";
	public static final String BGDECO_ROAD = "image/bgdeco_road_1.txt";
	public static final String BGDECO_SUBMAP = "image/bgdeco_submap_1.txt";
	public static final String HOME_THUMBNAIL = "image/home_thumbnail_1.txt";
	public static final String HOME_WINDOW = "image/home_window_1.txt";
	public static final String TRAVEL = "image/travel_1.txt";

	// Downloaded assets
	public static String DECO = "";
	public static String CHARA = "";
	public static String HOME_DECO = "";
	/**
	 * Patterns for String.format with the texture id.
	 */
	public static String HOME_WALLPAPER = "";
	public static String HOME_FLOOR = "";
	public static String HOME_BG_IMAGE = "";

	/**
	 * Scale the deco and chara art is drawn at; callers divide by it to get the on-screen size.
	 */
	public static final float SCALE = 7f;
	public static final float QUEST_SCALE = 1f;
	public static final float EFFECT_SCALE = 1f;
}
