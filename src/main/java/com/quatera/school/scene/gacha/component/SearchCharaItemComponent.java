/*
 * Builds a gacha card for a character item: a door image with the character standing in it, an
 * optional event bonus balloon, rarity stars and a name ribbon. init builds the image area first
 * because it fixes the card's width, and the name label reads that width afterwards. The new mark
 * and the expire-soon mark are created lazily the first time they are shown. After creation they
 * are toggled only through visibility, and each keeps a looping blink action.
 */
package com.quatera.school.scene.gacha.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.LabelObject;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.GameData;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.gacha.model.GachaType;
import com.quatera.school.scene.gacha.model.ItemModel;
import com.quatera.school.scene.gacha.model.presentation.GachaPresentationLogic;

public class SearchCharaItemComponent extends ItemComponent {
	/**
	 * Height of the rarity star row, passed to the star builder.
	 */
	private static final float STARS_HEIGHT = 24f;
	/**
	 * Height given to the door image, leaving 70 units of the 370-unit card height for the stars
	 * and name ribbon.
	 */
	private static final float ITEM_IMAGE_AREA_HEIGHT = 300f;
	public static final float HEIGHT = 370f;

	private Actor image;
	private Actor newMark;
	private Actor expiredSoonMark;
	private final Lang lang;

	public SearchCharaItemComponent(ItemModel itemModel, GameData gameData, AssetManager assetManager, Lang lang) {
		super(itemModel, gameData, assetManager);
		this.lang = lang;

		// Checked after super() has run, so the base class is already set up when a non-CHARA
		// model is rejected.
		if (itemModel.type != GachaType.CHARA) {
			throw new IllegalArgumentException(getClass().getName() + "can not be constracted from an itemModel whose type is not " + GachaType.CHARA.name());
		}
	}

	@Override
	public void init() {

		setupItemImage();
		setupItemInfomations();

		// Runs only after both setup steps, so every actor it may touch already exists.
		refresh();
	}

	private void setupItemImage() {
		final Group popupImageGroup = new Group();

		final TextureAtlas atlas = assetManager.get("image/expedition.txt", TextureAtlas.class);

		final AtlasImage inImage = new AtlasImage(atlas.findRegion("expeditionhouse_door_open"));
		inImage.setOrigin(Align.bottomLeft);
		popupImageGroup.addActor(inImage);

		image = GachaPresentationLogic.createItemImage(itemModel, assetManager);

		popupImageGroup.addActor(image);
		addActor(popupImageGroup);

		{
			// The door is scaled to exactly 300 units tall, and the card width follows from that.
			// Example: a 200×150 region gets scale 1.5, a width of 300 and a card of 300×370.
			final float popupImageScale = ITEM_IMAGE_AREA_HEIGHT / inImage.getHeight();
			inImage.setScale(popupImageScale);
			final float width = inImage.getWidth() * popupImageScale;
			popupImageGroup.setSize(width, ITEM_IMAGE_AREA_HEIGHT);

			setSize(width, HEIGHT);

			final float currentScale = image.getScaleX();
			final float scaleForLimitWidth = width / image.getWidth();
			final float displaySizeLimitHeight = ITEM_IMAGE_AREA_HEIGHT - 40;
			final float scaleForLimitHeight = displaySizeLimitHeight / image.getHeight();
			// The character fits within the card width and 260 units of height (the area minus
			// 40), and is never enlarged beyond its current scale.
			final float newScale = Math.min(Math.min(scaleForLimitWidth, scaleForLimitHeight), currentScale);
			image.setScale(newScale);


			PositionUtil.setAnchor(popupImageGroup, Align.top, 0, 0);
			PositionUtil.setAnchor(image, Align.bottom, 0, 40);
		}

		final boolean shouldShowBestBonusBalloon = RankingEventManager.isBestChara(gameData, itemModel.id);
		final boolean shouldShowGoodBonusBalloon = RankingEventManager.isGoodChara(gameData, itemModel.id);

		// Best and good characters share one balloon image. Japanese uses the base region name,
		// and every other language uses the "_en" variant.
		if (shouldShowBestBonusBalloon || shouldShowGoodBonusBalloon) {
			final TextureAtlas commonAtlas = assetManager.get("image/common.txt", TextureAtlas.class);
			final String languageSuffix = lang == Lang.JA ? "" : "_en";
			final AtlasImage eventBonusBalloon = new AtlasImage(commonAtlas.findRegion("common_event_bonus" + languageSuffix)) {
				@Override
				public void draw(Batch batch, float alpha) {
					// The drop shadow is drawn before the image so that it appears underneath it.
					ShadowUtils.drawShadow(this, sprite, batch, alpha, 0.5f, 2f, -2f);
					super.draw(batch, alpha);
				}
			};
			eventBonusBalloon.setScale(0.65f);
			popupImageGroup.addActor(eventBonusBalloon);
			PositionUtil.setAnchor(eventBonusBalloon, Align.top, 0, 15);
		}
	}

	private void setupItemInfomations() {
		{
			final HorizontalGroup rareStars = GachaPresentationLogic.createRareStars(itemModel.rarity, STARS_HEIGHT, assetManager);
			rareStars.space(2.5f);
			addActor(rareStars);
			PositionUtil.setAnchor(rareStars, Align.bottom, -1, 85);
		}

		{
			final Group nameWindowGroup = new Group();

			final TextureAtlas atlas = assetManager.get("image/common.txt", TextureAtlas.class);
			final AtlasImage image = new AtlasImage(atlas.findRegion("common_window_ribon"));
			image.setOrigin(Align.bottomLeft);
			image.setScale(0.45f, 0.5f);
			nameWindowGroup.addActor(image);
			// The group is given the ribbon's scaled size, because scaling about the bottom-left
			// origin changes how the ribbon is drawn but not its own width and height.
			nameWindowGroup.setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());

			final LabelObject itemName = new LabelObject(LabelObject.FontType.DEFAULT, 20, lang);
			itemName.setColor(Color.WHITE);
			itemName.setText(itemModel.name);
			// getWidth() here is the card width set in setupItemImage, so the centred name spans
			// the whole card.
			itemName.setSize(getWidth(), itemName.getPrefHeight());
			itemName.setAlignment(Align.center);
			nameWindowGroup.addActor(itemName);
			PositionUtil.setCenter(itemName, 0, 10);

			addActor(nameWindowGroup);
			PositionUtil.setAnchor(nameWindowGroup, Align.bottom, 0, -10);
		}
	}

	@Override
	public void showNewMark() {
		if (newMark == null) {
			setupNewMark();
		}
		// The mark is built on the first show and reused on later calls.
		newMark.setVisible(true);
	}

	@Override
	public void hideNewMark() {
		// Hiding a mark that was never shown does nothing, and nothing is created.
		if (newMark == null) {
			return;
		}
		newMark.setVisible(false);
	}

	@Override
	public void showExpireSoonMark() {
		if (expiredSoonMark == null) {
			setupExpireSoonMark();
		}
		expiredSoonMark.setVisible(true);
	}

	@Override
	public void hideExpireSoonMark() {
		if (expiredSoonMark == null) {
			return;
		}
		expiredSoonMark.setVisible(false);
	}

	@Override
	public boolean hasInfoIconButton() {
		return false;
	}

	private void setupNewMark() {
		final TextureAtlas atlas = assetManager.get("image/common.txt", TextureAtlas.class);
		newMark = new AtlasImage(atlas.findRegion("shop_icon_new1")) {

			@Override
			public void draw(Batch batch, float alpha) {
				ShadowUtils.drawShadow(this, sprite, batch, alpha, 0.5f, 1.5f, -1.5f);
				super.draw(batch, alpha);
			}
		};
		newMark.setScale(0.8f);
		addActor(newMark);
		PositionUtil.setAnchor(newMark, Align.topLeft, -5, -20);

		// Each loop takes 2.3 s: visible for 1.4 s, a 0.2 s fade out, hidden for 0.5 s, then a 0.2
		// s fade in.
		newMark.addAction(Actions.forever(Actions.sequence(
				Actions.delay(1.4f),
				Actions.fadeOut(0.2f),
				Actions.delay(0.5f),
				Actions.fadeIn(0.2f)
		)));
	}

	private void setupExpireSoonMark() {
		final TextureAtlas atlas = assetManager.get("image/gacha/gacha.txt", TextureAtlas.class);
		expiredSoonMark = new AtlasImage(atlas.findRegion("gacha_soon")) {

			@Override
			public void draw(Batch batch, float alpha) {
				ShadowUtils.drawShadow(this, sprite, batch, alpha, 0.5f, 1.5f, -1.5f);
				super.draw(batch, alpha);
			}
		};
		expiredSoonMark.setScale(0.85f);
		addActor(expiredSoonMark);
		// This mark uses the same blink cycle as the new mark but is offset 10 units further left.
		PositionUtil.setAnchor(expiredSoonMark, Align.topLeft, -15, -20);

		expiredSoonMark.addAction(Actions.forever(Actions.sequence(
				Actions.delay(1.4f),
				Actions.fadeOut(0.2f),
				Actions.delay(0.5f),
				Actions.fadeIn(0.2f))));
	}
}
