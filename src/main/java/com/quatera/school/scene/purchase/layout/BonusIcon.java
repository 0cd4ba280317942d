/*
 * Shows one campaign bonus reward as an icon inside a colored frame, with an optional "×N" count.
 * The constructor only chooses and builds the icon actor from the item's presentType and
 * presentCode. init() then builds the frame, sizes the component to it, fits the icon inside and,
 * after a short delay, adds the count label. The Mode decides whether the frame is shown and where
 * the count goes, and ColorType picks the frame variant.
 */
package com.quatera.school.scene.purchase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.school.api.campaign.model.BonusItem;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CharaImage;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.EdgingTextObject;
import com.quatera.school.component.home.HomeDecoImage;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;

public class BonusIcon extends AbstractComponent {
	private final RootStage rootStage;
	private final BonusItem item;
	private final Mode mode;
	private final ColorType colorType;
	/**
	 * Built in the constructor but added to the component only in init when item.value is above 1;
	 * dispose always releases it, whether or not it was shown.
	 */
	private final EdgingTextObject amount;
	/**
	 * Whatever the constructor's switch built; init adds it, rescales it and anchors it.
	 */
	private final Actor image;

	public BonusIcon(RootStage rootStage, BonusItem item) {
		this(rootStage, item, Mode.BOTTOM, ColorType.GREEN);
	}

	public BonusIcon(RootStage rootStage, BonusItem item, Mode mode) {
		this(rootStage, item, mode, ColorType.GREEN);
	}

	public BonusIcon(final RootStage rootStage, final BonusItem item, Mode mode, ColorType type) {
		this.rootStage = rootStage;
		this.item = item;
		this.mode = mode;
		colorType = type;

		amount = new EdgingTextObject(rootStage, 256, 64);
		// Each listed presentType builds its own kind of icon actor; any other value falls to
		// default and gets an empty Actor with zero size.
		switch (item.presentType) {
			case 2: {
				final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
				image = new AtlasImage(atlas.findRegion("common_icon_XP"));
				image.setScale(image.getScaleX() * 0.9f);
				break;
			}
			case 3: {
				TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
				image = new AtlasImage(atlas.findRegion("common_icon_money1"));
				break;
			}
			case 4: {
				TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
				image = new AtlasImage(atlas.findRegion("common_icon_money2"));
				break;
			}
			case 6: {
				Group group = new Group();
				image = group;
				// If presentCode is not a number, the failure is only logged and the id stays 0,
				// which is still passed on to DecoImage.create.
				int deco_id = 0;
				try {
					deco_id = Integer.parseInt(item.presentCode);
				} catch (NumberFormatException e) {
					Logger.debug("Failed to parse presentCode as deco ID", e);
				}
				DecoImage decoImage = DecoImage.create(rootStage.assetManager, deco_id);
				group.addActor(decoImage);
				// The wrapper group takes the decoration's size so that the fitting step in init
				// measures the group and not an empty actor.
				group.setSize(decoImage.getWidth(), decoImage.getHeight());
				PositionUtil.setAnchor(decoImage, 4, 0, 0);
				break;
			}
			case 5:
			case 7:
			case 8:
			case 12:
			{
				TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
				image = new AtlasImage(atlas.findRegion("item" + item.presentCode));
				image.setScale(image.getScaleX() * 0.9f);
				break;
			}
			case 15:
			{
				Group group = new Group();
				image = group;
				int deco_id = 0;
				try {
					deco_id = Integer.parseInt(item.presentCode);
				} catch (NumberFormatException e) {
					Logger.debug("Failed to parse presentCode as home deco ID", e);
				}
				HomeDecoImage decoImage = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, deco_id);
				group.addActor(decoImage);
				group.setSize(decoImage.getWidth(), decoImage.getHeight());
				PositionUtil.setAnchor(decoImage, 4, 0, 0);
				break;
			}
			case 16:
			{
				int deco_id = 0;
				try {
					deco_id = Integer.parseInt(item.presentCode);
				} catch (NumberFormatException e) {
					Logger.debug("Failed to parse presentCode as deco ID", e);
				}
				// presentCode is parsed here as a character id, and the image is built from
				// CharaHolder's lookup with a fixed 8.
				CharaImage decoImage = new CharaImage(rootStage.assetManager, CharaHolder.INSTANCE.findById(deco_id), 8);
				float scale = 1f;

				Group g = new Group();
				g.addActor(decoImage);
				// Moves the image back by its atlas region's offset, times BASE_SCALE, so the
				// drawn pixels of layer1 start at the inner group's origin.
				decoImage.setPosition(-decoImage.layer1.getAtlasRegion().offsetX * CharaImage.BASE_SCALE, -decoImage.layer1.getAtlasRegion().offsetY * CharaImage.BASE_SCALE);

				Group imageGroup = new Group();
				g.setScale(scale);
				imageGroup.addActor(g);
				// The outer group is sized from layer1's packed size times BASE_SCALE and scale,
				// which stays 1 here, so init fits the visible pixels.
				imageGroup.setSize(decoImage.layer1.getAtlasRegion().packedWidth * CharaImage.BASE_SCALE * scale,
						decoImage.layer1.getAtlasRegion().packedHeight * CharaImage.BASE_SCALE * scale);
				this.image = imageGroup;


				break;
			}
			default:
				image = new Actor();
				break;
		}
	}

	@Override
	public void init() {

		TextureAtlas atlas = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);
		// colorType.index picks which numbered "sale_waku" region is used, so PINK uses index 1
		// and GREEN uses index 2.
		AtlasImage koma = new AtlasImage(atlas.findRegion("sale_waku", colorType.index)) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 4.5f, -4f);
				super.draw(batch, parentAlpha);
			}
		};
		addActor(koma);
		koma.setScale(0.65f);
		// The component takes the frame's scaled size, and this box is the target the icon is
		// fitted into below.
		setSize(koma.getWidth() * koma.getScaleX(), koma.getHeight() * koma.getScaleY());
		PositionUtil.setAnchor(koma, 1, 0, 0);
		// In RIGHT mode the frame still sets the size but is not drawn.
		koma.setVisible(mode != Mode.RIGHT);

		addActor(image);
		// Outside RIGHT mode the icon is first shrunk to 60% of its current scale.
		image.setScale(image.getScaleX() * (mode == Mode.RIGHT ? 1 : 0.6f));

		float imageWidth = image.getWidth();
		float imageHeight = image.getHeight();
		float targetWidth = getWidth();
		float targetHeight = getHeight();

		// Only the longer side is checked against the box. For example, an icon 200 wide and 150
		// high at scale 0.6 in a 100-wide box gets scale 0.6 / 200 × 100 = 0.3. Icons already
		// smaller than the box keep their scale.
		if (imageWidth > imageHeight) {
			//横幅いっぱーいに拡大縮小したい
			if (imageWidth > targetWidth) {
				image.setScale((image.getScaleX() / imageWidth) * targetWidth);
			}
		} else {
			//縦幅いっぱーいに拡大縮小したい
			if (imageHeight > targetHeight) {
				image.setScale((image.getScaleY() / imageHeight) * targetHeight);
			}
		}
		PositionUtil.setAnchor(image, 1, 0, 0);

		if (item.value > 1) {
			// The label is set up 0.1 s after init inside a queued action, so it only appears once
			// the component is on a stage that runs its actions.
			addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
				@Override
				public void run() {
					addActor(amount);
					amount.setFont(2);
					amount.setColor(ColorConstants.TEXT_BASIC);
					amount.setEdgeColor(Color.WHITE);
					final String text = String.format("×%d", item.value);

					// The icon's on-screen width after fitting, used to place the label beside the
					// icon in RIGHT and TOP modes.
					float imageWidth = image.getWidth() * image.getScaleX();
					amount.setScale(amount.getScaleX() * 1.1f);
					int fontSize = 20;
					switch (mode) {
						case RIGHT:
							fontSize += 6;
							PositionUtil.setAnchor(amount, 1, imageWidth * 0.75f - 5, -5);
							break;
						case TOP:
							fontSize += 6;
							PositionUtil.setAnchor(amount, 2, imageWidth / 2 - 5, 5);
							break;
						default:
							PositionUtil.setAnchor(amount, 4, 0, -5);
							break;
					}
					// fontSize is 26 for RIGHT and TOP and 20 otherwise; the text is drawn only
					// after the label has already been anchored.
					amount.setText(text, fontSize, 0, -1);
				}
			})));
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		amount.dispose();
	}

	/**
	 * index is the region index passed to findRegion for the frame image.
	 */
	public enum ColorType {
		PINK(1),
		GREEN(2),
		;
		public final int index;

		ColorType(int index) {
			this.index = index;
		}
	}

	public enum Mode {
		BOTTOM,
		TOP,
		RIGHT,
	}
}
