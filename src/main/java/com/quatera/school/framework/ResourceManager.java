/*
 * Queues and releases the game's libGDX assets in phases that follow the app's screens, and loads
 * the static JSON data that the game needs before play. All the work goes through the shared
 * RootStage, which init must supply first, and through its AssetManager. Some phases block with
 * finishLoading, while others only queue files, and waitAssets or LoadingWaiter then poll
 * AssetManager.update each frame until the queue is empty. TextureAtlasSet groups file names per
 * screen for loadTextureAtlas and unloadTextureAtlas. Home textures are loaded one at a time and
 * synchronously, and files ending in .dat2 are decrypted with key material from the session's
 * asset info list.
 */
package com.quatera.school.framework;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.quatera.school.api.ApiConstants;
import com.quatera.school.api.asset.model.AssetInfo;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.AiHolder;
import com.quatera.school.entity.staticdata.AnimationCharaHolder;
import com.quatera.school.entity.staticdata.AnimationLink2Holder;
import com.quatera.school.entity.staticdata.AnimationLinkHolder;
import com.quatera.school.entity.staticdata.AnimationTitleHolder;
import com.quatera.school.entity.staticdata.AwardHolder;
import com.quatera.school.entity.staticdata.BoxListHolder;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.CollectionDataHolder;
import com.quatera.school.entity.staticdata.ExpansionHolder;
import com.quatera.school.entity.staticdata.ExpansionMapHolder;
import com.quatera.school.entity.staticdata.ExploreHolder;
import com.quatera.school.entity.staticdata.FunctionDecoHolder;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.entity.staticdata.ItemLimitHolder;
import com.quatera.school.entity.staticdata.LevelHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.MapDataHolder;
import com.quatera.school.entity.staticdata.QuestHolder;
import com.quatera.school.entity.staticdata.RecycleHolder;
import com.quatera.school.entity.staticdata.RoomDefaultHolder;
import com.quatera.school.entity.staticdata.RoomListHolder;
import com.quatera.school.entity.staticdata.RoomQuestHolder;
import com.quatera.school.entity.staticdata.RoomShopHolder;
import com.quatera.school.entity.staticdata.SearchCharacterHolder;
import com.quatera.school.entity.staticdata.SearchHouseHolder;
import com.quatera.school.entity.staticdata.SearchLvHolder;
import com.quatera.school.entity.staticdata.SettingHolder;
import com.quatera.school.entity.staticdata.ShellHolder;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.entity.staticdata.StoryScriptHolder;
import com.quatera.school.entity.staticdata.TipsHolder;
import com.quatera.school.entity.staticdata.TradeDecoHolder;
import com.quatera.school.entity.staticdata.TradeItemHolder;
import com.quatera.school.framework.download.AssetDownloadManager;
import com.quatera.school.framework.loaders.CryptoTextureLoader2;

import java.io.IOException;
import java.util.Locale;

/**
 * Used as a process-wide singleton through INSTANCE, so every caller shares one rootStage and one
 * AssetManager.
 */
public class ResourceManager {
	/**
	 * Null until init runs, and every other method dereferences it, so calling any of them before
	 * init throws NullPointerException.
	 */
	RootStage rootStage;

	public static final String POPPIN_PNG = "poppin.png";

	public static ResourceManager INSTANCE = new ResourceManager();

	public void init(RootStage rootStage) {
		this.rootStage = rootStage;
	}

	/**
	 * Blocks until the title textures and atlas are ready, so the logo and title screens can draw
	 * them at once, then loads localized strings for the session language. A localization failure
	 * is logged and only requests shutdown through Gdx.app.exit, and the method still returns
	 * normally.
	 */
	public void beforeLogo() {
		long begin = System.currentTimeMillis();
		AssetManager assetManager = rootStage.assetManager;

		// poppin
		assetManager.load(POPPIN_PNG, Texture.class);
		// These three names match TextureAtlasSet.TITLE, and AssetManager counts references, so
		// loading TITLE later adds a second reference that needs its own unload.
		assetManager.load("image/title.txt", TextureAtlas.class);
		assetManager.load("image/title100-1.png", Texture.class);
		assetManager.load("image/title102-1.png", Texture.class);
		assetManager.finishLoading();

		// locale
		try {
			LocalizeHolder.INSTANCE.load(rootStage, rootStage.gameData.sessionData.lang);
		} catch (Exception e) {
			Logger.debug("error", e);
			Gdx.app.exit();
		}
		Logger.debug("beforeLogo load Time: " + (System.currentTimeMillis() - begin) + "ms");
	}

	/**
	 * Only queues the atlases and sounds, which finish later through waitAssets. The JSON holders
	 * are read synchronously in this call, and any IOException is rethrown as a RuntimeException,
	 * so setupMove runs only after every holder has loaded.
	 */
	public void afterLogo() {
		long begin = System.currentTimeMillis();
		AssetManager assetManager = rootStage.assetManager;

		assetManager.load("image/loading_1.txt", TextureAtlas.class);
		assetManager.load("image/common.txt", TextureAtlas.class);
		assetManager.load("image/common_pop_1.txt", TextureAtlas.class);
		assetManager.load(TextureAtlasConstants.ITEM, TextureAtlas.class);
		assetManager.load(TextureAtlasConstants.CROP, TextureAtlas.class);

		assetManager.load(TextureAtlasConstants.EFFECT, TextureAtlas.class);
		assetManager.load("image/product_1.txt", TextureAtlas.class);
		assetManager.load("image/object_1.txt", TextureAtlas.class);
		assetManager.load("image/home_ui_1.txt", TextureAtlas.class);
		assetManager.load("image/social/social.txt", TextureAtlas.class);
		assetManager.load("image/menu_1.txt", TextureAtlas.class);

		// sounds
		assetManager.load("se/game_start.mp3", Sound.class);
		assetManager.load("se/ok.wav", Sound.class);
		assetManager.load("se/ok_mes.wav", Sound.class);
		assetManager.load("se/dialog1.wav", Sound.class);
		assetManager.load("se/dialog2.wav", Sound.class);
		assetManager.load("se/pop.wav", Sound.class);
		assetManager.load("se/shell.wav", Sound.class);
		assetManager.load("se/ruby.wav", Sound.class);
		assetManager.load("se/startup.mp3", Sound.class);

		assetManager.load("se/hold.wav", Sound.class);
		assetManager.load("se/plant.wav", Sound.class);
		assetManager.load("se/production_start.wav", Sound.class);
		assetManager.load("se/production_end.wav", Sound.class);
		assetManager.load("se/get.wav", Sound.class);
		assetManager.load("se/get_harvest.wav", Sound.class);
		assetManager.load("se/get_shell.wav", Sound.class);
		assetManager.load("se/box.wav", Sound.class);
		assetManager.load("se/sit.wav", Sound.class);
		assetManager.load("se/board.wav", Sound.class);

		assetManager.load("se/nature_deco.wav", Sound.class);
		assetManager.load("se/manmade_deco.wav", Sound.class);
		assetManager.load("se/water_deco.wav", Sound.class);
		assetManager.load("se/curtain_1.wav", Sound.class);
		assetManager.load("se/curtain_2.wav", Sound.class);
		assetManager.load("se/curtain_3.wav", Sound.class);

		assetManager.load("se/hit.wav", Sound.class);

		assetManager.load("se/adventure.mp3", Sound.class);
		assetManager.load("se/heart.mp3", Sound.class);
		assetManager.load("se/kira.wav", Sound.class);
		assetManager.load("se/knock.mp3", Sound.class);
		assetManager.load("se/close.mp3", Sound.class);

		//json
		try {
			ShopHolder.INSTANCE.load();
			LevelHolder.INSTANCE.load();
			MapDataHolder.INSTANCE.load();
			QuestHolder.INSTANCE.load();
			CharaHolder.INSTANCE.load();
			FunctionDecoHolder.INSTANCE.load();
			ShellHolder.INSTANCE.load();
			CollectionDataHolder.INSTANCE.load();
			ItemHolder.INSTANCE.load();
			ItemLimitHolder.INSTANCE.load();
			ExpansionHolder.INSTANCE.load();
			ExploreHolder.INSTANCE.load();
			AnimationCharaHolder.INSTANCE.load();
			SettingHolder.INSTANCE.load();
			AnimationTitleHolder.INSTANCE.load();
			AwardHolder.INSTANCE.load();
			StoryScriptHolder.INSTANCE.load();
			AnimationLinkHolder.INSTANCE.load();
			AnimationLink2Holder.INSTANCE.load();
			ExpansionMapHolder.INSTANCE.load();
			TipsHolder.INSTANCE.load();
			AiHolder.INSTANCE.load();
			RoomShopHolder.INSTANCE.load();
			RoomListHolder.INSTANCE.load();
			RoomQuestHolder.INSTANCE.load();
			RoomDefaultHolder.INSTANCE.load();
			BoxListHolder.INSTANCE.load();
			SearchCharacterHolder.INSTANCE.load();
			SearchLvHolder.INSTANCE.load();
			SearchHouseHolder.INSTANCE.load();
			RecycleHolder.INSTANCE.load();
			TradeDecoHolder.INSTANCE.load();
			TradeItemHolder.INSTANCE.load();

			// Runs after the holder loads inside the same try block, so a read error skips it.
			rootStage.gameData.sessionData.setupMove();
		} catch (IOException e) {
			throw new RuntimeException("json read error", e);
		}
		Logger.debug("afterLogo load Time: " + (System.currentTimeMillis() - begin) + "ms");
	}

	/**
	 * Advances the AssetManager queue by one step and runs onLoaded only once nothing is left
	 * queued. With an empty queue the callback runs on the first call. A failed asset surfaces as
	 * an exception from update, which LoadingWaiter catches.
	 */
	public void waitAssets(Runnable onLoaded) {
		AssetManager assetManager = rootStage.assetManager;
		if (assetManager.update()) {
			onLoaded.run();
		}
	}

	/**
	 * Loads nothing: it copies the BGM and sound managers from the environment onto rootStage so
	 * later screens can reach them there.
	 */
	public void beforeTitle() {
		RootStage rootStage = this.rootStage;
		rootStage.bgmManager = rootStage.environment.getBgmManager();
		rootStage.seManager = rootStage.environment.getSoundManager();
	}

	/**
	 * Only queues files, so the logged time covers queueing, not loading, and the files stay
	 * unavailable until waitAssets reports completion.
	 */
	public void beforeGame() {
		long begin = System.currentTimeMillis();
		AssetManager assetManager = rootStage.assetManager;

		assetManager.load("se/select.wav", Sound.class);
		assetManager.load("se/success1.mp3", Sound.class);
		assetManager.load("se/success2.mp3", Sound.class);
		assetManager.load("se/success3.mp3", Sound.class);
		assetManager.load("se/failed.wav", Sound.class);
		assetManager.load("se/surprise1.wav", Sound.class);
		assetManager.load("se/surprise2.wav", Sound.class);
		assetManager.load("image/layout_1.txt", TextureAtlas.class);
		assetManager.load(TextureAtlasConstants.EMO, TextureAtlas.class);

		assetManager.load("image/tutorial_1.txt", TextureAtlas.class);
		assetManager.load("image/tutori_window_message_1.txt", TextureAtlas.class);
		Logger.debug("beforeGame load Time: " + (System.currentTimeMillis() - begin) + "ms");
	}

	/**
	 * Queues the farm atlases without waiting, and the logged time measures only the queueing.
	 * disposeFarm releases these same names.
	 */
	public void startGame() {
		long begin = System.currentTimeMillis();
		AssetManager assetManager = rootStage.assetManager;

		assetManager.load(TextureAtlasConstants.QUEST, TextureAtlas.class);

		assetManager.load("image/award_1.txt", TextureAtlas.class);
		assetManager.load(TextureAtlasConstants.ROULETTE_ANIMATION, TextureAtlas.class);

		assetManager.load(TextureAtlasConstants.BG, TextureAtlas.class);
		assetManager.load(TextureAtlasConstants.BGDECO, TextureAtlas.class);
		assetManager.load(TextureAtlasConstants.BGDECO_ROAD, TextureAtlas.class);
		assetManager.load(TextureAtlasConstants.BGDECO_SUBMAP, TextureAtlas.class);
		assetManager.load(TextureAtlasConstants.HOME_THUMBNAIL, TextureAtlas.class);
		Logger.debug("startGame load Time: " + (System.currentTimeMillis() - begin) + "ms");
	}

	/**
	 * Drops one reference for each atlas queued by startGame, plus DECO and CHARA. An atlas that
	 * another load still references stays in memory until its count reaches zero.
	 */
	public void disposeFarm() {
		AssetManager assetManager = rootStage.assetManager;

		assetManager.unload(TextureAtlasConstants.QUEST);
		assetManager.unload("image/award_1.txt");
		assetManager.unload(TextureAtlasConstants.ROULETTE_ANIMATION);
		assetManager.unload(TextureAtlasConstants.BG);
		assetManager.unload(TextureAtlasConstants.BGDECO);
		assetManager.unload(TextureAtlasConstants.BGDECO_ROAD);
		assetManager.unload(TextureAtlasConstants.BGDECO_SUBMAP);
		assetManager.unload(TextureAtlasConstants.HOME_THUMBNAIL);
		assetManager.unload(TextureAtlasConstants.DECO);
		assetManager.unload(TextureAtlasConstants.CHARA);
	}

	/**
	 * Blocks until the tutorial atlas and bell sound are ready. finishLoading drains the whole
	 * queue, so anything still pending from earlier phases is completed here too.
	 */
	public void beforeTutorial() {
		Logger.debug("before Tutorial");
		AssetManager assetManager = rootStage.assetManager;

		assetManager.load("image/tutorial_image_1.txt", TextureAtlas.class);

		assetManager.load("se/bell.mp3", Sound.class);

		assetManager.finishLoading();
	}

	/**
	 * Releases the two tutorial assets that beforeTutorial loaded.
	 */
	public void afterTutorial() {
		Logger.debug("after Tutorial");
		AssetManager assetManager = rootStage.assetManager;
		assetManager.unload("image/tutorial_image_1.txt");

		assetManager.unload("se/bell.mp3");
	}

	/**
	 * Loads the HOME set and blocks, which also completes any other assets still in the queue.
	 */
	public void beginHome() {
		loadTextureAtlas(TextureAtlasSet.HOME);
		rootStage.assetManager.finishLoading();
	}

	/**
	 * Unloading takes effect immediately, so the finishLoading call only completes other queued
	 * loads.
	 */
	public void endHome() {
		unloadTextureAtlas(TextureAtlasSet.HOME);
		rootStage.assetManager.finishLoading();
	}

	/**
	 * Each name is treated as a format pattern filled from args. For example, TUTORIAL_HELP with
	 * argument 3 yields "image/help/help-3.txt", while "image/info_1.txt" has no specifier and
	 * stays unchanged. Locale.ROOT keeps digits ASCII on every device locale. Names ending in .txt
	 * load as atlases and the rest, such as the title PNGs, load as plain textures.
	 */
	public void loadTextureAtlas(TextureAtlasSet set, Object... args) {
		Logger.debug("load Textures:set=" + set.name());
		for (String assetName : set.assetNames) {
			String fileName = String.format(Locale.ROOT, assetName, args);
			if (fileName.endsWith(".txt")) {
				rootStage.assetManager.load(fileName, TextureAtlas.class);
			} else {
				rootStage.assetManager.load(fileName, Texture.class);
			}
		}
	}

	/**
	 * Must be given the same args as the matching loadTextureAtlas call, or the formatted names
	 * differ and other files are unloaded.
	 */
	public void unloadTextureAtlas(TextureAtlasSet set, Object... args) {
		Logger.debug("unload Textures:set=" + set.name());
		for (String assetName : set.assetNames) {
			String fileName = String.format(Locale.ROOT, assetName, args);
			rootStage.assetManager.unload(fileName);
		}
	}

	/**
	 * The three public loaders differ only in the log text and in the AssetType that selects the
	 * decryption entry for .dat2 files.
	 */
	public Texture loadHomeWallpaperTexture(String assetName) {
		Logger.debug("load home_wallpaper:" + assetName);
		return loadSingleTexture(assetName, AssetDownloadManager.AssetType.home_wallpaper);
	}

	public Texture loadHomeFloorTexture(String assetName) {
		Logger.debug("load home_floor:" + assetName);
		return loadSingleTexture(assetName, AssetDownloadManager.AssetType.home_floor);
	}

	public Texture loadHomeBgImageTexture(String assetName) {
		Logger.debug("load home_bg_image texture:" + assetName);
		return loadSingleTexture(assetName, AssetDownloadManager.AssetType.home_bg_image);
	}

	/**
	 * Encrypted .dat2 files use the first asset info whose assetType parses to the requested type.
	 * Its key and IV are turned into UTF-8 bytes for CryptoTextureLoader2. The list needs an entry
	 * of that type, and an assetType string that is not an enum constant makes valueOf throw. Both
	 * branches use linear filtering, then block and return the loaded texture.
	 */
	private Texture loadSingleTexture(String assetName, AssetDownloadManager.AssetType type) {
		AssetManager assetManager = rootStage.assetManager;
		if (assetName.endsWith(".dat2")) {
			CryptoTextureLoader2.CryptoTextureParameter2 textureParam2 = new CryptoTextureLoader2.CryptoTextureParameter2();
			AssetInfo assetInfo = null;
			for (AssetInfo info : rootStage.gameData.sessionData.assetInfoList) {
				// Matching stops at the first entry, so later entries of the same type are never
				// used.
				if (AssetDownloadManager.AssetType.valueOf(info.assetType) == type) {
					assetInfo = info;
					break;
				}
			}
			textureParam2.key = assetInfo.secretKey.getBytes(ApiConstants.UTF8);
			textureParam2.iv = assetInfo.iv.getBytes(ApiConstants.UTF8);
			textureParam2.magFilter = Texture.TextureFilter.Linear;
			textureParam2.minFilter = Texture.TextureFilter.Linear;

			assetManager.load(assetName, Texture.class, textureParam2);
		} else {
			TextureLoader.TextureParameter textureParam = new TextureLoader.TextureParameter();
			textureParam.magFilter = Texture.TextureFilter.Linear;
			textureParam.minFilter = Texture.TextureFilter.Linear;

			assetManager.load(assetName, Texture.class, textureParam);
		}
		// Drains the whole queue rather than just this file, and it must finish before get can
		// succeed.
		assetManager.finishLoading();
		return assetManager.get(assetName, Texture.class);
	}

	/**
	 * Each load through the home texture methods adds a reference, so each one needs exactly one
	 * matching call here.
	 */
	public void unloadHomeTexture(String assetName) {
		Logger.debug("unload home texture:" + assetName);
		rootStage.assetManager.unload(assetName);
	}

	/**
	 * Each constant lists the files for one screen or popup. Sets with no names only log when
	 * loaded or unloaded. Shared files such as image/shop.txt stay loaded while any set that uses
	 * them is loaded. A name listed twice, like image/keep_1.txt in CHARACTER_HOUSE, gets two
	 * references and two unloads, which balance.
	 */
	public enum TextureAtlasSet {
		HOME_DECO(TextureAtlasConstants.HOME_DECO, TextureAtlasConstants.HOME_THUMBNAIL),
		HOME(TextureAtlasConstants.HOME_WINDOW),
		TRAVEL("image/travel_illust_back0_1.txt", TextureAtlasConstants.TRAVEL),
		TRAVEL_BG1("image/travel_illust_back1_1.txt"),
		TRAVEL_BG2("image/travel_illust_back_2_1.txt"),
		TITLE("image/title.txt", "image/title100-1.png", "image/title102-1.png"),
		LANG_ALERT("image/lang_alert_1.txt"),
		COLLECTION("image/collection_1.txt", TextureAtlasConstants.ROULETTE, "image/shop.txt"),
		SOCIAL(),
		LEVELUP("image/lvup_1.txt", "image/collection_window_detail2_1.txt"),
		WAREHOUSE("image/keep_1.txt", "image/lvup_1.txt", "image/shop.txt"),
		SHOP_ANDROID("image/shop.txt", "image/recycle_1.txt", "image/reward_android.txt"),
		SHOP_IOS("image/shop.txt", "image/recycle_1.txt", "image/reward_ios.txt"),
		MENU(),
		DECO_PREVIEW("image/collection_window_detail2_1.txt"),
		WEBVIEW("image/info_1.txt", "image/collection_window_detail2_1.txt"),
		TUTORIAL_HELP("image/help/help-%d.txt", "image/info_1.txt"),
		INPUT_CODE(),
		PURCHASE_IOS("image/shop.txt", "image/money_1.txt", "image/reward_ios.txt"),
		PURCHASE_ANDROID("image/shop.txt", "image/money_1.txt", "image/reward_android.txt"),
		EVENT("image/event.txt", "image/lvup_1.txt"),
		ANNOUNCEMENT("image/firstcamp.txt"),
		FIRST_PURCHASE_CAMPAIGN("image/firstcamp.txt", "image/sale_banner_firstcamp_bg_1.txt"),
		REWARD_BANNER("image/reward_android.txt", "image/collection_1.txt"),
		EXPANSION_ITEM_SHOP("image/shop.txt"),
		SALE("image/firstcamp.txt", "image/money_1.txt", "image/sale_banner_ruby_bg_1.txt"),
		PURCHASE_BONUS("image/firstcamp.txt", "image/itemback_banner_default.txt", TextureAtlasConstants.ROULETTE, "image/sale_banner_itemback_bg_1.txt"),
		WELCOME_PACKAGE_PURCHASE("image/firstcamp.txt", "image/sale_pop_welcomepack_bg_1.txt"),
		WELCOME_PACKAGE_ANNOUNCE("image/sale_banner_welcomepack_bg_1.txt"),
		WELCOME_PACKAGE_RECEIVE("image/sale_banner_welcomepack_bg_1.txt"),
		DOWNLOAD("image/info_1.txt"),
		ROOM_QUEST("image/home_quest.txt"),
		VIEW_FARM(),
		INFO(),
		RANKING_EVENT("image/event.txt", "image/firstcamp.txt"),
		RANKING_REWARD("image/limiteve_incentive_base_1.txt"),
		PARTY("image/party.txt", "image/party_main_1.txt"),
		PARTY_UNLOCK_ROOM_DECO("image/home_quest.txt"),
		GACHA("image/gacha/gacha.txt", "image/shop.txt", "image/lvup_1.txt", "image/collection_window_detail2_1.txt", "image/expedition.txt", "image/gacha_roulette_anime_1.txt", "image/recycle_1.txt"),
		GACHA_ANNOUNCEMENT("image/gacha/gacha.txt", "image/sale_banner_gacha_bg1_1.txt", "image/sale_banner_gacha_bg2_1.txt", "image/sale_banner_gacha_bg3_1.txt", "image/firstcamp.txt"),
		CHARACTER_HOUSE(TextureAtlasConstants.EFFECT, "image/firstcamp.txt", "image/keep_1.txt", "image/keep_1.txt", "image/lvup_1.txt", "image/expedition.txt", "image/expeditionhouse_stripe_1.txt", "image/collection_1.txt", "image/shop.txt"),
		RECYCLE_SHOP("image/shop.txt", "image/recycle_1.txt"),
		;
		/**
		 * Holds format patterns rather than final file names, since loadTextureAtlas and
		 * unloadTextureAtlas format each entry with their args.
		 */
		public final String[] assetNames;

		private TextureAtlasSet(String... assetNames) {
			this.assetNames = assetNames;
		}
	}

	public void initDebug() {
	}

	/**
	 * ローディングを待って、ステートを遷移するための共通クラス
	 */
	public abstract class LoadingWaiter {
		/**
		 * Holds the repeating action so the callbacks inside it can remove it from the actor. The
		 * assignment happens before addAction runs, so the field is set before the first tick.
		 */
		RepeatAction waitLoading;

		/**
		 * Adds a forever action that calls waitAssets on each act of the actor. When loading
		 * completes, the action removes itself and calls onLoad. If an exception is thrown, it
		 * removes itself and passes the exception to onError. Calling this again before completion
		 * replaces waitLoading, and only the newest action can then be removed by these callbacks.
		 */
		public void waitWith(Actor actor) {
			actor.addAction(waitLoading = Actions.forever(Actions.run(new Runnable() {
				@Override
				public void run() {
					try {
						waitAssets(new Runnable() {
							@Override
							public void run() {
								actor.removeAction(waitLoading);
								onLoad();
							}
						});
					} catch (Throwable t) {
						actor.removeAction(waitLoading);
						onError(t);
					}
				}
			})));
		}

		/**
		 * Called once, after the queue has emptied and the polling action has been removed.
		 */
		public abstract void onLoad();

		/**
		 * By default a loading failure is swallowed once polling stops, so subclasses override
		 * this to report it.
		 */
		public void onError(Throwable t) {
			//nop
		}
	}
}
