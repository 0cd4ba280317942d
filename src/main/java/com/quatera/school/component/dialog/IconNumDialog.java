/*
 * Message dialog that lays out a grid of atlas icons, each with a number beneath it, plus a close
 * button. The constructor picks the mini window when the map holds fewer than five entries. init
 * schedules showIcons to run 0.39 s later, so the grid appears after the window is built. Icons
 * fill rows of four inside a vertical group centered in the window, in the map's iteration order.
 */
package com.quatera.school.component.dialog;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.CloseButton;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;

public class IconNumDialog extends CommonMessageDialog {
	private final DelayAction showIconsAction;
	private final ObjectMap<TextureAtlas.AtlasRegion, Integer> iconMap;
	private static final float ICON_WIDTH = 70f;
	private static final float ICON_HEIGHT = 115f;

	public IconNumDialog(RootStage rootStage, String title, String content, ObjectMap<TextureAtlas.AtlasRegion, Integer> iconMap) {
		super(rootStage, title, content, iconMap.size < 5);
		this.iconMap = iconMap;
		this.showIconsAction = Actions.delay(0.39f, Actions.run(new Runnable() {
			@Override public void run() {
				showIcons();
			}
		}));
	}

	@Override protected void init(Group group) {
		super.init(group);
		// The delayed action is kept in a field so dispose can remove it, which stops showIcons
		// from building actors after teardown.
		this.addAction(showIconsAction);

		// close button
		CloseButton closeButton = new CloseButton(rootStage) {
			@Override public void onClick() {
				IconNumDialog.this.closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		// The button's own sound is cleared, so closing plays only the window's closeSe.
		closeButton.se = null;
		window.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, 18, 5f, 5f);
	}

	@Override public void dispose() {
		removeAction(showIconsAction);
		super.dispose();
	}

	protected void showIcons() {
		VerticalGroup vg = new VerticalGroup();
		window.addActor(vg);
		vg.space(10f);
		int i = 0;
		HorizontalGroup hg = null;
		for (ObjectMap.Entry<TextureAtlas.AtlasRegion, Integer> entry : iconMap) {
			// A row starts at each index divisible by four and is added once it holds four icons
			// or the last entry is reached. With six entries, indices 0–3 form a row added at i =
			// 3, and indices 4–5 form a row added at i = 5. An empty map adds no rows.
			if ((i % 4) == 0) {
				hg = new HorizontalGroup();
				hg.space(50f);
			}
			Group g = new Icon(entry.key, entry.value);
			hg.addActor(g);
			if ((i % 4) == 3 || i == iconMap.size - 1) {
				hg.setSize(hg.getPrefWidth(), hg.getPrefHeight());
				vg.addActor(hg);
			}
			i++;
		}
		vg.setSize(vg.getPrefWidth(), vg.getPrefHeight());
		if (!isMiniWindow) {
			// Grids of five or more icons sit in the full-size window and are drawn at 70% scale.
			vg.setScale(vg.getScaleX() * 0.7f);
		}

		PositionUtil.setCenter(vg, 0f, 0f);
	}

	private class Icon extends AbstractComponent {
		private final TextureAtlas.AtlasRegion region;
		private final int value;

		public Icon(TextureAtlas.AtlasRegion region, int value) {
			this.region = region;
			this.value = value;
		}

		@Override public void init() {
			this.setSize(ICON_WIDTH, ICON_HEIGHT);
			AtlasImage image = new AtlasImage(region) {
				@Override public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -2);
					super.draw(batch, parentAlpha);
				}
			};
			this.addActor(image);
			// 幅が70を超えているものは70にスケーリング
			float sw = 1f;
			// Traced: a 140×200 image gets sw = 0.5, so its height becomes 100. That exceeds 80,
			// so sw becomes 0.5 × 80 / 100 = 0.4 and the image draws at 56×80.
			if (image.getWidth() > ICON_WIDTH) {
				sw = ICON_WIDTH / image.getWidth();
			}
			float sh = image.getHeight() * sw;
			// 高さが80を超えている場合は、80にスケーリング
			if (sh > 80f) {
				sw = sw * 80f / sh;
			}
			image.setScale(image.getScaleX() * sw);
			PositionUtil.setAnchor(image, 4, 0f, 35f);

			BitmapTextObject ruby = new BitmapTextObject(IconNumDialog.this.rootStage, 128, 32);
			// The number text is handed to the outer dialog's autoDisposables rather than being
			// owned by the icon.
			IconNumDialog.this.autoDisposables.add(ruby);
			ruby.setFont(2);
			ruby.setText(Integer.toString(value), 28, 2, -1);
			ruby.setColor(ColorConstants.TEXT_BASIC);
			this.addActor(ruby);

			PositionUtil.setAnchor(ruby, 4, 0f, 0f);
		}
	}
}
