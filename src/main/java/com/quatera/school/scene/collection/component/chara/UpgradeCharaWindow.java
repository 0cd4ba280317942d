/*
 * Shows a popup announcing that a character has reached a new friendship status. It builds a
 * ribbon with localized text naming the character and the status, then centres a sparkle effect
 * behind the standing sprite. The collection atlas is loaded synchronously in init and unloaded in
 * dispose. The common atlas is expected to be loaded already.
 */
package com.quatera.school.scene.collection.component.chara;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CharaImage;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonWindow;
import com.quatera.school.component.effect.KiraEffectObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.logic.ShadowUtils;

public class UpgradeCharaWindow extends CommonWindow {
	private final Chara chara;
	private static final int STANDING = 6;

	public UpgradeCharaWindow(RootStage rootStage, Chara upgradedChara) {
		super(rootStage);
		this.chara = upgradedChara;
	}

	@Override
	protected void init(final Group group) {
		super.init(group);
		// finishLoading blocks until the atlas is ready, so the get on the next line cannot fail
		// for it.
		rootStage.assetManager.load("image/collection_1.txt", TextureAtlas.class);
		rootStage.assetManager.finishLoading();
		final TextureAtlas atlas = rootStage.assetManager.get("image/collection_1.txt", TextureAtlas.class);

		// Selects the indexed region "pop" with index 2, not a plain name lookup.
		AtlasImage pop = new AtlasImage(atlas.findRegion("pop", 2));
		pop.setScale(0.6f);
		window.addActor(pop);
		PositionUtil.setCenter(pop, 0, 0);

		Group ribbonGroup = new Group();
		{
			TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			TextureAtlas.AtlasRegion region = commonAtlas.findRegion("common_window_ribon");
			AtlasImage ribbonImage = new AtlasImage(region) {
				@Override
				public void draw(Batch batch, float p) {
					// The shadow is drawn first so that it sits behind the ribbon sprite.
					ShadowUtils.drawShadow(this, sprite, batch, p, 0.35f, 4.0f, -4.0f);
					super.draw(batch, p);
				}
			};
			ribbonImage.setScale(0.85f);
			// The group takes the ribbon's scaled size, so anchoring the ribbon and centring the
			// text use its visible bounds.
			ribbonGroup.setSize(ribbonImage.getWidth() * ribbonImage.getScaleX(), ribbonImage.getHeight() * ribbonImage.getScaleY());
			ribbonGroup.addActor(ribbonImage);
			PositionUtil.setAnchor(ribbonImage, 1, 0, -15);

			TextObject nameText = new TextObject(rootStage, 512, 128);
			autoDisposables.add(nameText);
			nameText.setFont(1);
			final String charaName = chara.getName(rootStage.gameData.sessionData.lang);
			// The status name is read from game data when the window is built, so the text shows
			// whatever status is stored at that moment.
			final String statusName = CollectionManager.getCharaStatusName(rootStage.gameData, chara.id);
			nameText.setText(LocalizeHolder.INSTANCE.getText("w_get_character", charaName, statusName), 22, 0, ColorConstants.TEXT_RIBBON, 300);
			ribbonGroup.addActor(nameText);
			PositionUtil.setCenter(nameText, 0, 0);
			window.addActor(ribbonGroup);
			PositionUtil.setAnchor(ribbonGroup, 2, 0, 50);
		}

		{
			Group charaGroup = new Group();
			// A fixed 500×500 group gives the effect and the sprite a common centre; the sprite is
			// raised by 30.
			charaGroup.setSize(500, 500);

			KiraEffectObject kira = new KiraEffectObject(rootStage.assetManager);
			kira.setScale(1.5f);
			charaGroup.addActor(kira);
			PositionUtil.setCenter(kira, 0, 0);

			CharaImage standing = new CharaImage(rootStage.assetManager, chara, STANDING);
			standing.setScale(0.8f);
			charaGroup.addActor(standing);
			PositionUtil.setCenter(standing, 0, 30);
			window.addActor(charaGroup);
			PositionUtil.setCenter(charaGroup, 0, 0);
		}
	}

	@Override
	public void dispose() {
		// AssetManager counts references, so this unload releases the load made in init.
		rootStage.assetManager.unload("image/collection_1.txt");
	}

	@Override
	protected boolean onBack() {
		return false;
	}
}
