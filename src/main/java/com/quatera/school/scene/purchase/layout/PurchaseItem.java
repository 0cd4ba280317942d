/*
 * Builds one purchasable product card for the shop's scrolling list. The constructor looks up the
 * product image and builds the buy button, so both exist before init. init lays out the image, a
 * sparkle effect, a name/amount/suffix label row and a price on the button, plus a pulsing sale or
 * bonus badge. Both the button and a full-size transparent actor route through click(), which
 * passes the card to the PurchaseCallback method chosen by the product type. Text objects created
 * in init are collected in autoDisposables so that dispose can release them.
 */
package com.quatera.school.scene.purchase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.effect.KiraEffectObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.purchase.PurchaseCallback;
import com.quatera.school.scene.purchase.model.PurchaseItemModel;

public class PurchaseItem extends AbstractComponent {
	/**
	 * Holds each text object created in init so dispose can release them in one loop.
	 */
	protected final Array<Disposable> autoDisposables = new Array<>();
	protected final RootStage rootStage;
	public final PurchaseItemModel model;
	protected final PurchaseCallback purchaseCallback;
	/**
	 * Fixed card height; the width is worked out in init from the image and labels.
	 */
	protected static final int HEIGHT = 390;

	/**
	 * Found in the constructor from the entity's atlas and image names, and public so other code
	 * can read the card's image.
	 */
	public final TextureAtlas.AtlasRegion imageRegion;

	PurchaseItem(RootStage rootStage, PurchaseItemModel model, PurchaseCallback purchaseCallback) {
		this.rootStage = rootStage;
		this.model = model;
		this.purchaseCallback = purchaseCallback;
		TextureAtlas atlas = rootStage.assetManager.get(model.entity.getAtlasName(), TextureAtlas.class);
		imageRegion = atlas.findRegion(model.entity.getImageName());
		button = new CommonSmallButton(rootStage, 2) {
			@Override
			public void onClick() {
				PurchaseItem.this.click();
			}
		};
		// The button is built and shrunk to 66% here rather than in init, so the button field is
		// already set before init runs.
		button.setScale(button.getScaleX() * 0.66f);
	}

	@Override
	public void init() {
		final Color textColor = ColorConstants.TEXT_BROWN;

		AtlasImage image = new AtlasImage(imageRegion) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 4, -8);
				super.draw(batch, parentAlpha);
			}
		};
		image.setScale(image.getScaleX() * 0.7f);

		TextObject name = new TextObject(rootStage, 128, 32);
		autoDisposables.add(name);
		name.setFont(1);
		// setText returns an int array whose first element is used as the drawn text width, and
		// this width feeds the row layout below.
		int nameLabelWidth = name.setText(model.type.getName(), 26f, 0, textColor, -1)[0];

		BitmapTextObject amount = new BitmapTextObject(rootStage, 256, 64);
		autoDisposables.add(amount);
		amount.setFont(2);
		int amountLabelWidth = amount.setText(Integer.toString(model.entity.getAmount()), 43, 0, textColor, -1)[0];

		TextObject pair = new TextObject(rootStage, 32, 32);
		autoDisposables.add(pair);
		pair.setFont(1);
		int pairLabelWidth = pair.setText(LocalizeHolder.INSTANCE.getText("w_number", ""), 26f, 0, textColor, -1)[0];

		// The three labels form one row whose total width is the sum of the three text widths.
		float labelWidth = nameLabelWidth + amountLabelWidth + pairLabelWidth;

		// The card is as wide as the wider of the scaled image and the label row.
		setWidth(Math.max(image.getWidth() * image.getScaleX(), labelWidth));
		setHeight(HEIGHT);

		Actor actor = new Actor();
		actor.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Only the first pointer (index 0) triggers a purchase, so a second finger on the
				// card is ignored.
				if (event.getPointer() > 0) return;
				PurchaseItem.this.click();
			}
		});
		// This transparent actor covers the whole card, so a tap anywhere on it acts like pressing
		// the button; it is added first, so the other children are drawn over it.
		actor.setSize(getWidth(), getHeight());

		addActor(actor);
		addActor(image);
		PositionUtil.setAnchor(image, 2, 0, -30);
		KiraEffectObject effect = new KiraEffectObject(rootStage.assetManager);
		addActor(effect);
		effect.setScale(effect.getScaleX() * 0.75f);
		effect.setTouchable(Touchable.disabled);
		PositionUtil.setAnchor(effect, 2, 0, -70);

		addActor(name);
		// Each label is anchored at its own center along the row. With widths 100, 60 and 40 the
		// row is 200 wide, so the centers land at -50, 30 and 80.
		float position = -labelWidth/2;
		PositionUtil.setAnchor(name, 4, position + nameLabelWidth / 2, 70);
		addActor(amount);
		position += nameLabelWidth;
		PositionUtil.setAnchor(amount, 4, position + amountLabelWidth / 2, 60);
		addActor(pair);
		position += amountLabelWidth;
		PositionUtil.setAnchor(pair, 4, position + pairLabelWidth / 2, 70);

		addActor(button);
		PositionUtil.setAnchor(button, 4, 0, 0);

		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		final TextObject priceText = new TextObject(rootStage, 128, 32);
		priceText.setFont(1);
		autoDisposables.add(priceText);
		// The trailing true and the returned width and height are used to size priceText to its
		// text, scaled by 1.2.
		int textSize[] = priceText.setText(model.entity.getPriceText(), 30f, 0, textColor, -1, true);
		priceText.setScale(1.2f);
		priceText.setSize(textSize[0] * priceText.getScaleX(),
				textSize[1] * priceText.getScaleY());

		// Only non-ruby products show the currency icon on the button; for ruby products the price
		// is centered alone.
		if (model.type != PurchaseItemModel.Type.ruby) {
			AtlasImage money = new AtlasImage(atlas.findRegion("common_icon_money2")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
					super.draw(batch, parentAlpha);
				}
			};
			money.setScale(money.getScaleX() * 0.5f);

			button.imageGroup.addActor(money);
			// The icon sits half a price-width to the left of center, and the price is moved right
			// by half the icon's scaled width, so the two sit side by side.
			PositionUtil.setAnchor(money, 1, -priceText.getWidth() / 2 - 5, 5);

			button.imageGroup.addActor(priceText);
			PositionUtil.setAnchor(priceText, 1, money.getWidth() * money.getScaleX() / 2 - 5, 0);
		} else {
			button.imageGroup.addActor(priceText);
			PositionUtil.setAnchor(priceText, 1, 0, 0);
		}

		// A sale badge takes precedence; the present badge appears only when the item is not on
		// sale and has a first-purchase campaign or a purchase bonus.
		if (model.entity.isSale()) {
			TextureAtlas shopImage = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
			AtlasImage sale = new AtlasImage(shopImage.findRegion("rubyoff"));
			addActor(sale);
			sale.setScale(sale.getScaleX() * 0.85f);
			PositionUtil.setAnchor(sale, 1, -70, 90);
			sale.addAction(Actions.forever(
					Actions.sequence(
						Actions.scaleTo(0.8f, 0.8f, 0.4f, Interpolation.fade),
						Actions.scaleTo(0.85f, 0.85f, 0.4f, Interpolation.fade))
						));
		} else if (model.hasFirstPurchaseCampaign() || model.entity.isPurchaseBonus()) {
			final AtlasImage bonus = new AtlasImage(atlas.findRegion("top_icon_present"));
			addActor(bonus);
			bonus.setScale(bonus.getScaleX() * 0.55f);
			// The origin sits near the badge's bottom-left, so the pulse from 0.55 to 0.5 and back
			// shrinks it toward that corner.
			bonus.setOrigin(0, 3);
			bonus.setPosition(getWidth() / 2 + 60 - (bonus.getWidth() * bonus.getScaleX()) / 2,
					getHeight() / 2 - (bonus.getHeight() * bonus.getScaleY()) / 2 - 20);
			bonus.addAction(Actions.forever(
					Actions.sequence(
						Actions.scaleTo(0.5f, 0.5f, 0.4f, Interpolation.fade),
						Actions.scaleTo(0.55f, 0.55f, 0.4f, Interpolation.fade)
						)
						));
		}
	}

	public CommonSmallButton button;

	@Override
	public void dispose() {
		// Releases only the text objects registered in init.
		for (Disposable d : autoDisposables) {
			d.dispose();
		}
	}

	protected void click() {
		// ruby products go to onClickRuby, and every other type goes to onClickShell with this
		// card.
		switch (model.type) {
		case ruby:
			purchaseCallback.onClickRuby(this);
			break;
		default:
			purchaseCallback.onClickShell(this);
			break;
		}
	}
}
