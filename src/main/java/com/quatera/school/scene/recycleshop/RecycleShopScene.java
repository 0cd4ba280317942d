/*
 * Full-screen shop scene with one tab per RecycleShopTab constant. A tab bar runs along the
 * bottom, a shared title sits at the top, and a layer holds each tab's content. Content is created
 * lazily by getTabContent and cached per tab. switchTab hides the outgoing tab before showing the
 * new one, and reloadCurrentTabContent drops the cached content so that a fresh one is built. The
 * scene loads its atlas set in the constructor and unloads it in dispose. It uses the owning
 * FarmScene for ticket effects, the story manager and the ticket status. A transparent block
 * layer, toggled through enableBlockLayer and disableBlockLayer, swallows touches and refuses the
 * back action while visible.
 */
package com.quatera.school.scene.recycleshop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.component.LabelObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.TicketType;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.StoryScript;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.StoryManager;
import com.quatera.school.logic.TicketTradeManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.school.scene.recycleshop.recycle.RecycleDataManager;
import com.quatera.school.scene.recycleshop.recycle.model.RecyclableDecoType;
import com.quatera.school.scene.recycleshop.tab.RecycleShopTabButton;
import com.quatera.school.scene.recycleshop.tab.RecycleShopTabContent;
import com.quatera.school.scene.recycleshop.tab.RecycleTabContent;
import com.quatera.school.scene.recycleshop.tab.TradeShopTabContent;

public class RecycleShopScene extends SceneObject {
	private LabelObject title;

	/**
	 * The same set is loaded in the constructor and unloaded in dispose.
	 */
	private final ResourceManager.TextureAtlasSet recycleShopAtlasSet = ResourceManager.TextureAtlasSet.RECYCLE_SHOP;
	private final ObjectMap<RecycleShopTab, RecycleShopTabButton> tabButtons = new ObjectMap<>();
	/**
	 * Holds at most one content per tab. Entries are added on first show and removed only by
	 * reloadCurrentTabContent.
	 */
	private final ObjectMap<RecycleShopTab, RecycleShopTabContent> tabContentCache = new ObjectMap<>();
	private final Group recycleShopTabContentLayer = new Group();
	private final Actor blockLayer = new Actor();
	/**
	 * init shows this tab straight away, so it must be non-null by the time init runs.
	 */
	private RecycleShopTab currentTab;
	public final RecyclableDecoType.RecyclableDecoTypeCategory recycleTabDefaultCategory;

	public final FarmScene farmScene;

	public RecycleShopScene(RootStage rootStage, RecycleShopTab currentTab, FarmScene farmScene) {
		// The short constructor defaults the recycle tab's filter category to FARM.
		this(rootStage, currentTab, farmScene, RecyclableDecoType.RecyclableDecoTypeCategory.FARM);
	}

	public RecycleShopScene(RootStage rootStage, RecycleShopTab currentTab, FarmScene farmScene,
			RecyclableDecoType.RecyclableDecoTypeCategory recycleTabDecoFilterCategory) {
		super(rootStage, false);
		ResourceManager.INSTANCE.loadTextureAtlas(recycleShopAtlasSet);
		this.currentTab = currentTab;
		this.farmScene = farmScene;
		this.recycleTabDefaultCategory = recycleTabDecoFilterCategory;
	}

	@Override
	protected void init(Group parentLayer) {
		setSize(rootStage.getWidth(), rootStage.getHeight());
		recycleShopTabContentLayer.setSize(getWidth(), getHeight());
		// finishLoading blocks until all queued assets are loaded, so the assetManager.get calls
		// that follow find their atlases.
		rootStage.assetManager.finishLoading();

		initBackground();
		// Everything added after this layer, including the tab bar, close button, title and
		// finally the block layer, draws above the tab content. The block layer, added last,
		// covers all of them.
		contentLayer.addActor(recycleShopTabContentLayer);
		initTabButtons();
		initCloseButton();
		title = new LabelObject(LabelObject.FontType.DEFAULT, 30, Color.WHITE, new Color(0x346a19ff), 2, rootStage.getEnvironment().getLang());
		contentLayer.addActor(title);

		// invisible layer that swallows touches while shown
		blockLayer.setSize(getWidth(), getHeight());
		blockLayer.setTouchable(Touchable.enabled);
		blockLayer.setVisible(false);
		contentLayer.addActor(blockLayer);

		// This must come after title is created, because show sets the title's text.
		show(currentTab);
	}

	private void initBackground() {
		TextureAtlas shop = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
		TextureAtlas recycle = rootStage.assetManager.get("image/recycle_1.txt", TextureAtlas.class);

		FillRectObject background = new FillRectObject(ColorConstants.SHOP_BG);
		background.setSize(getWidth(), getHeight());
		contentLayer.addActor(background);

		AtlasImage topBg = new AtlasImage(recycle.findRegion("recycle_top"));
		// Only the x scale stretches to the full scene width; the y scale is fixed at 0.65.
		topBg.setScale(getWidth() / topBg.getWidth(), 0.65f);
		contentLayer.addActor(topBg);
		PositionUtil.setAnchor(topBg, Align.top, 0, 0);

		AtlasImage hooter = new AtlasImage(shop.findRegion("hooter"));
		hooter.setScale(getWidth() / hooter.getWidth(), 0.65f);
		contentLayer.addActor(hooter);
		PositionUtil.setAnchor(hooter, Align.bottom, 0, -5);

		AtlasImage chara1 = new AtlasImage(shop.findRegion("shop_illust_chara1"));
		chara1.setScale(chara1.getScaleX() * 0.63f);
		contentLayer.addActor(chara1);
		PositionUtil.setAnchor(chara1, Align.bottomLeft, 0, 0);

		AtlasImage pancake = new AtlasImage(shop.findRegion("shop_illust_chara2"));
		pancake.setScale(pancake.getScaleX() * 0.65f);
		contentLayer.addActor(pancake);
		PositionUtil.setAnchor(pancake, Align.bottomRight, 0, 0);
	}

	private void initTabButtons() {
		HorizontalGroup hg = new HorizontalGroup();
		hg.space(40);
		for (final RecycleShopTab tab : RecycleShopTab.values()) {
			RecycleShopTabButton tabButton = new RecycleShopTabButton(rootStage, tab) {
				@Override
				protected void onClick() {
					switchTab(tab);
				}
			};
			autoDisposables.add(tabButton);
			hg.addActor(tabButton);
			// A tab's button blinks while its tutorial is unfinished. show turns blinking off for
			// whichever tab is selected.
			tabButton.setBlink(!tab.hasFinishedTutorial(rootStage.gameData));
			tabButtons.put(tab, tabButton);
		}
		// pack sizes the group to its buttons plus 40-unit gaps, so the anchor centers the bar
		// along the bottom edge.
		hg.pack();
		contentLayer.addActor(hg);
		PositionUtil.setAnchor(hg, Align.bottom, 0, 10);
	}

	private void initCloseButton() {
		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				RecycleShopScene.this.closeScene();
			}
		};
		autoDisposables.add(closeButton);
		closeButton.setScale(closeButton.getScaleX() * 3.f / 4);
		contentLayer.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight, -10, -10);
	}

	public void switchTab(final RecycleShopTab tab) {
		// Reselecting the active tab is ignored, so its content is not unselected and selected
		// again.
		if (currentTab == tab) {
			return;
		}
		// hide runs before currentTab changes, so it acts on the outgoing tab.
		hide(currentTab);
		currentTab = tab;

		show(currentTab);
	}

	private void show(final RecycleShopTab tab) {
		// The content and button are looked up through currentTab, and the title through tab.
		// Every call in this class passes currentTab, so both refer to the same tab.
		RecycleShopTabContent currentTabContent = getTabContent(currentTab);
		currentTabContent.setVisible(true);
		currentTabContent.select();
		RecycleShopTabButton tabButton = tabButtons.get(currentTab);
		// The selected tab's button is disabled, and hide enables it again.
		tabButton.disable();
		tabButton.setBlink(false);
		title.setText(tab.tabName);
		title.pack();
		// The title is re-anchored after pack because its width changes with the text.
		PositionUtil.setAnchor(title, Align.top, 0, -10);
	}

	private void hide(final RecycleShopTab tab) {
		RecycleShopTabContent currentTabContent = getTabContent(currentTab);
		currentTabContent.setVisible(false);
		currentTabContent.unselect();
		tabButtons.get(currentTab).enable();
		title.setText("");
	}

	/**
	 * Removing the content from its parent and from the cache makes show's getTabContent call
	 * createContent again, building a fresh instance for the same tab.
	 */
	public void reloadCurrentTabContent() {
		RecycleShopTabContent currentTabContent = getTabContent(currentTab);
		currentTabContent.unselect();
		currentTabContent.remove();
		tabContentCache.remove(currentTab);
		show(currentTab);
	}

	private RecycleShopTabContent getTabContent(RecycleShopTab tab) {
		RecycleShopTabContent content = tabContentCache.get(tab);
		if (content == null) {
			content = tab.createContent(this);
			autoDisposables.add(content);
			recycleShopTabContentLayer.addActor(content);
			PositionUtil.setAnchor(content, Align.top, 0, 0);
			tabContentCache.put(tab, content);
		}
		return content;
	}

	public void onGetTicket(int amount) {
		// Plays the roulette ticket effect on the farm scene at the center of the game area, then
		// starts the farm's roulette ticket tutorial.
		rootStage.effectLayer.showGetTicket(farmScene, amount, TicketType.roulette, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0.f);
		farmScene.startRouletteTicketTutorial();
	}

	public void enableBlockLayer() {
		blockLayer.setVisible(true);
	}

	public void disableBlockLayer() {
		blockLayer.setVisible(false);
	}

	public void startTutorial(final int storyId) {
		Logger.debug("start tutorial on RecycleShopScene : storyId = " + storyId);
		// Returns early if a story is already running, so two stories never share the manager.
		if (farmScene.storyManager.isActive()) {
			return;
		}
		// This scene ignores touches until the talk layer's close runs and re-enables them.
		setTouchable(Touchable.disabled);
		StoryTalkLayer talkLayer = new StoryTalkLayer(rootStage, farmScene) {
			@Override
			public void close() {
				super.close();
				RecycleShopScene.this.setTouchable(Touchable.enabled);
			}
		};
		// The talk layer is attached to the farm scene's content layer, not to this scene.
		farmScene.contentLayer.addActor(talkLayer);
		farmScene.storyManager.start(talkLayer, storyId, new StoryManager.ScriptListener() {
			@Override
			public void init() {
				Logger.debug("storyId=" + storyId + " story init");
			}

			@Override
			public void onProgram(StoryScript script) {
				// Target ids 5 and 100 record story progress and advance the story. Any other id
				// is only logged, and nextAction is not called.
				switch (script.target_id) {
				case 5:
					script5();
					break;
				case 100:
					script100();
					break;
				default:
					Logger.debug("Illegal story was detected. StoryId = " + storyId);
				}
			}

			private void script5() {
				UserDataManager.setStoryProgress(rootStage.gameData, storyId, 5);
				farmScene.storyManager.nextAction();
			}

			private void script100() {
				UserDataManager.setStoryProgress(rootStage.gameData, storyId, 100);
				farmScene.storyManager.nextAction();
			}

			@Override
			public void onComplete() {
				Logger.debug("storyId=" + storyId + " story complete");
			}
		});
	}

	@Override
	protected boolean onBack() {
		// While the block layer is visible the back action is refused. Otherwise it is passed to
		// the superclass.
		if (blockLayer.isVisible()) {
			return false;
		}
		super.onBack();
		return true;
	}

	@Override
	public void closeScene() {
		// The current content is unselected before closing. The null checks cover a tab whose
		// content was never created.
		if (currentTab != null) {
			RecycleShopTabContent content = tabContentCache.get(currentTab);
			if (content != null) {
				content.unselect();
			}
		}
		super.closeScene();
	}

	@Override
	protected void dispose() {
		ResourceManager.INSTANCE.unloadTextureAtlas(recycleShopAtlasSet);
		// Hides the ticket status on the farm scene's main status.
		farmScene.mainStatus.hideTicketStatus();
	}

	public static enum RecycleShopTab {
		/**
		 * Each constant supplies its title, its icon region name, how its content is built and how
		 * its tutorial state is read.
		 */
		RECYCLE(LocalizeHolder.INSTANCE.getText("recycle_text1"), "shop_icon_recycle", 21) {
			@Override
			public RecycleShopTabContent createContent(RecycleShopScene scene) {
				return new RecycleTabContent(scene);
			}

			@Override
			public boolean hasFinishedTutorial(GameData gameData) {
				return !RecycleDataManager.hasNotFinishedRecycleTutorial(gameData);
			}
		},
		TRADE_SHOP(LocalizeHolder.INSTANCE.getText("trade_text1"), "shop_icon_change", 22) {
			@Override
			public RecycleShopTabContent createContent(RecycleShopScene scene) {
				return new TradeShopTabContent(scene);
			}

			@Override
			public boolean hasFinishedTutorial(GameData gameData) {
				return !TicketTradeManager.hasNotFinishedTutorial(gameData);
			}
		};
		public final String tabName;
		public final String iconRegionName;

		RecycleShopTab(final String tabName, final String iconRegionName, final int questTag) {
			this.tabName = tabName;
			this.iconRegionName = iconRegionName;
		}

		/**
		 * Called by getTabContent only when the cache has no entry for this tab.
		 */
		public abstract RecycleShopTabContent createContent(RecycleShopScene scene);

		/**
		 * A false result makes the tab's button blink when the tab bar is built.
		 */
		public abstract boolean hasFinishedTutorial(GameData gameData);
	}
}
