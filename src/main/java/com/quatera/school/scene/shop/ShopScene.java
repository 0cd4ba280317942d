/*
 * Runs the decoration shop screen for the farm or a home room: it builds one ShopTab per tab
 * model, shows the current tab's scroll pane, and routes every item action through a per-tab
 * ShopCallbackImpl. A new deco is bought in three steps: the shop closes, the farm or home scene
 * runs placement or a floor/wallpaper preview, and on success buyDeco or buyLimit pays. The model,
 * the tabs map, the scroll field and the arrows always describe the current tab, and onTabSwitch
 * keeps them in step. The constructor loads the atlas and advances the story before init builds
 * the screen. On close, closeScene saves each tab's scroll offset to session data, and dispose
 * unloads the atlas.
 */
package com.quatera.school.scene.shop;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.EdgingTextObject;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.component.MiniPopup;
import com.quatera.school.component.RewardButtons;
import com.quatera.school.component.ScrollPaneH;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.NetworkErrorDialog;
import com.quatera.school.component.dialog.ShortDialog;
import com.quatera.school.component.dialog.ShortRubyDialog;
import com.quatera.school.component.dialog.ShortShellDialog;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.HomeConstants;
import com.quatera.school.entity.FarmMode;
import com.quatera.school.entity.HomeTileData;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.staticdata.Award;
import com.quatera.school.entity.staticdata.AwardHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.RoomShop;
import com.quatera.school.entity.staticdata.RoomShopHolder;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.framework.ContentAreaMargin;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PackageType;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.framework.TileUtil;
import com.quatera.school.logic.CalcUtil;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.logic.HomeDataManager;
import com.quatera.school.logic.LimitedDecoManager;
import com.quatera.school.logic.QuestManager;
import com.quatera.school.logic.RoomQuestManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.IconLayer;
import com.quatera.school.scene.farm.TopButton;
import com.quatera.school.scene.farm.home.HomePreviewCallback;
import com.quatera.school.scene.farm.home.HomeScene;
import com.quatera.school.scene.farm.home.HomeTileUtil;
import com.quatera.school.scene.purchase.PurchaseScene;
import com.quatera.school.scene.recycleshop.RecycleShopScene;
import com.quatera.school.scene.recycleshop.recycle.RecycleDataManager;
import com.quatera.school.scene.recycleshop.recycle.model.RecyclableDecoType;
import com.quatera.school.scene.recycleshop.tab.RecycleShopTabButton;
import com.quatera.school.scene.shop.model.ShopItemModel;
import com.quatera.school.scene.shop.model.ShopModel;
import com.quatera.school.scene.shop.model.ShopTabModel;

public class ShopScene extends SceneObject {
	/**
	 * Keyed by TabType.index, with capacity set to the number of tab types. setupTabContent fills
	 * it, and it is cleared and rebuilt when the recycle scene closes.
	 */
	private final IntMap<ShopTab> tabs = new IntMap<>(ShopTabModel.TabType.values().length);
	/**
	 * Picked per platform in the constructor and unloaded in dispose, so the same set is released
	 * that was loaded.
	 */
	private final ResourceManager.TextureAtlasSet atlasSet;
	private final EdgingTextObject title = new EdgingTextObject(rootStage, 512, 32);
	/**
	 * One window reused for every item; its currentItem records which item it is showing, or null
	 * when closed.
	 */
	private final InfoWindow infoWindow = new InfoWindow();
	/**
	 * Public and reassigned: the recycle scene's close handler replaces it with a fresh ShopModel
	 * built from current game data.
	 */
	public ShopModel model;
	private IconLayer.Mode mode;

	/**
	 * Always the scroll pane of the current tab. onTabSwitch swaps it, and closeScene reads its
	 * scrollX to remember the position.
	 */
	private ScrollPaneH scroll;
	/**
	 * Two arrow images taken from the current scroll pane; they are removed and re-added whenever
	 * the pane changes.
	 */
	private AtlasImage[] arrows;
	/**
	 * At most one mini popup is open at a time; a new one or a tab switch closes the previous one
	 * at once.
	 */
	private MiniPopup popup;
	private CloseButton closeButton;
	private Group tabGroup;
	private HomeScene homeScene; //家具ショップから開いた場合のみ値が入っている

	/**
	 * Set by the floor/wallpaper preview callbacks in deployNewDeco and read later in
	 * finishDeployRoomDeco. That later read decides whether a limited or sale item goes to storage
	 * or replaces the room's floor or wallpaper.
	 */
	private boolean clickFloorWallPaperStorage;

	/**
	 * Added to farmScene.mainStatus rather than to this scene's layers, so closeScene has to
	 * remove it explicitly.
	 */
	private TopButton purchaseButton;

	private RewardButtons rewardButtons;

	/**
	 * Stays null while the recycle tutorial is unfinished; every later use checks for null first.
	 */
	private RecycleShopTabButton recycleButton;
	private final FarmScene farmScene;

	//家具ショップからの場合はHomeSceneを渡す
	public ShopScene(RootStage rootStage, FarmScene farmScene, IconLayer.Mode mode) {
		// Passes -1 as the room id, the same value the recycle close handler uses when there is no
		// homeScene.
		this(rootStage, farmScene, mode, -1);
	}

	public ShopScene(RootStage rootStage, HomeScene homeScene, IconLayer.Mode mode) {
		// this(...) has to come first in a Java constructor, so homeScene is still null while the
		// delegated constructor runs and is only assigned afterwards.
		this(rootStage, homeScene.farmScene, mode, homeScene.currentRoom.id);
		this.homeScene = homeScene;
	}

	public ShopScene(RootStage rootStage, FarmScene farmScene, IconLayer.Mode mode, int selectedRoomId) {
		super(rootStage, false);
		this.farmScene = farmScene;
		this.useAnimation = false;
		this.model = new ShopModel(rootStage.gameData, mode, selectedRoomId);
		this.mode = mode;
		this.autoDisposables.add(title);

		// iOS gets its own shop atlas set and every other platform uses the Android one.
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			this.atlasSet = ResourceManager.TextureAtlasSet.SHOP_IOS;
		} else {
			this.atlasSet = ResourceManager.TextureAtlasSet.SHOP_ANDROID;
		}
		// Only queues the atlas; init calls finishLoading before anything reads image/shop.txt.
		com.quatera.school.framework.ResourceManager.INSTANCE.loadTextureAtlas(atlasSet);
		this.autoDisposables.add(infoWindow);

		// Story 6 steps 10 through 19 advance one story action when the shop opens.
		int step = UserDataManager.getStoryProgress(rootStage.gameData, 6);
		if (10 <= step && step < 20) {
			farmScene.storyManager.nextAction();
		}
		// Tutorial progress 50 becomes 53 here; addTutorialArrow checks for 53 to point at its
		// target item.
		if (farmScene.isTutorial() && this.rootStage.gameData.coreData.tutorial_progress == 50) {
			farmScene.storyManager.nextAction();
			this.rootStage.gameData.coreData.tutorial_progress = 53;
		}
	}

	@Override
	protected void init(Group baseContentLayer) {
		// Blocks until queued assets, including the atlas from the constructor, are loaded, so the
		// asset lookups below do not fail.
		rootStage.assetManager.finishLoading();
		this.fill.setVisible(false);
		// Hidden while the shop is open and restored in onCloseAnimation.
		this.farmScene.mainStatus.showXp = false;

		// Must run before tabs.get below and before setupTabButtonLayer, since both read the tabs
		// map it fills.
		setupTabContent();
		initBg(baseContentLayer);

		title.setFont(1);
		// FARM uses the shop title edge constant, HOME uses a literal blue, and any other mode
		// leaves the edge color null.
		Color edgeColor = mode == IconLayer.Mode.FARM ? ColorConstants.SHOP_TITLE_EDGE : mode == IconLayer.Mode.HOME ? new Color(
				0x01 / 255f, 0x86 / 255f, 0xb9 / 255f, 1) : null;

		title.setEdgeColor(edgeColor);
		title.setColor(ColorConstants.SHOP_TITLE);
		title.setText(model.getCurrentTab().title, 32, 0, -1);
		baseContentLayer.addActor(title);
		PositionUtil.setAnchor(title, 2, -10, -15);

		ShopTab tab = tabs.get(model.getCurrentTab().type.index);
		// scroll has to be assigned before addArrows, which takes its arrow images from this pane.
		this.scroll = tab.getScroll();
		baseContentLayer.addActor(scroll);
		PositionUtil.setAnchor(scroll, 1, 0, 0);
		tab.select();

		addArrows(baseContentLayer);
		setupTabButtonLayer();

		closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				ShopScene.this.closeScene();
			}
		};
		// Shrinks the button to three quarters of its current scale.
		closeButton.setScale(closeButton.getScaleX() * (3.0f / 4.0f));
		baseContentLayer.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, 18, -10, -10);

		// The close button is hidden during either tutorial or while story 6 is between steps 10
		// and 99, so the shop cannot be left mid-story.
		int step = UserDataManager.getStoryProgress(rootStage.gameData, 6);
		if (farmScene.isTutorial() || farmScene.isSecondTutorial() || 10 <= step && step < 100) {
			closeButton.setVisible(false);
		}

		final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		this.purchaseButton = new TopButton(rootStage, common.findRegion("common_button_square", 3), common.findRegion(
				"common_button_rubyshop")) {
			@Override
			public void onClick() {
				// While the purchase scene is showing, this button is hidden, and it reappears
				// when that scene's close animation ends.
				new PurchaseScene(rootStage, farmScene) {
					@Override
					public void onShowAnimationComplete() {
						super.onShowAnimationComplete();
						purchaseButton.setVisible(false);
					}

					@Override
					public void onCloseAnimation() {
						super.onCloseAnimation();
						purchaseButton.setVisible(true);
					}
				}.showScene(ShopScene.this);
			}
		};
		purchaseButton.setScale(0.18f);

		farmScene.mainStatus.addActor(purchaseButton);

		this.purchaseButton.setIconScale(2.2f);
		this.purchaseButton.setIconOffset(0, 5);
		// The hit padding is half the button's own width and height, which widens the touch area
		// around the small 0.18-scaled icon.
		this.purchaseButton.setHitPadding(purchaseButton.getWidth() / 2, purchaseButton.getHeight() / 2);
		PositionUtil.setAnchor(purchaseButton, 20, -30, 40);

		// Shown only when the current mode's story manager is not active; other modes leave
		// visibility unchanged.
		if (mode == IconLayer.Mode.FARM) {
			this.purchaseButton.setVisible(!farmScene.storyManager.isActive());
		} else if (mode == IconLayer.Mode.HOME) {
			this.purchaseButton.setVisible(!homeScene.storyManager.isActive());
		}

		// Reward buttons, and the banner dialog that makes them blink, exist only outside both
		// tutorials and the limited tutorial.
		if (!farmScene.isTutorial() && !farmScene.isSecondTutorial() && !ShopLogic.isLimitedTutorial(rootStage.gameData)) {
			this.rewardButtons = RewardButtons.create(rootStage, farmScene, this);
			baseContentLayer.addActor(this.rewardButtons);
			PositionUtil.setAnchor(rewardButtons, 18, 0, 0);
			if (model.shouldShowRewardBannerDialog(rootStage.environment.getTimeZone(), Gdx.app.getType())) {
				RewardBannerDialog dialog = new RewardBannerDialog(rootStage) {
					@Override
					public void onShowAnimationComplete() {
						super.onShowAnimationComplete();
						rewardButtons.blink();
					}
				};
				// The banner is shown 0.1 seconds after init rather than at once, and it blinks
				// the reward buttons when its show animation ends.
				this.addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
					@Override
					public void run() {
						dialog.showScene(ShopScene.this);
					}
				})));
			}
		}


		//リサイクルのチュートリアル段階じゃないと作成
		if (!RecycleDataManager.hasNotFinishedRecycleTutorial(rootStage.gameData)) {
			// Opens the recycle scene without animation and hides this shop's content while that
			// scene is on top. On close, the model, the tabs and the tab buttons are rebuilt from
			// game data, so the shop shows current data after recycling.
			recycleButton = new RecycleShopTabButton(rootStage, RecycleShopScene.RecycleShopTab.RECYCLE) {
				@Override
				protected void onClick() {
					final RecyclableDecoType.RecyclableDecoTypeCategory category = getDefaultDisplayCategory();
					final RecycleShopScene scene = new RecycleShopScene(rootStage, this.tab, ShopScene.this.farmScene, category) {
						@Override
						public void onShowAnimationComplete() {
							super.onShowAnimationComplete();
							ShopScene.this.contentLayer.setVisible(false);
							useAnimation = false;
							ShopScene.this.useAnimation = false;
						}

						@Override
						public void closeScene() {
							super.closeScene();
							// Order matters: the tabs are cleared before setupTabContent refills
							// them, and the old tab buttons are removed from tabGroup before
							// setupTabButtonLayer adds the new ones.
							ShopScene.this.tabs.clear();
							ShopScene.this.model = new ShopModel(rootStage.gameData, ShopScene.this.mode,
									ShopScene.this.homeScene != null ? ShopScene.this.homeScene.currentRoom.id : -1);
							ShopScene.this.setupTabContent();
							ShopScene.this.tabGroup.clearChildren();
							ShopScene.this.setupTabButtonLayer();
							final int tabIndex = ShopScene.this.model.getCurrentTab().type.index;
							// Clicks the rebuilt current tab so the normal tab-selection path runs
							// on the new tab objects.
							ShopScene.this.tabs.get(tabIndex).onClick();

							ShopScene.this.contentLayer.setVisible(true);
							useAnimation = true;
							ShopScene.this.useAnimation = true;
						}
					};
					scene.useAnimation = false;
					scene.showScene(ShopScene.this);
				}

				private RecyclableDecoType.RecyclableDecoTypeCategory getDefaultDisplayCategory() {
					if (ShopScene.this.mode == IconLayer.Mode.HOME) {
						return RecyclableDecoType.RecyclableDecoTypeCategory.HOME;
					} else {
						return RecyclableDecoType.RecyclableDecoTypeCategory.FARM;
					}
				}
			};
			baseContentLayer.addActor(recycleButton);
			PositionUtil.setAnchor(recycleButton, 18, -130, -10);
			//Storageタブの時のみ表示
			recycleButton.setVisible(model.getCurrentTab().type == ShopTabModel.TabType.storage);
			// The reward buttons and the recycle button take turns: only one of them is visible,
			// depending on whether the storage tab is current.
			rewardButtons.setVisible(!recycleButton.isVisible());
		}

		// A search button built only in debug packages; it calls search on the current tab.
		if (PackageType.isDebugModePackage()) {
			CommonSmallButton button = new CommonSmallButton(rootStage) {
				@Override
				public void onClick() {
					tabs.get(model.getCurrentTab().type.index).search();
				}
			};
			baseContentLayer.addActor(button);
			// The button, its image group, image, shadow and touch area are all scaled down so the
			// button fits at half size with its label centered.
			button.setSize(button.getWidth() / 2, button.getHeight() / 2);
			button.imageGroup.setSize(button.imageGroup.getWidth() / 2, button.imageGroup.getHeight() / 2);

			PositionUtil.setCenter(button.imageGroup, 0, 0);

			BitmapTextObject buttonText = new BitmapTextObject(rootStage, 128, 64);
			button.imageGroup.addActor(buttonText);
			buttonText.setText("Search deco", 20, 0, -1);
			buttonText.setColor(Color.BLACK);
			PositionUtil.setCenter(buttonText, 0, 0);

			button.image.setScale(button.image.getScaleX() * 0.5f);
			PositionUtil.setCenter(button.image, 0, 0);
			button.shadow.setScale(button.shadow.getScaleX() * 0.5f);
			PositionUtil.setCenter(button.shadow, 5, -5);
			button.touchArea.setScale(button.touchArea.getScaleX() * 0.6f);
			PositionUtil.setCenter(button.touchArea, 0, 0);
			PositionUtil.setAnchor(button, 10, 10, -80);
		}

		// During either tutorial the guide arrow is added half a second after init instead of at
		// once.
		if (farmScene.isTutorial() || farmScene.isSecondTutorial()) {
			this.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					addTutorialArrow();
				}
			})));
		}

		if (ShopLogic.isLimitedTutorial(rootStage.gameData)) {
			// In the limited tutorial every item in the opening tab is made untouchable.
			tabs.get(model.getCurrentTab().type.index).items.forEach(item -> {
				item.touchArea.setTouchable(Touchable.disabled);
			});
		}
	}

	/**
	 * Builds one ShopTab per entry in model.tabs and skips the debug tab outside debug packages.
	 * Each tab gets its own ShopCallbackImpl bound to its tab model, so onTabSwitch knows which
	 * model to make current. Tabs are scaled to 0.66 and made untouchable during tutorials.
	 * Because the map is keyed by type index, a second model with the same index would replace the
	 * first.
	 */
	private void setupTabContent() {
		for (IntMap.Entry<ShopTabModel> entry : model.tabs) {
			ShopTabModel tabModel = entry.value;
			if (!PackageType.isDebugModePackage() && tabModel.type == ShopTabModel.TabType.debug) {
				continue;
			}
			ShopCallback callback = new ShopCallbackImpl(rootStage, tabModel, farmScene);
			ShopTab tab = new ShopTab(rootStage, tabModel, callback, mode);
			autoDisposables.add(tab);
			tab.setScale(tab.getScaleX() * 0.66f);
			if (farmScene.isTutorial() || farmScene.isSecondTutorial() || ShopLogic.isLimitedTutorial(rootStage.gameData)) {
				tab.setTouchable(Touchable.disabled);
			}
			this.tabs.put(tab.model.type.index, tab);
		}
	}

	/**
	 * Sizes the scene to the game area and stacks the background, the top and bottom bars and two
	 * illustrations. The fill is sized from getParent(), so the scene must already have a parent
	 * when init runs.
	 */
	private void initBg(Group baseContentLayer) {
		setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

		final TextureAtlas atlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);

		final FillRectObject bg = new FillRectObject(ColorConstants.SHOP_BG);
		bg.setSize(getParent().getWidth(), getParent().getHeight());
		baseContentLayer.addActor(bg);

		String regionName = "";
		if (mode == IconLayer.Mode.FARM) {
			regionName = "shop_top";
		} else if (mode == IconLayer.Mode.HOME) {
			regionName = "submap_shop_top";
		}

		AtlasImage top = new AtlasImage(atlas.findRegion(regionName));
		// Stretches the bar horizontally to the scene width and squashes it vertically to 0.65.
		top.setScale(getWidth() / top.getWidth(), 0.65f);
		baseContentLayer.addActor(top);
		PositionUtil.setAnchor(top, 2, 0, 0);

		TextureAtlas.AtlasRegion reg = atlas.findRegion("hooter");
		AtlasImage bottom = new AtlasImage(reg);
		bottom.setScale(getWidth() / bottom.getWidth(), 0.65f);
		baseContentLayer.addActor(bottom);
		PositionUtil.setAnchor(bottom, 4, 0, -5);

		AtlasImage illust1 = new AtlasImage(atlas.findRegion("shop_illust_chara1"));
		illust1.setOrigin(12);
		illust1.setScale(illust1.getScaleX() * 0.63f);
		baseContentLayer.addActor(illust1);
		PositionUtil.setAnchor(illust1, 12, 0, 0);

		AtlasImage illust2 = new AtlasImage(atlas.findRegion("shop_illust_chara2"));
		illust2.setOrigin(20);
		illust2.setScale(illust2.getScaleX() * 0.65f);
		baseContentLayer.addActor(illust2);
		PositionUtil.setAnchor(illust2, 20, 0, 0);
	}

	private void setupTabButtonLayer() {
		tabGroup = new Group();
		// The width is n tabs at 120 each plus 10 between each pair: with 4 tabs, 480 + 30 = 510.
		// Each tab is then placed at x = -30 + 130 * index, so at -30, 100, 230 and 360.
		tabGroup.setSize(tabs.size * 120 + (tabs.size - 1) * 10, 40);
		contentLayer.addActor(tabGroup);
		PositionUtil.setAnchor(tabGroup, 4, 0, 5);
		int index = 0;
		for (IntMap.Entry<ShopTab> entry : tabs) {
			final ShopTab tab = entry.value;
			tabGroup.addActor(tab);
			tab.setPosition(-30 + 130 * index, -15);
			index++;

			final int step = UserDataManager.getStoryProgress(rootStage.gameData, 6);
			// While story 6 is at step 25 or below, the limit tab gets a story arrow and is
			// re-enabled, overriding the tutorial disabling from setupTabContent.
			if (tab.model.type == ShopTabModel.TabType.limit && step <= 25) {
				farmScene.storyManager.addArrow(tab);
				farmScene.storyManager.currentArrow.setPosition(90, 100, 4);
				tab.setTouchable(Touchable.enabled);
			}
		}
	}

	@Override
	protected void dispose() {
		// Disposes each tab, then unloads the atlas set that the constructor loaded.
		for (ShopTab tab : tabs.values()) {
			tab.dispose();
		}
		tabs.clear();
		com.quatera.school.framework.ResourceManager.INSTANCE.unloadTextureAtlas(atlasSet);
	}

	@Override
	public void closeScene() {
		super.closeScene();
		this.purchaseButton.remove();
		if (mode == IconLayer.Mode.FARM) {
			farmScene.iconLayer.farmIconLayer.shopButton.setBlink(LimitedDecoManager.isNewLimitDeco(rootStage.gameData, mode));
			rootStage.gameData.sessionData.shopScroll.put(this.model.getCurrentTab().type.index, this.scroll.getScrollX());
			farmScene.iconLayer.showShopBadge(rootStage.gameData.userData.new_decos.size());
		} else if (mode == IconLayer.Mode.HOME) {
			homeScene.farmScene.iconLayer.homeIconLayer.shopButton.setBlink(LimitedDecoManager.isNewLimitDeco(rootStage.gameData, mode));
			rootStage.gameData.sessionData.roomShopScroll.put(this.model.getCurrentTab().type.index, this.scroll.getScrollX());
			farmScene.iconLayer.showRoomShopBadge(rootStage.gameData.homeData.new_home_deco.size());
		}
	}

	@Override
	public void onCloseAnimation() {
		super.onCloseAnimation();
		// Undoes the showXp = false set in init.
		this.farmScene.mainStatus.showXp = true;
	}

	/**
	 * チュートリアルなど禁止する
	 */
	@Override
	protected boolean onBack() {
		if (farmScene.isTutorial() || farmScene.isSecondTutorial()) {
			return false;
		} else if (ShopLogic.isLimitedTutorial(rootStage.gameData)) {
			return false;
		}
		return super.onBack();
	}

	/**
	 * Closes the shop without animation and starts placement. FARM goes through
	 * farmScene.startDeployDeco, and HOME branches on tabNumber: 1 is deco placement, 2 is a floor
	 * preview and 4 is a wallpaper preview. Any other tabNumber starts nothing. The last flag is
	 * true only for items that are neither limited nor on sale.
	 */
	private void deployNewDeco(final ShopItem item) {
		useAnimation = false;
		this.closeScene();

		// Story 6 step 25 advances one action when the first new deco is placed.
		if (UserDataManager.getStoryProgress(rootStage.gameData, 6) == 25) {
			farmScene.storyManager.nextAction();
		}
		final int id = item.model.id;
		final Runnable onSuccess = new Runnable() {
			@Override
			public void run() {
				Logger.debug("配置完了");
				// Limited and sale items go through buyLimit's server purchase, except in the
				// limited tutorial, which always uses the ordinary buyDeco.
				if (ShopLogic.isLimitedTutorial(rootStage.gameData)) {
					//チュートリアルは通常の購入
					buyDeco(item);
				} else if (item.model.isLimitedDeco() || item.model.isSale()) {
					buyLimit(item);
				} else {
					buyDeco(item);
				}
			}
		};
		final Runnable onCancel = new Runnable() {
			@Override
			public void run() {
				Logger.debug("配置キャンセル");
				// Cancelling opens a fresh ShopScene for the item's mode, queued with showQueue.
				ShopScene scene = null;
				if (item.model.mode == IconLayer.Mode.FARM) {
					scene = new ShopScene(rootStage, farmScene, mode);
				} else if (item.model.mode == IconLayer.Mode.HOME) {
					scene = new ShopScene(rootStage, homeScene, mode);
				}
				scene.showQueue();
			}
		};
		if (item.model.mode == IconLayer.Mode.FARM) {
			farmScene.startDeployDeco(id, true, onSuccess, onCancel, !item.model.isLimitedDeco() && !item.model.isSale());
		} else if (item.model.mode == IconLayer.Mode.HOME) {
			switch (item.model.tabNumber) {
			case 1:
				homeScene.startDeployDeco(id, true, onSuccess, onCancel, !item.model.isLimitedDeco() && !item.model.isSale());
				break;
			case 2: {
				homeScene.previewFloor(id, true, new HomePreviewCallback() {
					@Override
					public void onStorage(int id) {
						// For ordinary items the copy goes straight into storage here. Limited and
						// sale items add nothing yet: buyLimit later calls finishDeployRoomDeco,
						// which reads this flag to choose storage.
						clickFloorWallPaperStorage = true;
						if (!item.model.isLimitedDeco() && !item.model.isSale()) {
							HomeDataManager.HomeDecoStrage.addStorage(rootStage.gameData, item.model.id, 1);
						}
						onSuccess.run();
					}

					@Override
					public void onCancel(int id) {
						clickFloorWallPaperStorage = false;
						onCancel.run();
					}

					@Override
					public void onSuccess(int id) {
						clickFloorWallPaperStorage = false;
						if (!item.model.isLimitedDeco() && !item.model.isSale()) {
							// When the bought floor is already the room's floor, one copy is added
							// to storage before swapFloor runs.
							if (item.model.id == homeScene.currentRoom.floorId.intValue()) {
								HomeDataManager.HomeDecoStrage.addStorage(rootStage.gameData, item.model.id, 1);
							}
							homeScene.swapFloor(item.model.id);
						}
						onSuccess.run();
					}
				});
				break;
			}

			case 4: {
				homeScene.previewWallPaper(id, true, new HomePreviewCallback() {
					@Override
					public void onStorage(int id) {
						clickFloorWallPaperStorage = true;
						if (!item.model.isLimitedDeco() && !item.model.isSale()) {
							HomeDataManager.HomeDecoStrage.addStorage(rootStage.gameData, item.model.id, 1);
						}
						onSuccess.run();
					}

					@Override
					public void onCancel(int id) {
						clickFloorWallPaperStorage = false;
						onCancel.run();
					}

					@Override
					public void onSuccess(int id) {
						clickFloorWallPaperStorage = false;
						if (!item.model.isLimitedDeco() && !item.model.isSale()) {
							// Same rule as the floor case: buying the wallpaper the room already
							// uses adds one copy to storage before the swap.
							if (item.model.id == homeScene.currentRoom.wallpaperId.intValue()) {
								HomeDataManager.HomeDecoStrage.addStorage(rootStage.gameData, item.model.id, 1);
							}
							homeScene.swapWallPaper(item.model.id);
						}
						onSuccess.run();
					}
				});
				break;
			}
			}
		}
	}

	/**
	 * Closes the shop without animation and places an item the player already owns. Nothing is
	 * charged, so success only takes one copy out of storage. Cancelling reopens a fresh shop for
	 * this scene's mode.
	 */
	private void deployFromStorage(final ShopItem item) {
		Logger.debug("収納から配置");
		useAnimation = false;
		this.closeScene();

		final int id = item.model.id;
		final Runnable onSuccess = new Runnable() {

			@Override
			public void run() {
				if (item.model.mode == IconLayer.Mode.FARM) {
					// Takes one copy out of farm storage. During the tutorial the story also
					// advances, and the id is dropped from new_decos before the badge count is
					// refreshed.
					UserDataManager.addStorage(rootStage.gameData, id, -1);
					if (farmScene.isTutorial()) {
						farmScene.storyManager.nextAction();
					}
					// Boxing the id picks remove(Object), so the matching value is removed rather
					// than an element at that position.
					rootStage.gameData.userData.new_decos.remove(Integer.valueOf(id));
					farmScene.iconLayer.showShopBadge(rootStage.gameData.userData.new_decos.size());
				} else if (item.model.mode == IconLayer.Mode.HOME) {
					HomeDataManager.HomeDecoStrage.addStorage(rootStage.gameData, id, -1);
				}
			}
		};
		final Runnable onCancel = new Runnable() {
			@Override
			public void run() {
				ShopScene scene = null;
				if (mode == IconLayer.Mode.FARM) {
					scene = new ShopScene(rootStage, farmScene, mode);
				} else if (mode == IconLayer.Mode.HOME) {
					scene = new ShopScene(rootStage, homeScene, mode);
				}
				scene.showQueue();
			}
		};
		if (item.model.mode == IconLayer.Mode.FARM) {
			farmScene.startDeployDeco(id, false, onSuccess, onCancel, true);
		} else if (item.model.mode == IconLayer.Mode.HOME) {
			switch (item.model.tabNumber) {
			case 1:
				homeScene.startDeployDeco(id, false, onSuccess, onCancel, true);
				break;
			case 2: {
				homeScene.previewFloor(id, false, new HomePreviewCallback() {
					@Override
					public void onSuccess(int id) {
						// Picking the floor the room already has does nothing: no swap, and
						// storage keeps its copy.
						if (item.model.id == homeScene.currentRoom.floorId.intValue()) {
							return;
						}
						homeScene.swapFloor(id);
						onSuccess.run();
					}

					@Override
					public void onCancel(int id) {
						onCancel.run();
					}

					@Override
					public void onStorage(int id) {

					}
				});
				break;
			}

			case 4: {
				homeScene.previewWallPaper(id, false, new HomePreviewCallback() {
					@Override
					public void onSuccess(int id) {
						// As with floors, choosing the current wallpaper returns before swapping
						// or taking a copy out of storage.
						if (item.model.id == homeScene.currentRoom.wallpaperId.intValue()) {
							return;
						}
						homeScene.swapWallPaper(id);
						onSuccess.run();
					}

					@Override
					public void onCancel(int id) {
						onCancel.run();
					}

					@Override
					public void onStorage(int id) {

					}
				});
				break;
			}
			}

		}
	}

	/**
	 * Marks the bought deco as purchased in the collection. FARM looks it up in ShopHolder and
	 * HOME in RoomShopHolder. When the mark is new, the menu badge lights. During either tutorial,
	 * HOME instead stores the star value directly: key 2 for limited decos and key 4 for the
	 * others.
	 */
	private void checkDecoCollection(IconLayer.Mode mode, ShopItem item) {
		if (mode == IconLayer.Mode.FARM) {
			Shop shop = ShopHolder.INSTANCE.findById(item.model.id);
			if (CollectionManager.setDecoPurchased(rootStage.gameData, shop)) {
				this.farmScene.iconLayer.showMenuBadge(true);
			}
		} else if (mode == IconLayer.Mode.HOME) {
			if (item.model.isLimitedDeco()) {
				RoomShop shop = RoomShopHolder.INSTANCE.findById(item.model.id);
				if (CollectionManager.setRoomDecoPurchased(rootStage.gameData, shop)) {
					if (!farmScene.isTutorial() && !farmScene.isSecondTutorial()) {
						this.farmScene.iconLayer.showMenuBadge(true);
					} else {
						rootStage.gameData.userData.collection_data.star_display.put(2,
								CollectionManager.getLimitedDecoStar(rootStage.gameData));
					}
				}
			} else {
				RoomShop shop = RoomShopHolder.INSTANCE.findById(item.model.id);
				if (CollectionManager.setRoomDecoPurchased(rootStage.gameData, shop)) {
					if (!farmScene.isTutorial() && !farmScene.isSecondTutorial()) {
						this.farmScene.iconLayer.showMenuBadge(true);
					} else {
						rootStage.gameData.userData.collection_data.star_display.put(4,
								CollectionManager.getHomeDecoStar(rootStage.gameData));
					}
				}
			}
		}
	}

	/**
	 * Only items priced in shells count. The price is added as progress to the award found by type
	 * (5, 0), and nothing happens when no such award exists.
	 */
	private void checkShellCollection(ShopItem item) {
		if (item.model.status != ShopItemModel.Status.shell) {
			return;
		}
		Award award = AwardHolder.INSTANCE.findByType(5, 0);
		if (award == null) {
			return;
		}
		CollectionManager.addAwardProgress(rootStage.gameData, award.id, item.model.price);
	}

	/**
	 * Anchors the two arrows inside the safe content margins; with a left margin of 20, the left
	 * arrow sits 25 units in.
	 */
	private void addArrows(Group baseContentLayer) {
		arrows = scroll.getAtlasImageArrows();
		baseContentLayer.addActor(arrows[0]);
		baseContentLayer.addActor(arrows[1]);
		final ContentAreaMargin margins = rootStage.getEnvironment().getContentAreaMargin();
		PositionUtil.setAnchor(arrows[0], 8, 5 + margins.getLeft(), 0);
		PositionUtil.setAnchor(arrows[1], 16, -5 - margins.getRight(), 0);
	}

	/**
	 * Toggles the info window. Clicking the item already shown closes the window and clears
	 * currentItem, passing null just closes it, and any other item moves the window to that item.
	 * currentItem is set before the window is added, so InfoWindow.init can read it.
	 */
	private void showItemInfo(ShopItem item) {
		if (infoWindow.currentItem != null) {
			infoWindow.remove();
		}
		if (infoWindow.currentItem == item) {
			infoWindow.remove();
			infoWindow.currentItem = null;
			return;
		}
		if (item == null) {
			infoWindow.currentItem = null;
			return;
		}
		infoWindow.currentItem = item;

		Group scrollWidget = tabs.get(model.getCurrentTab().type.index).scrollWidget;
		// Adding the window to the tab's scroll widget makes it scroll with the items. The icon
		// position is converted to that widget's coordinates and offset by -225, +20.
		scrollWidget.addActor(infoWindow);
		Vector2 pos = new Vector2(item.infoIcon.getX(), item.infoIcon.getY());
		item.infoIcon.localToAscendantCoordinates(scrollWidget, pos);
		infoWindow.setPosition(pos.x - 225, pos.y + 20);
	}

	/**
	 * Shows one message popup over an item. A repeating check closes it once either scroll offset
	 * moves more than 1 unit from where it opened: a start of 300 scrolled to 301.5 closes it.
	 */
	private void showMiniPopup(ShopItem item, String message) {
		if (popup != null) {
			popup.closeRightNow();
		}
		popup = new MiniPopup(rootStage, null, null, message, ColorConstants.TEXT_BASIC);
		final float startX = scroll.getScrollX();
		final float startY = scroll.getScrollY();
		popup.addAction(Actions.forever(Actions.run(new Runnable() {
			@Override
			public void run() {
				if (!MathUtils.isEqual(scroll.getScrollX(), startX, 1) || !MathUtils.isEqual(scroll.getScrollY(), startY, 1)) {
					popup.closeRightNow();
				}
			}
		})));
		item.addActor(popup);
		popup.setScale(popup.getScaleX() * 0.75f);
		PositionUtil.setCenter(popup, 0, 0);
	}

	/**
	 * Only the first matching progress check runs: second tutorial 75, then 78, then tutorial 53,
	 * then story 6 step 20. Each branch points the story arrow at one item id in the current tab
	 * and makes every other item untouchable.
	 */
	private void addTutorialArrow() {
		if (rootStage.gameData.userData.second_tutorial_progress == 75) {
			ShopTab tab = tabs.get(model.getCurrentTab().type.index);
			for (ShopItem item : tab.items) {
				if (HomeConstants.TUTORIAL_ROOM_DECO1 == item.model.id) {
					farmScene.storyManager.addArrow(item);
					PositionUtil.setAnchor(farmScene.storyManager.currentArrow, 1, 0, 50);
				} else {
					item.touchArea.setTouchable(Touchable.disabled);
				}
			}
		} else if (rootStage.gameData.userData.second_tutorial_progress == 78) {
			ShopTab tab = tabs.get(model.getCurrentTab().type.index);
			for (ShopItem item : tab.items) {
				if (HomeConstants.TUTORIAL_ROOM_DECO2 == item.model.id) {
					farmScene.storyManager.addArrow(item);
					PositionUtil.setAnchor(farmScene.storyManager.currentArrow, 1, 0, 50);
				} else {
					item.touchArea.setTouchable(Touchable.disabled);
				}
			}
		} else if (rootStage.gameData.coreData.tutorial_progress == 53) {
			ShopTab tab = tabs.get(model.getCurrentTab().type.index);
			for (ShopItem item : tab.items) {
				if (10001 == item.model.id) {
					farmScene.storyManager.addArrow(item);
					PositionUtil.setAnchor(farmScene.storyManager.currentArrow, 1, 0, 50);
				} else {
					item.touchArea.setTouchable(Touchable.disabled);
				}
			}
		} else if (UserDataManager.getStoryProgress(rootStage.gameData, 6) == 20) {
			ShopTab tab = tabs.get(model.getCurrentTab().type.index);
			for (ShopItem item : tab.items) {
				if (2003 == item.model.id) {
					farmScene.storyManager.addArrow(item);
					PositionUtil.setAnchor(farmScene.storyManager.currentArrow, 1, 0, 50);
				} else {
					item.touchArea.setTouchable(Touchable.disabled);
				}
			}
		}
	}

	/**
	 * Pays the cost in the item's currency and plays the spend effect. It then advances the
	 * purchase quests and updates the deco and shell collections.
	 */
	private void buyDeco(ShopItem item) {
		item.model.status.payCost(rootStage.gameData, item.model);
		item.model.status.showEffect(rootStage.effectLayer, farmScene, item.model.price);
		QuestManager.progressQuestType1(rootStage.gameData);
		QuestManager.progressQuestType28(rootStage.gameData, item.model.id);
		checkDecoCollection(item.model.mode, item);
		checkShellCollection(item);

		// In the limited tutorial, a purchase at story 6 step 30 advances the story.
		if (ShopLogic.isLimitedTutorial(rootStage.gameData)) {
			if (30 == UserDataManager.getStoryProgress(rootStage.gameData, 6)) {
				farmScene.storyManager.nextAction();
			}
		}
	}

	/**
	 * Buys a limited or sale deco through LimitedDecoManager while the wait-mode loading layer is
	 * shown. Its callbacks pay with buyDeco and finish farm or room placement. Both success and
	 * failure hide the loading layer through runGameThread so the UI is changed on the game
	 * thread.
	 */
	private void buyLimit(final ShopItem item) {
		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();
		LimitedDecoManager.purchase(rootStage, item.model.limitedModel.id, new LimitedDecoManager.LimitedDecoCallback() {

			@Override
			public void pay() {
				buyDeco(item);
			}

			@Override
			public void rewardDeco() {
				finishDeployFarmDeco(item);
			}

			@Override
			public void rewardRoomDeco() {
				finishDeployRoomDeco(item);

			}

			@Override
			public void onSuccess() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
							}
						});
					}
				});
			}

			@Override
			public void onFailure() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								Logger.debug("limited deco purchase failure");
								// On failure, farm mode goes back to normal and the farm layer is
								// refreshed before the error dialog, whose OK returns to the
								// title.
								rootStage.gameData.sessionData.setFarmMode(FarmMode.NORAML);
								farmScene.farmLayer.refresh();
								new NetworkErrorDialog(rootStage) {
									@Override
									public void onOk() {
										super.dispose();
										rootStage.goToTitle();
									}
								}.showQueue();
							}
						});
					}
				});
			}
		});
	}

	/**
	 * If the move tool's storage choice was taken, the deco goes into farm storage. Otherwise the
	 * tile is put on the farm, quests advance, the save is marked modified, and the move layer and
	 * tool are cleared so the icons show again.
	 */
	private void finishDeployFarmDeco(ShopItem item) {
		TileData td = farmScene.farmLayer.moveDecoLayer.currentTd;
		if (farmScene.moveTool.clickStorage) {
			// 収納
			UserDataManager.addStorage(rootStage.gameData, td.id, 1);
		} else {
			// 配置
			if (item.model.id == 10001) {
				// Item 10001 also advances type-9 quests.
				QuestManager.progressQuestType9(rootStage.gameData);
			}
			QuestManager.progressQuestType21(rootStage.gameData, td);
			QuestManager.progressQuestType24(rootStage.gameData, td);
			rootStage.gameData.sessionData.setFarmMode(FarmMode.NORAML);
			TileUtil.putTile(rootStage, rootStage.gameData.tiles, farmScene.farmLayer, td);
			rootStage.gameData.sessionData.isModifySaveData = true;
			farmScene.farmLayer.refresh();
			farmScene.farmLayer.moveDecoLayer.clearDeco();
			farmScene.moveTool.hide();
			farmScene.iconLayer.setVisible(true);
		}
	}

	/**
	 * Completes a room purchase by tabNumber. Tab 1 pastes a copy of the moved deco or stores it,
	 * and tabs 2 and 4 either store the floor or wallpaper or swap it in. The storage choice comes
	 * from clickFloorWallPaperStorage, set earlier by the preview callback.
	 */
	private void finishDeployRoomDeco(ShopItem item) {
		switch (item.model.tabNumber) {
		case 1: {
			HomeTileData td = homeScene.homeLayer.homeMoveDecoLayer.currentTd;
			if (homeScene.homeMoveTool.clickStorage) {
				// 収納
				HomeDataManager.HomeDecoStrage.addStorage(rootStage.gameData, td.id, 1);
			} else {
				// 配置
				HomeTileData pasteTd = new HomeTileData(td);
				rootStage.gameData.sessionData.setFarmMode(FarmMode.NORAML);
				HomeTileData[][] tiles = homeScene.homeLayer.getCurrentTiles();
				pasteTd.refresh(rootStage, homeScene, pasteTd);
				HomeTileUtil.putTile(tiles, pasteTd);
				homeScene.homeLayer.homeMoveDecoLayer.currentTd = null;
				rootStage.gameData.sessionData.isModifySaveData = true;
				homeScene.homeLayer.homeMoveDecoLayer.clearDeco();
				homeScene.homeMoveTool.hide();
				homeScene.farmScene.iconLayer.setVisible(true);
				homeScene.homeLayer.refresh();
				RoomQuestManager.progressQuestType201(rootStage.gameData, homeScene.currentRoom.id, td.deco.home.id);
			}
			break;
		}

		case 2: {
			if (clickFloorWallPaperStorage) {
				HomeDataManager.HomeDecoStrage.addStorage(rootStage.gameData, item.model.id, 1);
			} else {
				if (item.model.id == homeScene.currentRoom.floorId.intValue()) {
					HomeDataManager.HomeDecoStrage.addStorage(rootStage.gameData, item.model.id, 1);
				}
				homeScene.swapFloor(item.model.id);
			}
			break;
		}

		case 4: {
			if (clickFloorWallPaperStorage) {
				HomeDataManager.HomeDecoStrage.addStorage(rootStage.gameData, item.model.id, 1);
			} else {
				if (item.model.id == homeScene.currentRoom.wallpaperId.intValue()) {
					HomeDataManager.HomeDecoStrage.addStorage(rootStage.gameData, item.model.id, 1);
				}
				homeScene.swapWallPaper(item.model.id);
			}
			break;
		}
		}
	}

	/**
	 * One instance per tab, bound to that tab's model. It turns tab clicks and item actions into
	 * calls on the enclosing scene.
	 */
	private class ShopCallbackImpl implements ShopCallback {
		private final RootStage rootStage;
		private final ShopTabModel tabModel;
		private final FarmScene farmScene;

		public ShopCallbackImpl(RootStage rootStage, ShopTabModel tabModel, FarmScene farmScene) {
			this.rootStage = rootStage;
			this.tabModel = tabModel;
			this.farmScene = farmScene;
		}

		@Override
		public void onTabSwitch(ShopTab tab) {
			ShopTab current = tabs.get(model.getCurrentTab().type.index);
			if (popup != null) {
				popup.closeRightNow();
			}
			current.unselect();
			if (mode == IconLayer.Mode.FARM) {
				rootStage.gameData.sessionData.shopScroll.put(current.model.type.index, scroll.getScrollX());
			} else if (mode == IconLayer.Mode.HOME) {
				rootStage.gameData.sessionData.roomShopScroll.put(current.model.type.index, scroll.getScrollX());
			}
			model.setCurrentTab(tabModel);
			tab.select();

			for (ShopItem item : tab.items) {
				item.refresh();
			}

			arrows[0].remove();
			arrows[1].remove();

			Group parent = scroll.getParent();
			ScrollPaneH old = scroll;
			scroll = tab.getScroll();
			// Inserting the new pane just before the old one keeps its draw order, so the title
			// and other actors drawn later stay on top. The arrows are re-added afterwards so they
			// sit above the pane.
			parent.addActorBefore(old, scroll);
			old.remove();
			PositionUtil.setAnchor(scroll, 1, 0, 0);
			addArrows(parent);

			title.setText(tabModel.title, 32, 0, -1);

			Color parentColor = getColor();
			scroll.setColor(parentColor.r, parentColor.g, parentColor.b, 0);
			scroll.addAction(Actions.alpha(1f, 0.5f));

			if (tab.model.type == ShopTabModel.TabType.limit) {
				final int step = UserDataManager.getStoryProgress(rootStage.gameData, 6);
				// At story 6 steps 20 through 29, opening the limit tab removes the arrow and
				// blocks all touch for one second. It then advances the story, adds the tutorial
				// arrow and re-enables touch. Otherwise the limited decos are marked confirmed for
				// this mode.
				if (20 <= step && step < 30) {
					farmScene.storyManager.removeArrow();
					setTouchable(Touchable.disabled);
					addAction(Actions.sequence(Actions.delay(1), Actions.run(new Runnable() {
						@Override
						public void run() {
							farmScene.storyManager.nextAction();
							addTutorialArrow();
						}
					}), Actions.touchable(Touchable.enabled)));
				} else {
					LimitedDecoManager.confirmedLimitDeco(rootStage.gameData, mode);
				}
				if(tab.blinkIcon != null) tab.blinkIcon.setVisible(false);
			}

			if (recycleButton != null) {
				// Same rule as in init: the recycle button appears only on the storage tab, and
				// the reward buttons take its place elsewhere.
				recycleButton.setVisible(tab.model.type == ShopTabModel.TabType.storage);
				rewardButtons.setVisible(!recycleButton.isVisible());
			}
		}

		@Override
		public void onDeployNewDeco(ShopItem item) {
			deployNewDeco(item);
		}

		@Override
		public void onClickInfoIcon(ShopItem item) {
			showItemInfo(item);
		}

		@Override
		public void onDeployFromStorage(ShopItem item) {
			deployFromStorage(item);
		}

		@Override
		public void onClickShort(final ShopItem item) {
			// The shortfall is price minus what the player holds: a price of 500 with 320 held
			// gives 180.
			final int short_ = item.model.price - item.model.status.getPossession(rootStage.gameData);
			switch (item.model.status) {
			case shell:
				// A shell shortfall opens the shell dialog with an ApiCause tagged SHOP or
				// ROOM_SHOP and the shop id. Any other currency gets a generic ShortDialog whose
				// map pairs the currency icon with the missing amount.
				ApiCause.CauseType type = null;
				if (mode == IconLayer.Mode.FARM) {
					type = ApiCause.CauseType.SHOP;
				} else if (mode == IconLayer.Mode.HOME) {
					type = ApiCause.CauseType.ROOM_SHOP;
				}
				final ApiCause cause = new ApiCause(type, "shop_id=" + item.model.id);
				new ShopShortShellDialog(rootStage, farmScene, short_, cause, item, this).showScene(ShopScene.this);
				break;
			default:
				final String text = LocalizeHolder.INSTANCE.getText("sh_text1", "");
				ObjectMap iconRegionMap = new ObjectMap<>();
				iconRegionMap.put(item.model.status.getIconRegion(rootStage.assetManager), short_);
				new ShortDialog(rootStage, farmScene, text, "", iconRegionMap) {
					@Override
					public void onCloseAnimation() {
						useAnimation = false;
					}

					@Override
					protected boolean canPay() {
						return true;
					}
				}.showScene(ShopScene.this);
				break;
			}
		}

		@Override
		public void onClickRubyShort(ShopItem item) {
			final int short_ = item.model.price - item.model.status.getPossession(rootStage.gameData);
			new ShopShortRubyDialog(rootStage, farmScene, short_, item).showScene(ShopScene.this);
		}

		@Override
		public void onClickLocked(ShopItem item) {
			final String text = LocalizeHolder.INSTANCE.getText("sh_text4", "");
			showMiniPopup(item, text);
		}

		@Override
		public void onClickSoldOut(ShopItem item) {
			final String text = LocalizeHolder.INSTANCE.getText("sh_text5", "");
			showMiniPopup(item, text);
		}

		private void afterPaid(ShopItem item) {
		}
	}

	/**
	 * A small info panel sized to its 0.75-scaled background; clicking anywhere on it closes it
	 * through showItemInfo(null).
	 */
	private class InfoWindow extends AbstractComponent {
		private ShopItem currentItem;
		private final TextObject desc = new TextObject(ShopScene.this.rootStage, 256, 256);

		public InfoWindow() {
			final TextureAtlas common = ShopScene.this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			final AtlasImage bg = new AtlasImage(common.findRegion("common_window_info"));
			bg.setScale(bg.getScaleX() * 0.75f);
			setSize(bg.getWidth() * bg.getScaleX(), bg.getHeight() * bg.getScaleY());
			addActor(bg);
			PositionUtil.setCenter(bg, 0, 0);
			addActor(desc);
			PositionUtil.setCenter(desc, 0, 10);
			addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					showItemInfo(null);
				}
			});
		}

		@Override
		public void init() {
			desc.setFont(1);
			// currentItem must be set before the window is added, which showItemInfo guarantees.
			// The text wraps 20 units inside the window width.
			desc.setText(currentItem.model.getPopupText(ShopScene.this.rootStage.gameData.sessionData.lang), 20, 0,
			             ColorConstants.TEXT_BASIC, (int) getWidth() - 20);
		}

		@Override
		public void dispose() {
			desc.dispose();
		}
	}

	/**
	 * Offered when rubies run short. It hides the purchase button while open and, on close,
	 * refreshes the items of the item's tab so their prices and states reflect the new balance.
	 */
	public class ShopShortRubyDialog extends ShortRubyDialog {
		private ShopItem item;

		public ShopShortRubyDialog(RootStage rootStage, FarmScene farmScene, int shortRuby, ShopItem item) {
			super(rootStage, farmScene, shortRuby);
			this.item = item;
		}

		@Override
		public void onShowAnimationComplete() {
			super.onShowAnimationComplete();
			purchaseButton.setVisible(false);
		}

		@Override
		public void closeScene() {
			super.closeScene();
			// findByTabNumber maps the item's mode and tab number back to its TabType. The loop
			// variable below shadows the item field.
			ShopTabModel.TabType tabType = ShopTabModel.TabType.findByTabNumber(item.model.mode, item.model.tabNumber);
			ShopTab tab = tabs.get(tabType.index);
			for (ShopItem item : tab.items) {
				item.refresh();
			}
		}

		@Override
		public void onCloseAnimation() {
			super.onCloseAnimation();
			purchaseButton.setVisible(true);
		}

		@Override
		protected void onClick() {
			// The ruby purchase screen opens on top of this dialog and closes the dialog when it
			// closes; closeSe is nulled right after that close.
			new PurchaseScene(rootStage, farmScene) {
				@Override
				public void onCloseAnimation() {
					super.onCloseAnimation();
					ShopShortRubyDialog.this.closeScene();
					ShopShortRubyDialog.this.closeSe = null;
				}
			}.showScene(this);
		}
	}

	/**
	 * Offered when shells run short. It either converts rubies into exactly the missing shells or,
	 * when the player cannot pay, opens the ruby purchase screen.
	 */
	public class ShopShortShellDialog extends ShortShellDialog {

		private ShopItem item;
		private ShopCallbackImpl shopCallback;

		public ShopShortShellDialog(RootStage rootStage, FarmScene farmScene, int shortShell, ApiCause cause, ShopItem item,
		                            ShopCallbackImpl callback) {
			super(rootStage, farmScene, shortShell, cause);
			this.item = item;
			this.shopCallback = callback;
		}

		@Override
		public void onShowAnimationComplete() {
			super.onShowAnimationComplete();
			purchaseButton.setVisible(false);
		}

		@Override
		public void onCloseAnimation() {
			super.onCloseAnimation();
			purchaseButton.setVisible(true);
		}

		@Override
		protected void onClick() {
			if (canPay()) {
				// Adds the shells and subtracts the ruby price that CalcUtil.toRuby gives for the
				// player's level and that amount. Both status counters are updated to match before
				// afterPaid runs.
				UserDataManager.addShell(rootStage.gameData, shortShell, cause);
				int spendRubyNum = CalcUtil.toRuby(rootStage.gameData.coreData.lv, shortShell);
				UserDataManager.addRuby(rootStage.gameData, -spendRubyNum, cause);
				farmScene.mainStatus.addRuby(-spendRubyNum);
				farmScene.mainStatus.addShell(shortShell);
				//この時点で貝の購入は成功
				afterPaid();
				this.closeScene();
			} else {
				new PurchaseScene(rootStage, farmScene) {
					@Override
					public void onCloseAnimation() {
						super.onCloseAnimation();
						purchaseButton.setVisible(true);
					}
				}.showScene(this);
			}
		}

		/**
		 * Refreshes the item's tab, then after 0.1 seconds runs the item's click handling again
		 * with the same callback, so the original purchase continues with the shells just added.
		 */
		@Override
		protected void afterPaid() {
			super.afterPaid();
			useAnimation = false;
			ShopTabModel.TabType tabType = ShopTabModel.TabType.findByTabNumber(item.model.mode, item.model.tabNumber);
			ShopTab tab = tabs.get(tabType.index);
			for (ShopItem item : tab.items) {
				item.refresh();
			}
			item.addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
				@Override
				public void run() {
					item.model.status.onClicked(rootStage.gameData, item, shopCallback);
				}
			})));
		}
	}
}
