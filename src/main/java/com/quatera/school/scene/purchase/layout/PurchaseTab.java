/*
 * Works as a tab button in the purchase screen and also owns the horizontal scroll list of product
 * cards for its PurchaseTabModel. Clicking the tab reports it through onTabSwitch. getScroll
 * builds the list lazily on first use. removeWelcomePackage edits the model and rebuilds the list
 * in place, and dispose releases every card built so far.
 */
package com.quatera.school.scene.purchase.layout;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.ScrollPaneH;
import com.quatera.school.framework.ContentAreaMargin;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.purchase.PurchaseCallback;
import com.quatera.school.scene.purchase.model.PurchaseItemModel;
import com.quatera.school.scene.purchase.model.PurchaseTabModel;

public class PurchaseTab extends CommonSmallButton {
	private final PurchaseCallback purchaseCallback;
	private final PurchaseTabModel model;
	/**
	 * An ordered array of the cards currently in the list, kept so they can be disposed when the
	 * list is rebuilt or the tab is disposed.
	 */
	private final Array<PurchaseItem> items = new Array<>(true, 512, PurchaseItem.class);
	private ScrollPaneH scroll;

	public PurchaseTab(RootStage rootStage, PurchaseTabModel model, PurchaseCallback purchaseCallback) {
		super(rootStage);
		this.model = model;
		this.purchaseCallback = purchaseCallback;
		// Sound path stored in the inherited se field.
		se = "se/select.wav";
	}

	@Override
	public void init() {
		super.init();
		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage image = new AtlasImage(atlas.findRegion(model.type.getIconKey())) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 2.f, -3);
				super.draw(batch, parentAlpha);
			}
		};

		imageGroup.addActor(image);
		PositionUtil.setAnchor(image, 1, 0, 0);
	}

	@Override
	public void dispose() {
		for (PurchaseItem item : items) {
			item.dispose();
		}
		items.clear();
	}

	@Override
	public void onClick() {
		Logger.debug(model.type.name());
		purchaseCallback.onTabSwitch(this);
	}

	/**
	 * Built once and cached, so later calls return the same pane with the same cards.
	 */
	public ScrollPaneH getScroll() {
		if (scroll != null) return scroll;
		Group group = createWidget();
		scroll = new ScrollPaneH(rootStage, group);
		scroll.setWidth(RootStage.GAME_WIDTH);
		scroll.setHeight(group.getHeight());
		return scroll;
	}

	/**
	 * Does nothing before getScroll has built the pane; a later getScroll then builds from the
	 * already-updated model.
	 */
	private void resetScroll() {
		if (scroll == null) return;
		scroll.clear();
		for (PurchaseItem item : items) {
			item.remove();
			item.dispose();
		}
		items.clear();

		Group group = createWidget();
		scroll.setActor(group);
		scroll.setWidth(RootStage.GAME_WIDTH);
		scroll.setHeight(group.getHeight());
	}

	/**
	 * Cards go left to right with 80 between them. With a left margin of 10, a right margin of 10
	 * and two cards 300 wide, the first card's x is 50 and the second's is 430, and the width ends
	 * at 810 - 40 + 10 = 780.
	 */
	private Group createWidget() {
		Group base = new Group();
		base.setHeight(RootStage.GAME_HEIGHT - 158);
		ContentAreaMargin contentAreaMargin = rootStage.getEnvironment().getContentAreaMargin();
		base.setWidth(contentAreaMargin.getLeft() + 40);

		for (PurchaseItemModel model : this.model.items) {
			PurchaseItem item;
			switch (model.type) {
			case welcome:
				item = new WelcomePackageItem(rootStage, model, purchaseCallback);
				break;
			default:
				item = new PurchaseItem(rootStage, model, purchaseCallback);
				break;
			}
			items.add(item);
			item.setScale(RootStage.WIDE_SCALE);
			base.addActor(item);
			float width = item.getWidth() * item.getScaleX();
			base.sizeBy(width,0);
			item.setX(base.getWidth() - width);
			// Each card is centered vertically using its scaled height.
			item.setY(base.getHeight() / 2 - (item.getHeight() * item.getScaleY()) / 2);
			base.sizeBy(80,0);
		}

		base.sizeBy(-40,0);
		base.sizeBy(contentAreaMargin.getRight(),0);

		return base;
	}

	public PurchaseTabModel.TabType getType() {
		return model.type;
	}

	public void removeWelcomePackage() {
		for(PurchaseItemModel model : this.model.items) {
			if(model.type == PurchaseItemModel.Type.welcome) {
				// Only the first welcome model is removed; returning right away avoids continuing
				// the loop over the array that was just changed.
				this.model.items.removeValue(model, true);
				resetScroll();
				return;
			}
		}
	}
}
