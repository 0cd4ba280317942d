/*
 * Shows a full-screen detail panel for each model, paged horizontally. The constructor asks
 * ResourceManager to load the preview atlas, and dispose unloads it. init makes one empty
 * screen-sized group per model inside a scroll pane with flicking turned off, jumps to the chosen
 * position, and builds panels for that page and its two neighbours through setupWindow. Each panel
 * holds a shadowed frame, a name ribbon, the fitted deco image, an optional rarity icon, and a
 * close button that closes the scene.
 */
package com.quatera.school.scene.collection.component.deco;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.ScrollPaneH;
import com.quatera.school.component.TextObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.collection.component.AbstractDecoItemModel;

public class DecoWindow extends SceneObject {
	private final Array<? extends AbstractDecoItemModel> models;
	/**
	 * Holds one page group per model, in the same order as models, so a model index is also its
	 * page index.
	 */
	private final Array<com.badlogic.gdx.scenes.scene2d.Group> wrappers = new Array<>();
	private ScrollPaneH scroll;
	private int position;

	public DecoWindow(final RootStage rootStage, final Array<? extends AbstractDecoItemModel> models, final int position) {
		super(rootStage);
		this.models = models;
		this.position = position;

		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.DECO_PREVIEW);
	}

	@Override
	protected void init(final Group parent) {
		// Every page gets an empty group, so the full scroll width exists even for pages that
		// never receive a panel.
		HorizontalGroup pageWrapper = new HorizontalGroup();
		for (AbstractDecoItemModel model : models) {
			Group group = new Group();
			group.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
			pageWrapper.addActor(group);
			wrappers.add(group);
		}

		pageWrapper.setSize(pageWrapper.getPrefWidth(), pageWrapper.getPrefHeight());
		scroll = new ScrollPaneH(rootStage, pageWrapper);
		// The height is divided by the wide-screen scale factor; the width is exactly one page.
		scroll.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT / RootStage.WIDE_SCALE);
		scroll.setFlickScroll(false);
		parent.addActor(scroll);
		PositionUtil.setCenter(scroll, 0, 0);
		// Lays out the pane before setting the scroll, then jumps straight to the page at position
		// × GAME_WIDTH. For example, position 2 scrolls to 2 × GAME_WIDTH.
		scroll.layout();
		scroll.setScrollX(RootStage.GAME_WIDTH * position);
		scroll.updateVisualScroll();
		// Builds the neighbours so that the pages on either side already have content. Indices
		// outside the list are ignored by setupWindow.
		setupWindow(position - 1);
		setupWindow(position + 1);
		setupWindow(position);
	}

	private void setupWindow(int position) {
		// Each call waits for all queued assets to finish loading before the atlases are read.
		rootStage.assetManager.finishLoading();
		// Out-of-range positions, such as -1 for the first model, return without building
		// anything.
		if (position > models.size - 1) return;
		if (position < 0) return;
		AbstractDecoItemModel model = models.get(position);

		Group decoGroup = new Group();

		TextureAtlas decoAtlas = rootStage.assetManager
				.get("image/collection_window_detail2_1.txt", TextureAtlas.class);
		final TextureAtlas.AtlasRegion region = decoAtlas.findRegion("collection_window_detail2");
		final AtlasImage window = new AtlasImage(region) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 10, -10);
				super.draw(batch, parentAlpha);
			}
		};
		// The frame is drawn at 75% scale, and the panel group takes the frame's scaled size, so
		// every later limit is relative to that size.
		window.setScale(window.getScaleX() * 0.75f);
		decoGroup.setSize(window.getWidth() * window.getScaleX(), window.getHeight() * window.getScaleY());
		PositionUtil.setCenter(decoGroup, 0, -26);

		decoGroup.addActor(window);
		PositionUtil.setCenter(window, 0, 0);

		/* ribbon name area */
		Group ribbonGroup = new Group();
		TextureAtlas.AtlasRegion ribbonRegion = rootStage.assetManager
				.get("image/common.txt", TextureAtlas.class)
				.findRegion("common_window_ribon");
		AtlasImage ribbon = new AtlasImage(ribbonRegion) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.35f, 4, -4);
				super.draw(batch, parentAlpha);
			}
		};
		ribbon.setScale(0.8f, 0.6f);
		// This width is captured before any stretching and is used as the base for the ribbon
		// check below.
		float ribbonInitialW = ribbon.getWidth() * ribbon.getScaleX();
		ribbonGroup.setSize(ribbon.getWidth() * ribbon.getScaleX(), ribbon.getHeight() * ribbon.getScaleY());
		ribbonGroup.addActor(ribbon);
		PositionUtil.setAnchor(ribbon, Align.center, 0, -5);

		TextObject text = new TextObject(rootStage, 512, 64);
		autoDisposables.add(text);
		text.setFont(1);
		// The text may be as wide as half the panel; the first element of the returned array is
		// used as the rendered text width.
		int[] textSize = text.setText(model.getName(rootStage.gameData.sessionData.lang), 30, 0, ColorConstants.TEXT_RIBBON, (int) (decoGroup.getWidth() * decoGroup.getScaleX() * 0.5f));
		ribbonGroup.addActor(text);
		PositionUtil.setAnchor(text, Align.center, 0, 5);

        // テキストサイズがリボンより大きかったら拡大する（ただし多少隙間を開けて）
        float notBigWidth = ribbonInitialW * 0.7f;
        // For example, a ribbon 400 wide allows text 280 wide; text 336 wide scales the ribbon's X
        // by 336 / 280 = 1.2. Only the ribbon image is stretched, and its group keeps its size.
        if(notBigWidth < textSize[0]) {
            // textSize[0] / notBigWidth　の比率をリボンの拡大率としている
            ribbon.setScaleX(ribbon.getScaleX() * (textSize[0] / notBigWidth));
        }

		decoGroup.addActor(ribbonGroup);
		PositionUtil.setAnchor(ribbonGroup, Align.top, 0, 35);

		Actor decoImage = model.getDecoImage(rootStage);
		// The image must fit within 85% of the panel. The height also loses 30, which matches the
		// image's 30-unit bottom offset.
		float decoImageWidthLimit = decoGroup.getWidth() * 0.85f;
		float decoImageHeightLimit = decoGroup.getHeight() * 0.85f - 30;

		if (decoImageHeightLimit < decoImage.getHeight() / getScaleY()) {
			// The height fit uses the image's unscaled height.
			float decoScale = decoImageHeightLimit / (decoImage.getHeight() / decoImage.getScaleY());
			decoImage.setScale(decoScale);
		}
		if (decoImageWidthLimit < decoImage.getWidth() / getScaleX()) {
			// The width fit is applied only when it is smaller than the current scale, so an image
			// that has already been shrunk for height stays inside both limits.
			float decoScaleW = decoImageWidthLimit / (decoImage.getWidth() / decoImage.getScaleX());
			// 現在の拡縮とウィンドウ幅から計算されたもののうち小さい方を使う
			if (decoScaleW < decoImage.getScaleX()) {
				decoImage.setScale(decoScaleW);
			}
		}
		decoGroup.addActor(decoImage);
		PositionUtil.setAnchor(decoImage, Align.bottom, 0, 30);

		// Both rare and super-rare models show the model's rarity icon in the top-left corner at
		// 70% scale.
		if (model.isRare() || model.isSuperRare()) {
			AtlasImage label = model.getRareIcon(rootStage);
			label.setScale(0.7f);
			decoGroup.addActor(label);
			PositionUtil.setAnchor(label, Align.topLeft, 0, -2);
		}

		closeButton(decoGroup);

		// The panel is attached to the page group at its own index and centered within that
		// screen-wide page.
		wrappers.get(position).addActor(decoGroup);
		PositionUtil.setCenter(decoGroup, 0, 0);
	}

	private void closeButton(final Group parent) {
		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				// Closes the whole scene, not just this page.
				DecoWindow.this.closeScene();
			}
		};
		// The close button is shrunk to three quarters of its scale to match the 75% frame.
		closeButton.setScale(closeButton.getScaleX() * 3.0f / 4.0f);
		parent.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight, 20, 20);
	}

	@Override
	public void dispose() {
		// Unloads the atlas that the constructor loaded.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.DECO_PREVIEW);
	}
}
