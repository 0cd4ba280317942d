/*
 * Base for dialogs that offer to buy a shortfall with ruby: the icon grid from IconNumDialog plus
 * a large buy button showing a money icon and a price. A repeating action recolors the price every
 * frame according to canPay. Subclasses supply canPay and set the price through setRubyText. The
 * farm scene's main status becomes visible once the show animation completes. Closing restores the
 * visibility it had at construction.
 */
package com.quatera.school.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.farm.FarmScene;

/**
 * 不足分をるびで購入するダイアログ
 */
public abstract class ShortDialog extends IconNumDialog {
	public final CommonButton button;
	protected final BitmapTextObject rubyText;
	protected final FarmScene farmScene;
	private AtlasImage icon;
	private final boolean statusVisiblity;

	public ShortDialog(RootStage rootStage, FarmScene farmScene, String name, String content, ObjectMap<TextureAtlas.AtlasRegion, Integer> iconMap) {
		super(rootStage, getTitle(name), content, iconMap);
		this.farmScene = farmScene;
		// Captured before the dialog changes it, so onCloseAnimation can restore it.
		this.statusVisiblity = farmScene.mainStatus.isVisible();
		this.rubyText = new BitmapTextObject(rootStage, 128, 32);
		this.rubyText.setFont(2);
		autoDisposables.add(this.rubyText);
		this.button = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				ShortDialog.this.onClick();
			}
		};
	}

	private static String getTitle(String name) {
		return LocalizeHolder.INSTANCE.getText("rb_text7", name);
	}

	@Override
	protected void init(Group group) {
		super.init(group);
		group.addActor(button);
		float yOffset = isMiniWindow ? 50f : 0;
		PositionUtil.setCenter(button, 0f, yOffset - 180f);
		button.setScale(button.getScaleX() * 1.35f);
		button.image.setScaleY(button.image.getScaleY() * 1.2f);
		button.shadow.setScaleY(button.shadow.getScaleY() * 1.2f);
		// The touch area grows 1.6 vertically and 1.2 horizontally on top of the 1.35 button
		// scale, more than the image and shadow grow. As a result, taps register beyond the drawn
		// button.
		button.touchArea.setScaleY(button.touchArea.getScaleY() * 1.6f);
		button.touchArea.setScaleX(button.touchArea.getScaleX() * 1.2f);

		PositionUtil.setCenter(button.image, 0f, 0f);
		PositionUtil.setCenter(button.shadow, 7f, -7f);

		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

		icon = new AtlasImage(atlas.findRegion("common_icon_money2"));
		button.imageGroup.addActor(icon);
		icon.setScale(icon.getScaleX() * 0.55f);
		PositionUtil.setCenter(icon, -30f, 22f);

		rubyText.setScale(1.5f);
		button.imageGroup.addActor(rubyText);

		PositionUtil.setCenter(rubyText, 55f, 17f);

		// The initial color is set here so the price is already correct before the repeating
		// action first runs.
		if (!canPay()) {
			rubyText.setColor(ColorConstants.SHORT_COLOR);
		}
		rubyText.addAction(Actions.forever(
				Actions.run(new Runnable() {
					@Override
					public void run() {
						if (canPay()) {
							// The color changes only when it differs from the target, so most
							// frames just call canPay.
							if (rubyText.getColor().equals(Color.WHITE)) {
								return;
							}
							rubyText.setColor(Color.WHITE);
						} else {
							if (rubyText.getColor().equals(ColorConstants.SHORT_COLOR)) {
								return;
							}
							rubyText.setColor(ColorConstants.SHORT_COLOR);
						}
					}
				})));
	}

	@Override
	protected void showContent(String content) {
		this.content = new TextObject(rootStage, 512, 64);
		this.content.setFont(1);
		this.content.setText(content, 20f, 1, ColorConstants.TEXT_BASIC, -1);
		autoDisposables.add(this.content);

		// Content starts fully transparent and fades in over 0.3 s, and mini windows place it 20
		// units higher.
		this.content.getColor().a = 0f;
		window.addActor(this.content);
		float yOffset = isMiniWindow ? 20f : 0;
		PositionUtil.setAnchor(this.content, 2, 0f, yOffset - 110f);
		this.content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	@Override
	public void dispose() {
		// Stops the repeating action so canPay is no longer polled after disposal.
		rubyText.clearActions();
		super.dispose();
	}

	@Override
	public void onShowAnimationComplete() {
		farmScene.mainStatus.setVisible(true);
	}

	@Override
	public void onCloseAnimation() {
		farmScene.mainStatus.setVisible(statusVisiblity);
	}

	protected void onClick() {
		closeScene();
	}

	protected void setRubyText(String text) {
		final int[] size = rubyText.setText(text, 24, 0, Color.WHITE, -1);
		// Requires init to have run, since icon is assigned there. Icon and text are centered on
		// the button as one block. For example, text 40 wide at scale 1.5 gives 60, and with an
		// icon 44 wide the block is 104. The icon then centers at -52 + 22 = -30 and the text at
		// -52 + 44 + 30 = 22.
		float totalWidth = size[0] * rubyText.getScaleX();
		float iconWidth = icon.getWidth() * icon.getScaleX();
		// Center the icon and the text (totalWidth) together on the button
		PositionUtil.setAnchor(icon, 1, -(totalWidth + iconWidth) / 2f + iconWidth / 2f, 22f);
		PositionUtil.setAnchor(rubyText, 1, -(totalWidth + iconWidth) / 2f + iconWidth + totalWidth / 2f, 25f);
	}

	protected abstract boolean canPay();
}
