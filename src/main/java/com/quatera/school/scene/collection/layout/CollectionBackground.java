/*
 * Builds the full-screen backdrop for the collection scene. init sizes the component to the game
 * resolution and lays a solid fill over the parent's bounds. It then adds a top banner and a
 * bottom strip, both stretched to full width, and pins two character illustrations to the bottom
 * corners. Actors are added back to front, so later ones draw over earlier ones. The
 * "image/shop.txt" atlas must already be loaded, and the component needs a parent before init
 * runs, because the fill reads the parent's size.
 */
package com.quatera.school.scene.collection.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public class CollectionBackground extends AbstractComponent {
	private RootStage rootStage;

	public CollectionBackground(RootStage rootStage) {
		this.rootStage = rootStage;
	}

	@SuppressWarnings("unused")
	@Override public void init() {
		setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

		TextureAtlas atlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
		Color color = new Color(1, 0.8f, 0.18823529f, 1.0f);
		FillRectObject base = new FillRectObject(color.r, color.g, color.b, 1.0f);
		base.setSize(getParent().getWidth(), getParent().getHeight());
		addActor(base);

		//shop_top
		TextureAtlas.AtlasRegion shopTopRegion = atlas.findRegion("shop_top");
		AtlasImage shopTopImage = new AtlasImage(shopTopRegion);
		// The X scale stretches the banner to the component's width: a region half the component's
		// width gets an X scale of 2. The height is squashed to a fixed 65%.
		shopTopImage.setScale(getWidth() / shopTopImage.getWidth(), 0.65f);
		addActor(shopTopImage);
		PositionUtil.setAnchor(shopTopImage, Align.top, 0, 0);

		TextureAtlas.AtlasRegion hooterRegion = atlas.findRegion("hooter");
		AtlasImage hooterImage = new AtlasImage(hooterRegion);
		hooterImage.setScale(getWidth() / hooterImage.getWidth(), 0.65f);
		addActor(hooterImage);
		PositionUtil.setAnchor(hooterImage, Align.bottom, 0, -5);

		AtlasImage chara1 = new AtlasImage(atlas.findRegion("shop_illust_chara1"));
		// Scaling about the bottom-left origin keeps that corner fixed, so the shrunken
		// illustration stays flush with its bottom-left anchor; chara2 does the same from the
		// bottom-right.
		chara1.setOrigin(Align.bottomLeft);
		chara1.setScale(chara1.getScaleX() * 0.63f);
		addActor(chara1);
		PositionUtil.setAnchor(chara1, Align.bottomLeft, 0, 0);

		AtlasImage chara2 = new AtlasImage(atlas.findRegion("shop_illust_chara2"));
		chara2.setOrigin(Align.bottomRight);
		chara2.setScale(chara2.getScaleX() * 0.65f);
		addActor(chara2);
		PositionUtil.setAnchor(chara2, Align.bottomRight, 0, 0);
	}
}
