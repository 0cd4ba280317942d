/*
 * Builds the gacha screen shown over the farm scene. It lays out a background, a title, and a
 * horizontal scroll list of gacha components from the model, with a fallback label when the list
 * is empty. Recycle-shop buttons appear outside the tutorial, along with a close button. Tapping a
 * gacha image opens a GachaDetailDialog for that gacha. In tutorial mode, taps, closing and the
 * back key are gated by story-progress phases, and the scene starts the tutorial story itself. The
 * farm scene is hidden while this scene is fully shown and restored when it closes, and the gacha
 * atlas is loaded in the constructor and unloaded in dispose.
 */
package com.quatera.school.scene.gacha;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.ScrollPaneH;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.ContentAreaMargin;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.TutorialArrow;
import com.quatera.school.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.school.scene.gacha.component.GachaComponent;
import com.quatera.school.scene.gacha.model.GachaModel;
import com.quatera.school.scene.gacha.model.presentation.GachaSceneModel;
import com.quatera.school.scene.gacha.tutorial.GachaCharaScriptListener;
import com.quatera.school.scene.recycleshop.RecycleShopScene;
import com.quatera.school.scene.recycleshop.tab.RecycleShopTabButton;

/**
 * ガチャのシーン
 */
public class GachaScene extends SceneObject {
	/**
	 * Multiplied with RootStage.WIDE_SCALE on wide screens. The result drives both the gacha
	 * component scale and the vertical offset of the scroll pane.
	 */
	static final float WIDESCREEN_ADJUSTMENT_SCALE = 0.9f;
	final FarmScene farmScene;
	final GachaSceneModel gachaSceneModel;
	private final ResourceManager.TextureAtlasSet gachaAtlasSet;
	/**
	 * Filled in list order by initGachaListScrollPane. It is searched by gacha id in
	 * showGachaDetailSceneOf, and its first entry receives the tutorial arrow.
	 */
	private final Array<GachaComponent> gachaComponents;
	private ScrollPaneH scrollPane;
	/**
	 * Package-visible so the detail dialog's close hook can attach a tutorial arrow to it.
	 */
	CloseButton closeButton;

	public GachaScene(RootStage rootStage, FarmScene farmScene) {
		super(rootStage, false);
		this.gachaSceneModel = new GachaSceneModel(rootStage.gameData, rootStage.assetManager, rootStage.getEnvironment().getLang());
		this.farmScene = farmScene;
		this.gachaComponents = new Array<>();
		this.gachaAtlasSet = ResourceManager.TextureAtlasSet.GACHA;
		// Only requests the atlas here; init calls finishLoading before any assetManager.get, and
		// dispose unloads the same set.
		ResourceManager.INSTANCE.loadTextureAtlas(gachaAtlasSet);
	}

	public boolean isTutorialMode() {
		return gachaSceneModel.isTutorialMode();
	}

	@Override
	protected void init(Group rootGroup) {
		// Blocks until queued assets finish, so the atlas lookups in initBackground and initTitle
		// find their files.
		rootStage.assetManager.finishLoading();
		// Hidden while the gacha is open and set back to true in onCloseAnimation.
		farmScene.mainStatus.showXp = false;
		setSize(rootStage.getWidth(), rootStage.getHeight());
		fill.setVisible(false);
		initBackground();
		initTitle();
		initGachaListScrollPane();
		// Checked after the list is built, so the label appears only when the model produced no
		// components.
		if (gachaComponents.size == 0) {
			initLookForwardToNextGachaLabel();
		}
		if (!isTutorialMode()) {
			initRecycleShopButtons();
		}
		initCloseButton();
		if (isTutorialMode()) {
			startTutorial();
		} else {
			gachaSceneModel.checkGachaWasShown();
		}
	}

	private void initBackground() {
		FillRectObject bg = new FillRectObject(ColorConstants.GACHA_BG);
		bg.setSize(getWidth(), getHeight());
		contentLayer.addActor(bg);

		TextureAtlas gachaAtlas = rootStage.assetManager.get("image/gacha/gacha.txt", TextureAtlas.class);
		TextureAtlas shopAtlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);

		AtlasImage topImage = new AtlasImage(gachaAtlas.findRegion("gacha_top", -1));
		// Stretches only horizontally to the scene width. For example, a 640-wide strip in a
		// 1280-wide scene gets scaleX 2.
		topImage.setScaleX(getWidth() / topImage.getWidth());
		contentLayer.addActor(topImage);
		PositionUtil.setAnchor(topImage, 2, 0f, 0f);

		AtlasImage dotTopImage = new AtlasImage(gachaAtlas.findRegion("gacha_dot"));
		dotTopImage.setScaleX(getWidth() / dotTopImage.getWidth());
		contentLayer.addActor(dotTopImage);
		// Shifted down by the top band's height so the dot strip sits just below it. The matching
		// strip at the bottom is shifted up by the under image's height.
		PositionUtil.setAnchor(dotTopImage, 2, 0f, -topImage.getHeight());

		AtlasImage underImage = new AtlasImage(gachaAtlas.findRegion("gacha_under"));
		underImage.setScaleX(getWidth() / underImage.getWidth());
		contentLayer.addActor(underImage);
		PositionUtil.setAnchor(underImage, 4, 0f, 0f);

		AtlasImage dotUnderImage = new AtlasImage(gachaAtlas.findRegion("gacha_dot"));
		dotUnderImage.setScaleX(getWidth() / dotUnderImage.getWidth());
		contentLayer.addActor(dotUnderImage);
		PositionUtil.setAnchor(dotUnderImage, 4, 0f, underImage.getHeight());

		AtlasImage chara1Image = new AtlasImage(shopAtlas.findRegion("shop_illust_chara1"));
		// The origin sets the corner that the 0.63 scale pivots on, and it multiplies whatever
		// scale the image already has.
		chara1Image.setOrigin(Align.bottomLeft);
		chara1Image.setScale(chara1Image.getScaleX() * 0.63f);
		contentLayer.addActor(chara1Image);
		PositionUtil.setAnchor(chara1Image, 12, 0f, 0f);

		AtlasImage chara2Image = new AtlasImage(shopAtlas.findRegion("shop_illust_chara2"));
		chara2Image.setOrigin(Align.bottomRight);
		chara2Image.setScale(chara2Image.getScaleX() * 0.65f);
		contentLayer.addActor(chara2Image);
		PositionUtil.setAnchor(chara2Image, 20, 0f, 0f);
	}

	private void initTitle() {
		TextureAtlas gachaAtlas = rootStage.assetManager.get("image/gacha/gacha.txt", TextureAtlas.class);
		// Japanese uses region "gacha_font"; every other language uses "gacha_font_en".
		String gachaFontName = rootStage.getEnvironment().getLang() == Lang.JA ? "" : "_en";
		AtlasImage image = new AtlasImage(gachaAtlas.findRegion("gacha_font" + gachaFontName));
		image.setScale(0.9f);
		contentLayer.addActor(image);
		PositionUtil.setAnchor(image, 2, 0, -15f);
	}

	private void initGachaListScrollPane() {
		final ContentAreaMargin contentAreaMargin = rootStage.environment.getContentAreaMargin();
		final HorizontalGroup group = new HorizontalGroup();
		group.space(40f);
		// Padding adds 30 to each content-area margin so the first and last components stay clear
		// of the screen insets.
		group.padLeft(contentAreaMargin.getLeft() + 30f);
		group.padRight(contentAreaMargin.getRight() + 30f);
		group.setHeight(RootStage.GAME_HEIGHT - 140);
		for (final GachaComponent gachaComponent : gachaSceneModel.createGachaComponents()) {
			group.addActor(gachaComponent);
			final float gachaComponentScale = getGachaComponentScale();
			gachaComponent.setScale(gachaComponentScale);
			// Both scale and size are set, because the HorizontalGroup lays out by size. For
			// example, at the non-wide scale of 0.82, a 300×400 component takes 246×328.
			gachaComponent.setSize(gachaComponent.getWidth() * gachaComponentScale, gachaComponent.getHeight() * gachaComponentScale);
			gachaComponent.setTouchable(Touchable.enabled);
			gachaComponent.getGachaImage().addListener(new ActorGestureListener() {
				@Override
				public void tap(InputEvent event, float x, float y, int count, int button) {
					// During the tutorial, taps are ignored until the story reaches the RUN_GACHA
					// phase.
					if (isTutorialMode() && !gachaSceneModel.isTutorialGachaRunPhase()) return;
					showGachaDetailSceneOf(gachaComponent, false);
				}
			});
			this.gachaComponents.add(gachaComponent);
		}
		// Fixes the group width to its preferred width so the scroll pane sees the full content
		// width.
		group.setWidth(group.getPrefWidth());
		scrollPane = new ScrollPaneH(rootStage, group);
		// The pane is capped at the game width. Narrower content gets a pane exactly as wide as
		// the content.
		final float scrollPaneWidth = Math.min(RootStage.GAME_WIDTH, group.getWidth());
		final float scrollPaneHeight = group.getHeight();
		scrollPane.setSize(scrollPaneWidth, scrollPaneHeight);
		contentLayer.addActor(scrollPane);
		float scrollPaneAnchoredY = -25f * getScaleForWideScreen();
		PositionUtil.setAnchor(scrollPane, 1, 0f, scrollPaneAnchoredY);
		// Arrows are added only when the pane width equals GAME_WIDTH, which happens when the
		// content is at least as wide as the game.
		if (scrollPane.getWidth() == RootStage.GAME_WIDTH) {
			addScrollPaneArrows();
		}
	}

	private float getGachaComponentScale() {
		return getScaleForWideScreen() * 0.82f;
	}

	static float getScaleForWideScreen() {
		// Wide screens get WIDE_SCALE times 0.9; all others get 1.
		return RootStage.isWideScreen() ? RootStage.WIDE_SCALE * WIDESCREEN_ADJUSTMENT_SCALE : 1f;
	}

	private void addScrollPaneArrows() {
		// Index 0 is the left arrow and index 1 the right. Both go on contentLayer rather than
		// inside the pane, so they stay fixed while the list scrolls.
		final AtlasImage[] atlasImageArrows = scrollPane.getAtlasImageArrows();
		final AtlasImage leftArrow = atlasImageArrows[0];
		final AtlasImage rightArrow = atlasImageArrows[1];
		contentLayer.addActor(leftArrow);
		contentLayer.addActor(rightArrow);
		final ContentAreaMargin contentAreaMargin = rootStage.environment.getContentAreaMargin();
		PositionUtil.setAnchor(leftArrow, Align.left, contentAreaMargin.getLeft() + 5f, 0f);
		PositionUtil.setAnchor(rightArrow, Align.right, -5f - contentAreaMargin.getRight(), 0f);
	}

	/**
	 * Matches by id equality and opens only the first match. If no component has that id, nothing
	 * is shown.
	 */
	public void showGachaDetailSceneOf(GachaModel gachaModel, boolean useAnimationOnShow) {
		for (GachaComponent gachaComponent : gachaComponents) {
			if (gachaComponent.getGachaModel().id.equals(gachaModel.id)) {
				showGachaDetailSceneOf(gachaComponent, useAnimationOnShow);
				break;
			}
		}
	}

	void showGachaDetailSceneOf(final GachaComponent gachaComponent, boolean useAnimationOnShow) {
		// The anonymous dialog refreshes the tapped component when it closes. In tutorial mode it
		// also puts a 180°-rotated arrow on the close button, offset down by half the button's
		// height, pointing the player toward leaving.
		GachaDetailDialog sc = new GachaDetailDialog(rootStage, farmScene, this, gachaComponent.getGachaModel()) {
			@Override
			public void onShowAnimationComplete() {
				super.onShowAnimationComplete();
				useAnimation = false;
			}

			@Override
			public void onCloseAnimation() {
				gachaComponent.refresh();
				if (GachaScene.this.isTutorialMode()) {
					TutorialArrow arrow = new TutorialArrow(rootStage);
					arrow.setRotation(180f);
					GachaScene.this.closeButton.addActor(arrow);
					PositionUtil.setCenter(arrow, 0f, -(GachaScene.this.closeButton.getHeight() / 2f));
				}
			}
		};
		// Tap-opened dialogs pass false and so show without animation; other callers choose.
		sc.useAnimation = useAnimationOnShow;
		sc.showScene(this);
	}

	private void initLookForwardToNextGachaLabel() {
		final LabelObject labelObject = new LabelObject(LabelObject.FontType.DEFAULT, 30, rootStage.getEnvironment().getLang());
		labelObject.setText(LocalizeHolder.INSTANCE.getText("roulette_text6"));
		labelObject.pack();
		contentLayer.addActor(labelObject);
		PositionUtil.setCenter(labelObject, 0f, 0f);
	}

	private void initRecycleShopButtons() {
		final HorizontalGroup recycleShopButtonsContainer = new HorizontalGroup();
		recycleShopButtonsContainer.space(40f);
		// Creates one button per RecycleShopTab value, laid out in a row 40 apart.
		for (final RecycleShopScene.RecycleShopTab tab : RecycleShopScene.RecycleShopTab.values()) {
			RecycleShopTabButton btn = new RecycleShopTabButton(rootStage, tab) {
				@Override
				protected void onClick() {
					final RecycleShopScene sceneObject = new RecycleShopScene(GachaScene.this.rootStage, tab, farmScene) {
						@Override
						public void onShowAnimationComplete() {
							super.onShowAnimationComplete();
							// Gacha content is hidden only once the shop has fully appeared, and
							// it becomes visible again as soon as the shop starts closing.
							GachaScene.this.contentLayer.setVisible(false);
						}

						@Override
						public void onCloseAnimation() {
							super.onCloseAnimation();
							GachaScene.this.contentLayer.setVisible(true);
						}
					};
					sceneObject.useAnimation = false;
					sceneObject.showScene(GachaScene.this);
				}
			};
			autoDisposables.add(btn);
			recycleShopButtonsContainer.addActor(btn);
			// The button blinks while that tab's tutorial is still unfinished.
			final boolean showBlink = !tab.hasFinishedTutorial(rootStage.gameData);
			btn.setBlink(showBlink);
		}
		recycleShopButtonsContainer.pack();
		contentLayer.addActor(recycleShopButtonsContainer);
		PositionUtil.setAnchor(recycleShopButtonsContainer, 4, 0, 10f);
	}

	private void initCloseButton() {
		closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				GachaScene.this.closeScene();
			}
		};
		// Shrinks the button to three quarters of its current scale.
		closeButton.setScale(closeButton.getScaleX() * 3f / 4f);
		contentLayer.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, 18, -10, -10f);
		autoDisposables.add(closeButton);
	}

	@Override
	public void closeScene() {
		// In tutorial mode, closing is ignored until the story reaches the quit phase. This also
		// blocks onRequiredToOpenInbox, which routes through this method.
		if (isTutorialMode() && !gachaSceneModel.isTutorialQuitGachaScenePhase()) return;
		super.closeScene();
	}

	private void startTutorial() {
		// The talk layer is added to the farm scene, not to this scene. Story 19 is run with a
		// listener that holds this scene, so the script can call back here, for example to
		// showTutorialArrowOnGacha.
		final StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene);
		farmScene.contentLayer.addActor(storyTalkLayer);
		farmScene.storyManager.start(storyTalkLayer, 19, new GachaCharaScriptListener(rootStage, farmScene, this));
	}

	public void showTutorialArrowOnGacha() {
		// The arrow needs tutorial mode and at least one component, and it always targets the
		// first.
		if (!isTutorialMode()) return;
		if (gachaComponents.size < 1) return;
		final GachaComponent gachaComponent = gachaComponents.get(0);
		farmScene.storyManager.addArrow(gachaComponent);
		final Actor image = gachaComponent.getGachaImage();
		// The arrow is placed from the image's scaled size. For a 200×200 image at scale 1, its
		// bottom sits at (105, 190).
		final float baseX = image.getWidth() * image.getScaleX() / 2f + 5f;
		final float baseY = image.getHeight() * image.getScaleY() / 2f + 90f;
		farmScene.storyManager.currentArrow.setPosition(baseX, baseY, Align.bottom);
	}

	protected void onRequiredToOpenInbox() {
		closeScene();
	}

	@Override
	public void onCloseAnimation() {
		super.onCloseAnimation();
		// Undoes the XP hiding and farm hiding done in init and onShowAnimationComplete.
		farmScene.mainStatus.showXp = true;
		farmScene.setVisible(true);
		if (isTutorialMode()) {
			// During the tutorial, leaving the scene advances the story to its next action.
			farmScene.storyManager.nextAction();
		}
	}

	@Override
	public void onShowAnimationComplete() {
		super.onShowAnimationComplete();
		// The farm is hidden only after the gacha fully covers it, so it never blinks out
		// mid-transition.
		farmScene.setVisible(false);
	}

	@Override
	protected boolean onBack() {
		// The back key does nothing during the tutorial, so leaving must go through the gated
		// close button.
		if (isTutorialMode()) return false;
		return super.onBack();
	}

	@Override
	protected void dispose() {
		// Releases the atlas set that was loaded in the constructor.
		ResourceManager.INSTANCE.unloadTextureAtlas(gachaAtlasSet);
	}
}
