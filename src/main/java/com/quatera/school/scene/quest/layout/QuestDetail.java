/*
 * Builds one fixed-size quest row: a framed tile background, XP and money icons with drop shadows,
 * the title and description text, the XP and shell counts, and a badge when QuestManager reports
 * the quest as new. init() creates every child from the QuestDetailModel and the common atlas,
 * adding them in back-to-front order. The text actors are collected in autoDisposables so
 * dispose() can release them after the parent's own cleanup. The inner Background actor computes
 * all of its sprites once in its constructor and only draws them afterwards.
 */
package com.quatera.school.scene.quest.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.component.NewIcon;
import com.quatera.school.component.TextObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.QuestManager;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.quest.model.QuestDetailModel;

public class QuestDetail extends AbstractComponent {
	public static final int WIDTH = 640;
	public static final int HEIGHT = 76;

	private static final int FONT_SIZE_SMALL = 18;
	private static final int FONT_SIZE_MEDIUM = 20;
	private static final int FONT_SIZE_LARGE = 28;

	private final RootStage rootStage;
	private final QuestDetailModel model;
	/**
	 * Unordered because it is only iterated during disposal; it holds only the text actors, and
	 * the images, badge and background are never added to it.
	 */
	private final Array<Disposable> autoDisposables = new Array<>(false, 16);

	public QuestDetail(RootStage rootStage, QuestDetailModel model) {
		this.rootStage = rootStage;
		this.model = model;
	}

	@Override
	public void init() {
		this.setSize(WIDTH, HEIGHT);

		// AssetManager.get throws rather than loading, so the common atlas must already be loaded
		// when init() runs.
		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

		{
			// Added first so it draws beneath every later child.
			Background background = new Background();
			addActor(background);
		}

		{
			AtlasImage img = new AtlasImage(atlas.findRegion("common_icon_XP")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// The shadow is drawn before the icon so the icon is painted over its own
					// shadow.
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.375f, 2, -2);
					super.draw(batch, parentAlpha);
				}
			};
			addActor(img);
			// Multiplies the current scale instead of replacing it, so whatever scale AtlasImage
			// set is kept and shrunk to 60%.
			img.setScale(img.getScaleX() * 0.6f);
			PositionUtil.setAnchor(img, 1, 125, 0);
		}

		{
			AtlasImage img = new AtlasImage(atlas.findRegion("common_icon_money1")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.375f, 2, -2);
					super.draw(batch, parentAlpha);
				}
			};
			addActor(img);
			img.setScale(img.getScaleX() * 0.6f);
			PositionUtil.setAnchor(img, 1, 230, 0);
		}

		{
			TextObject text = new TextObject(rootStage, 512, 64);
			// Registered here because the text actors are the only children that this class's
			// dispose() releases.
			autoDisposables.add(text);
			addActor(text);
			text.setFont(1);
			text.setText(model.getTitle(),
					FONT_SIZE_MEDIUM,
					4,
					ColorConstants.TEXT_BASIC,
					400);
			PositionUtil.setAnchor(text, 10, 10, 13);
		}

		{
			BitmapTextObject text = new BitmapTextObject(rootStage, 64, 32);
			autoDisposables.add(text);
			addActor(text);
			text.setScale(0.9f);
			// Integer.toString prints the plain value with no grouping, so 1500 shows as 1500 and
			// a negative value keeps its minus sign.
			text.setText(Integer.toString(model.getXp()),
					FONT_SIZE_LARGE,
					4,
					ColorConstants.TEXT_BASIC,
					-1);
			PositionUtil.setAnchor(text, 8, 480, -3);
		}

		{
			BitmapTextObject text = new BitmapTextObject(rootStage, 64, 32);
			autoDisposables.add(text);
			addActor(text);
			text.setScale(0.9f);
			text.setText(Integer.toString(model.getShell()),
					FONT_SIZE_LARGE,
					4,
					ColorConstants.TEXT_BASIC,
					-1);
			PositionUtil.setAnchor(text, 8, 580, -3);
		}

		{
			TextObject text = new TextObject(rootStage, 512, 64);
			autoDisposables.add(text);
			addActor(text);
			text.setFont(1);
			text.setText(model.getDescription(),
					FONT_SIZE_SMALL,
					4,
					ColorConstants.TEXT_BROWN,
					400);
			PositionUtil.setAnchor(text, 10, 25, -18);
		}

		// The badge exists only when the quest id counts as new in the game data; otherwise the
		// row has no badge at all.
		if (QuestManager.isNewQuest(rootStage.gameData, model.getId())) {
			NewIcon newIcon = new NewIcon(rootStage);
			addActor(newIcon);
			newIcon.setScale(0.7f);
			// The x offset uses the scaled width, so the badge sits its drawn width plus 5 units
			// to the negative side; for example, a 40-wide icon at 0.7 lands at x = -33.
			PositionUtil.setAnchor(newIcon, 8, -newIcon.getWidth() * newIcon.getScaleX() - 5, 0);
		}
	}

	@Override
	public void dispose() {
		// The parent cleanup runs first, then each registered text actor is released once.
		super.dispose();
		for (Disposable disposable : autoDisposables) {
			disposable.dispose();
		}
	}

	/**
	 * A nine-slice style frame: corner and edge pieces are cut from one atlas tile and drawn at
	 * half size, shadows are drawn under the right and bottom pieces, and a flat fill covers the
	 * interior.
	 */
	private class Background extends Actor {
		/**
		 * Ordered arrays keep the draw order equal to the creation order.
		 */
		private final Array<AtlasSprite> sprites = new Array<>(true, 64, AtlasSprite.class);
		private final Array<AtlasSprite> shadows = new Array<>(true, 64, AtlasSprite.class);
		private final Color BG_COLOR = new Color(1f, 1f, 1f, 1f);
		private final FillRectObject fill = new FillRectObject(1f, 1f, 1f, 1f);

		/**
		 * At 0.5, each 15-pixel corner draws 7.5 units wide; 21 middle pieces per row and 2 per
		 * column set the frame's extent.
		 */
		private static final float SCALE = 0.5f;
		private static final int HORIZONTAL_REPEAT = 21;
		private static final int VERTICAL_REPEAT = 2;

		public Background() {
			this.setSize(WIDTH, HEIGHT);
			TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			AtlasRegion base = atlas.findRegion("common_window_tile");
			Texture texture = base.getTexture();

			// The tile has a 15-pixel border on every side, and the contents size is what remains
			// after removing both borders.
			int tilePadding = 15;
			int tileSize = 15;
			AtlasRegion tileRegion = new AtlasRegion(texture,
					base.getRegionX(), base.getRegionY(),
					tileSize, tileSize);

			// For example, a 45-pixel-wide tile gives contentsWidth 15, so each top piece draws
			// 7.5 wide and the right column starts at (15 + 15×21)×0.5 = 165.
			int contentsWidth = base.originalWidth - tilePadding * 2;
			int contentsHeight = base.originalHeight - tilePadding * 2;

			// top-left
			AtlasSprite sprite = new AtlasSprite(tileRegion);
			float x = 0;
			// The top row sits just above the two stacked side pieces, which start at 7.5 + 2 and
			// each span contentsHeight×0.5, hence (2×contentsHeight + 15)×0.5 + 2.
			float y = (2 * contentsHeight + tilePadding) * SCALE + 2;
			setupSprite(sprite, x, y);

			// top
			tileRegion = new AtlasRegion(texture,
					base.getRegionX() + tilePadding, base.getRegionY(),
					contentsWidth, tileSize);
			for (int i = 0; i < HORIZONTAL_REPEAT; i++) {
				sprite = new AtlasSprite(tileRegion);
				// Pieces are placed edge to edge after the half-scaled left corner.
				x = (tilePadding + i * contentsWidth) * SCALE;
				setupSprite(sprite, x, y);
			}

			// top-right
			tileRegion = new AtlasRegion(texture,
					base.getRegionX() + tilePadding + contentsWidth, base.getRegionY(),
					tileSize, tileSize);
			sprite = new AtlasSprite(tileRegion);
			x = (tilePadding + contentsWidth * HORIZONTAL_REPEAT) * SCALE;
			setupSprite(sprite, x, y);

			// Shadows are built only for the top-right corner, the right column, the bottom row
			// and the bottom corners, offset 2 right and 2 down, so only the right and bottom
			// edges show a shadow.
			AtlasSprite shadow = new AtlasSprite(tileRegion);
			setupShadow(shadow, sprite.getX() + 2, sprite.getY() - 2);

			// left
			tileRegion = new AtlasRegion(texture,
					base.getRegionX(), base.getRegionY() + tileSize,
					tileSize, contentsHeight);
			for (int i = 0; i < VERTICAL_REPEAT; i++) {
				sprite = new AtlasSprite(tileRegion);
				x = 0;
				y = (tilePadding + i * contentsHeight) * SCALE + 2;
				setupSprite(sprite, x, y);
			}

			// right
			tileRegion = new AtlasRegion(texture,
					base.getRegionX() + tilePadding + contentsWidth, base.getRegionY() + tileSize,
					tileSize, contentsHeight);
			for (int i = 0; i < VERTICAL_REPEAT; i++) {
				sprite = new AtlasSprite(tileRegion);
				x = (tilePadding + contentsWidth * HORIZONTAL_REPEAT) * SCALE;
				y = (tilePadding + i * contentsHeight) * SCALE + 2;
				setupSprite(sprite, x, y);

				shadow = new AtlasSprite(tileRegion);
				setupShadow(shadow, sprite.getX() + 2, sprite.getY() - 2);
			}

			// bottom-left
			tileRegion = new AtlasRegion(texture,
					base.getRegionX(), base.getRegionY() + tilePadding + contentsHeight,
					tileSize, tileSize);
			sprite = new AtlasSprite(tileRegion);
			x = 0;
			// Using y = 2 instead of 0 keeps the shadows, which sit 2 units lower, at y ≥ 0 inside
			// the row.
			y = 2;
			setupSprite(sprite, x, y);

			shadow = new AtlasSprite(tileRegion);
			setupShadow(shadow, sprite.getX() + 2, sprite.getY() - 2);

			// bottom
			tileRegion = new AtlasRegion(texture,
					base.getRegionX() + tilePadding, base.getRegionY() + tilePadding + contentsHeight,
					contentsWidth, tileSize);
			for (int i = 0; i < HORIZONTAL_REPEAT; i++) {
				sprite = new AtlasSprite(tileRegion);
				x = (tilePadding + i * contentsWidth) * SCALE;
				y = 2;
				setupSprite(sprite, x, y);

				shadow = new AtlasSprite(tileRegion);
				setupShadow(shadow, sprite.getX() + 2, sprite.getY() - 2);
			}

			// bottom-right
			tileRegion = new AtlasRegion(texture,
					base.getRegionX() + tilePadding + contentsWidth, base.getRegionY() + tilePadding + contentsHeight,
					tileSize, tileSize);
			sprite = new AtlasSprite(tileRegion);
			x = (tilePadding + contentsWidth * HORIZONTAL_REPEAT) * SCALE;
			y = 2;
			setupSprite(sprite, x, y);

			shadow = new AtlasSprite(tileRegion);
			setupShadow(shadow, sprite.getX() + 2, sprite.getY() - 2);

			// The fill covers exactly the area inside the border: 21 content widths by 2 content
			// heights at half scale, starting past the 7.5-unit corner and the 2-unit lift.
			fill.setSize(contentsWidth * HORIZONTAL_REPEAT * SCALE, contentsHeight * VERTICAL_REPEAT * SCALE);
			fill.setPosition(tilePadding * SCALE, tilePadding * SCALE + 2);
		}

		private void setupSprite(AtlasSprite sprite, float x, float y) {
			sprites.add(sprite);
			sprite.setColor(BG_COLOR);
			// Halving the region's own size keeps the drawn pieces in step with the positions,
			// which are computed with the same SCALE.
			sprite.setSize(sprite.getWidth() * SCALE, sprite.getHeight() * SCALE);
			sprite.setPosition(x, y);
		}

		private void setupShadow(AtlasSprite sprite, float x, float y) {
			shadows.add(sprite);
			// Each shadow gets its own half-transparent black tint.
			sprite.setColor(new Color(0, 0, 0, 0.5f));
			sprite.setSize(sprite.getWidth() * SCALE, sprite.getHeight() * SCALE);
			sprite.setPosition(x, y);
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			// Shadows draw first so the frame pieces cover any overlap, and the fill draws last
			// over the interior; only the fill receives parentAlpha.
			for (AtlasSprite sprite : shadows) {
				sprite.draw(batch);
			}
			for (AtlasSprite sprite : sprites) {
				sprite.draw(batch);
			}
			fill.draw(batch, parentAlpha);
		}
	}
}
