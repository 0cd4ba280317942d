/*
 * Builds one reward tile for a welcome package. The constructor picks the picture and the
 * localized name from the reward's present_type, using atlas regions or item, shop and room-shop
 * data keyed by present_code. init then loads the firstcamp atlas, draws a shadowed frame in the
 * variant picked by BgType and shrinks the picture to fit inside it. showAmount and showName are
 * optional extras that add the quantity and a ribbon caption on demand, and dispose releases both
 * text objects.
 */
package com.quatera.school.scene.purchase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.EdgingTextObject;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.home.HomeDecoImage;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.remotedata.WelcomePackage;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.RoomShopHolder;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;

public class WelcomePackageItemIcon extends AbstractComponent {
	private final RootStage rootStage;
	private final WelcomePackage entity;
	private final BgType bgType;
	private final EdgingTextObject amount;
	private final TextObject name;
	private final Actor image;

	/**
	 * Each constant's index picks which numbered variant of the sale_waku region the frame uses.
	 */
	public enum BgType {
		Pink(1),
		Green(2);

		public final int index;

		BgType(final int index) {
			this.index = index;
		}
	}

	public WelcomePackageItemIcon(final RootStage rootStage, final WelcomePackage entity) {
		this(rootStage, entity, BgType.Pink);
	}

	public WelcomePackageItemIcon(final RootStage rootStage, final WelcomePackage entity, final BgType bgType) {
		Logger.debug("WelcomePackageItemIcon entity = " + (entity == null ? "null" : entity.toString()));
		this.rootStage = rootStage;
		this.entity = entity;
		this.bgType = bgType;
		this.amount = new EdgingTextObject(this.rootStage, 128, 64);
		this.name = new TextObject(this.rootStage, 256, 32);
		this.name.setFont(1);

		// image is final, so every branch, default included, assigns it exactly once. The default
		// gives an empty Actor and leaves the name without text.
		switch (entity.present_type) {
			case 2: {
				final TextureAtlas itemAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
				final AtlasImage xp = new AtlasImage(itemAtlas.findRegion("common_icon_XP"));
				this.image = xp;
				xp.setScale(xp.getScaleX() * 0.9f);
				this.name.setText(LocalizeHolder.INSTANCE.getText("in_xp"), 20, 0, -1);
				break;
			}
			case 3: {
				final TextureAtlas itemAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
				this.image = new AtlasImage(itemAtlas.findRegion("common_icon_money1"));
				this.name.setText(LocalizeHolder.INSTANCE.getText("in_shell"), 20, 0, -1);
				break;
			}
			case 4: {
				final TextureAtlas itemAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
				this.image = new AtlasImage(itemAtlas.findRegion("common_icon_money2"));
				this.name.setText(LocalizeHolder.INSTANCE.getText("in_ruby"), 20, 0, -1);
				break;
			}
			case 6: {
				final Group g = new Group();
				this.image = g;
				// If present_code is not a number, the id stays 0, and that 0 is still used for
				// both the image and the shop lookup.
				int deco_id = 0;
				try {
					deco_id = Integer.parseInt(entity.present_code);
				} catch (NumberFormatException e) {
					Logger.debug("Failed to parse presentCode as deco ID", e);
				}

				final DecoImage deco = DecoImage.create(rootStage.assetManager, deco_id);
				g.addActor(deco);
				// Wrapping the deco in a group sized to it gives init a real width and height to
				// fit against.
				g.setSize(deco.getWidth(), deco.getHeight());

				PositionUtil.setAnchor(deco, 4, 0, 0);
				this.name.setText(ShopHolder.INSTANCE.findById(deco_id).getName(rootStage.gameData.sessionData.lang), 20, 0, -1);
				break;
			}
			case 5:
			case 7:
			case 8:
			case 12: {
				final TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
				// The region name joins the raw code string, so code "12" asks for "entry12",
				// while the name lookup below uses the parsed number.
				final AtlasImage entry = new AtlasImage(itemAtlas.findRegion("entry" + entity.present_code));
				this.image = entry;
				entry.setScale(entry.getScaleX() * 0.9f);

				int entry_id = 0;
				try {
					entry_id = Integer.parseInt(entity.present_code);
				} catch (NumberFormatException e) {
					Logger.debug("Failed to parse presentCode as entry ID", e);
				}

				this.name.setText(ItemHolder.INSTANCE.findById(entry_id).getName(rootStage.gameData.sessionData.lang), 20, 0, -1);
				break;
			}

			case 15: {
				final Group g = new Group();
				this.image = g;

				int deco_id = 0;
				try {
					deco_id = Integer.parseInt(entity.present_code);
				} catch (NumberFormatException e) {
					Logger.debug("Failed to parse presentCode as home deco ID", e);
				}

				final HomeDecoImage homedeco = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, deco_id);
				g.addActor(homedeco);
				g.setSize(homedeco.getWidth(), homedeco.getHeight());

				PositionUtil.setAnchor(homedeco, 4, 0, 0);
				this.name.setText(RoomShopHolder.INSTANCE.findById(deco_id).getName(rootStage.gameData.sessionData.lang), 20, 0, -1);
				break;
			}

			default:
				this.image = new Actor();
				break;
		}
	}

	@Override
	public void init() {
		// finishLoading blocks until the queued atlas is loaded, so the get below works even on
		// first use.
		this.rootStage.assetManager.load("image/firstcamp.txt", TextureAtlas.class);
		this.rootStage.assetManager.finishLoading();

		TextureAtlas commonAtlas = this.rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);
		final Actor window = new AtlasImage(commonAtlas.findRegion("sale_waku", bgType.index)) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.3f, 4, -4f);
				super.draw(batch, parentAlpha);
			}
		};
		this.addActor(window);
		// The tile's size is the frame's scaled size plus 5 units, and both the fit below and the
		// later anchors depend on it.
		this.setSize(window.getWidth() * window.getScaleX() + 5f, window.getHeight() * window.getScaleY() + 5f);
		PositionUtil.setAnchor(window, 1, 0, 0);

		this.addActor(this.image);
		final float aw = this.image.getWidth();
		final float ah = this.image.getHeight();
		final float rw = this.getWidth() - 40;
		final float rh = this.getHeight() - 40;

		// Only the longer side is checked against the tile size minus a 40-unit margin, and the
		// picture is only ever shrunk. Example: a tile 160 wide gives rw = 120, so an image 200
		// wide and 100 tall at scale 1 becomes scale 0.6, which is 120 wide. A square image takes
		// the height branch.
		if (aw > ah) {
			if (aw > rw) {
				this.image.setScale(this.image.getScaleX() / aw * rw);
			}
		} else {
			if (ah > rh) {
				this.image.setScale(this.image.getScaleY() / ah * rh);
			}
		}
		PositionUtil.setAnchor(this.image, 1, 0, 0);
	}

	public void showAmount() {
		// The quantity appears 0.1 s after the call, added on top of everything already in the
		// tile.
		this.addAction(delay(0.1f, run(new Runnable() {

			@Override
			public void run() {
				WelcomePackageItemIcon.this.addActor(WelcomePackageItemIcon.this.amount);
				WelcomePackageItemIcon.this.amount.setFont(2);
				WelcomePackageItemIcon.this.amount.setColor(ColorConstants.TEXT_BASIC);
				WelcomePackageItemIcon.this.amount.setEdgeColor(Color.WHITE);
				// value is formatted with %d, so it must be an integral type; for example, 3
				// becomes "×3".
				final String s = String.format("×%d", WelcomePackageItemIcon.this.entity.value);
				WelcomePackageItemIcon.this.amount.setText(s, 28, 0, -1);
				WelcomePackageItemIcon.this.amount.setScale(WelcomePackageItemIcon.this.amount.getScaleX() * 1.1f);
				PositionUtil.setAnchor(WelcomePackageItemIcon.this.amount, 1, 0, -50);
			}
		})));
	}

	public void showName() {
		TextureAtlas commonAtlas = this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		final AtlasImage ribon = new AtlasImage(commonAtlas.findRegion("common_window_ribon"));
		// The ribbon is added before the name so that the caption draws on top of it. The name's
		// text was already set in the constructor.
		this.addActor(ribon);
		ribon.setScale(0.33f);
		PositionUtil.setAnchor(ribon, 4, 0, 5);

		this.addActor(this.name);
		this.name.setColor(Color.WHITE);
		PositionUtil.setAnchor(this.name, 4, 0, 25);
	}

	@Override
	public void dispose() {
		// amount and name are held in fields from construction, so they are released here whether
		// or not showAmount or showName ever added them.
		super.dispose();
		this.amount.dispose();
		this.name.dispose();
	}
}
