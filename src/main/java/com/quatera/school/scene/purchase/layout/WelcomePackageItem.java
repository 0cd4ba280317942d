/*
 * Builds the shop tile for the welcome package: a card with shadowed artwork, a sparkle effect,
 * the package name, a countdown balloon, a buy button and a pulsing present icon. Taps on the
 * button and taps anywhere else on the tile both end in click(), which passes the purchase to the
 * callback. The nested Balloon counts down a seven-day window that starts at welcome_package_start
 * and refreshes itself once a minute.
 */
package com.quatera.school.scene.purchase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.effect.KiraEffectObject;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.purchase.PurchaseCallback;
import com.quatera.school.scene.purchase.model.PurchaseItemModel;

import java.util.concurrent.TimeUnit;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

class WelcomePackageItem extends PurchaseItem {
	private class Balloon extends AbstractComponent {
		public void init() {
			this.setSize(220, 30);
			final Color color = Color.WHITE;

			TextureAtlas seasonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			AtlasImage ribon = new AtlasImage(seasonAtlas.findRegion("common_window_ribon"));
			this.addActor(ribon);
			ribon.setScale(0.4f, 0.45f);
			PositionUtil.setAnchor(ribon, 2, 0, 10);

			// Japanese uses size 20 for the counts and the leading label. Other languages use 15
			// and shift that label left by 15 instead of 20.
			final int fontSize = WelcomePackageItem.this.rootStage.getEnvironment().getLang() == Lang.JA ? 20 : 15;

			final TextObject remaining = new TextObject(rootStage, 128, 32);
			WelcomePackageItem.this.autoDisposables.add(remaining);
			this.addActor(remaining);
			remaining.setFont(1);
			remaining.setColor(Color.BLACK);
			remaining.setText(LocalizeHolder.INSTANCE.getText("w_remaining"), fontSize, 0, color, -1);
			PositionUtil.setAnchor(remaining, 8, WelcomePackageItem.this.rootStage.getEnvironment().getLang() == Lang.JA ? -20 : -15, -3);

			final TextObject day = new TextObject(rootStage, 64, 32);
			WelcomePackageItem.this.autoDisposables.add(day);
			this.addActor(day);
			day.setFont(1);
			day.setColor(Color.BLACK);
			// The day label's text never changes, so its width is measured once here and reused by
			// every later layout pass.
			final int[] day_size = day.setText(LocalizeHolder.INSTANCE.getText("w_day"), 20, 0, color, -1);

			final TextObject timeLabel = new TextObject(rootStage, 64, 32);
			WelcomePackageItem.this.autoDisposables.add(timeLabel);
			this.addActor(timeLabel);
			timeLabel.setFont(1);
			timeLabel.setColor(Color.BLACK);

			// Non-Japanese layouts push every countdown piece 18 units to the right.
			final float remaining_offset = WelcomePackageItem.this.rootStage.getEnvironment().getLang() == Lang.JA ? 0 : 18f;

			final BitmapTextObject countDay = new BitmapTextObject(rootStage, 128, 32);
			this.addActor(countDay);
			countDay.setColor(color);

			final BitmapTextObject countTime = new BitmapTextObject(rootStage, 128, 32);
			this.addActor(countTime);
			countTime.setColor(color);

			final long start = WelcomePackageItem.this.rootStage.gameData.userData.welcome_package_start;
			final long end = start + TimeUnit.DAYS.toMillis(7);

			final Runnable run = new Runnable() {
				@Override
				public void run() {
					// Peels off whole days, then whole hours, then minutes. With 2 days 5 h 30 min
					// left, d = 2, h holds 5 h 30 min, t = 5, t2 holds 30 min and t3 = 30.
					final long remaining = end - System.currentTimeMillis();
					final long d = TimeUnit.MILLISECONDS.toDays(remaining);
					final long h = remaining - TimeUnit.DAYS.toMillis(d);
					final long t = TimeUnit.MILLISECONDS.toHours(h);
					final long t2 = h - TimeUnit.HOURS.toMillis(t);
					final long t3 = TimeUnit.MILLISECONDS.toMinutes(t2);

					Logger.debug(String.format("welcome package %d days %d hours %d mins", d, t, t3));

					// With a day or more left, the row reads count, day label, count, hour label.
					// x is the row's starting edge, and each piece is centered at the running edge
					// plus half its width, with 5-unit gaps. The first element of each setText
					// result serves as that width. Example: widths d 10, day 20, t 10 and hr 20
					// give sum 60 and x = -20, so countDay is centered at -15 plus the offset.
					if (d > 0) {
						countDay.setVisible(true);
						day.setVisible(true);
						final int[] d_size = countDay.setText(Long.toString(d), fontSize, 0, color, -1);
						final int[] t_size = countTime.setText(Long.toString(t), fontSize, 0, color, -1);
						final int[] tl_size = timeLabel.setText(LocalizeHolder.INSTANCE.getText("w_hr"), 20, 0, color, -1);
						final int sum_size = day_size[0] + d_size[0] + t_size[0] + tl_size[0];
						final float x = 5f - sum_size / 2f + 5f;
						PositionUtil.setCenter(countDay, x + d_size[0] / 2f + remaining_offset, -3f);
						PositionUtil.setCenter(day, x + d_size[0] + 5f + day_size[0] / 2f + remaining_offset, -3f);
						PositionUtil.setCenter(countTime, x + d_size[0] + 5f + day_size[0] + 5f + t_size[0] / 2f + remaining_offset, -3f);
						PositionUtil.setCenter(timeLabel, x + d_size[0] + 5f + day_size[0] + 5f + t_size[0] + 5f + tl_size[0] / 2f + remaining_offset, -3f);
					} else {
						countDay.setVisible(false);
						day.setVisible(false);
						if (t > 0) {
							final int[] t_size = countTime.setText(Long.toString(t), fontSize, 0, color, -1);
							final int[] tl_size = timeLabel.setText(LocalizeHolder.INSTANCE.getText("w_hr"), 20, 0, color, -1);
							final int sum_size = t_size[0] + tl_size[0];
							final float x = -sum_size / 2f;
							PositionUtil.setCenter(countTime, x + t_size[0] / 2f + 5f + remaining_offset, -3f);
							PositionUtil.setCenter(timeLabel, x + 5f + t_size[0] + tl_size[0] / 2f + remaining_offset, -3f);
						} else {
							final int[] t_size = countTime.setText(Long.toString(t3), fontSize, 0, color, -1);
							final int[] tl_size = timeLabel.setText(LocalizeHolder.INSTANCE.getText("w_min"), 20, 0, color, -1);
							final int sum_size = t_size[0] + tl_size[0];
							final float x = -sum_size / 2f;
							PositionUtil.setCenter(countTime, x + t_size[0] / 2f + 5f + remaining_offset, -3f);
							PositionUtil.setCenter(timeLabel, x + 5f + t_size[0] + tl_size[0] / 2f + remaining_offset, -3f);
						}
					}
				}
			};
			// Repeats every 60 seconds for as long as the balloon's actions are run. The direct
			// call below fills the labels at once, so they are not empty for the first minute.
			this.addAction(forever(delay(60f, run(run))));
			run.run();
		}
	}

	/**
	 * Its onClick reaches the same click() as a tap elsewhere on the tile. The button is shrunk to
	 * two thirds of its default scale here, before init places it.
	 */
	WelcomePackageItem(RootStage rootStage, PurchaseItemModel model, PurchaseCallback callback) {
		super(rootStage, model, callback);
		button = new CommonSmallButton(rootStage) {
			public void onClick() {
				WelcomePackageItem.this.click();
			}
		};
		button.setScale(button.getScaleX() * 0.66f);
	}

	@Override
	public void init() {
		this.setWidth(190);
		this.setHeight(390);

		{
			// This invisible, tile-sized actor is added first, so every later child lies above it.
			// scene2d hit-tests children from the last added to the first, so this actor gets only
			// taps that hit nothing else, including taps that pass through the untouchable sparkle
			// effect.
			final Actor listener = new Actor();
			listener.addListener(new ClickListener() {
				/**
				 * マルチタッチは無視する
				 */
				@Override
				public void clicked(final InputEvent event, final float x, final float y) {
					if (event.getPointer() > 0) {
						return;
					}
					click();
				}
			});
			listener.setSize(this.getWidth(), this.getHeight());
			this.addActor(listener);
		}

		{
			final AtlasImage paper = new AtlasImage(imageRegion) {
				@Override
				public void draw(final Batch batch, final float parentAlpha) {
					// The shadow is drawn first so that it sits beneath the artwork.
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 4f, -6f);
					super.draw(batch, parentAlpha);
				}
			};
			paper.setScale(paper.getScaleX() * 0.7f);
			this.addActor(paper);
			PositionUtil.setAnchor(paper, 2, 0, -30);
		}

		{
			//キラエフェクトが表示される位置
			KiraEffectObject kiraEffectObject = new KiraEffectObject(this.rootStage.assetManager);
			this.addActor(kiraEffectObject);
			kiraEffectObject.setScale(kiraEffectObject.getScaleX() * 0.75f);
			//キラエフェクトはヒットテストガン無視
			kiraEffectObject.setTouchable(Touchable.disabled);
			PositionUtil.setAnchor(kiraEffectObject, 2, 0, -70);
		}

		{
			final TextObject t = new TextObject(this.rootStage, 256, 64);
			this.autoDisposables.add(t);
			t.setFont(1);
			t.setColor(0xad / 255f, 0x13 / 255f, 0x1f / 255f, 1f);
			t.setText(this.model.type.getName(), 24, 0, -1);
			this.addActor(t);
			PositionUtil.setAnchor(t, 4, 0, 70);
		}

		// 吹き出し
		final Balloon balloon = new Balloon();
		this.addActor(balloon);
		PositionUtil.setAnchor(balloon, 2, 0, 0);

		//ボタン
		this.addActor(button);
		PositionUtil.setAnchor(button, 4, 0, 0);

		final TextureAtlas commonAtlas = this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		{
			final TextObject t = new TextObject(this.rootStage, 128, 32);
			this.autoDisposables.add(t);
			t.setFont(1);
			int w_size;
			if (this.rootStage.getEnvironment().getLang() == Lang.JA) {
				w_size = 26;
			} else {
				w_size = 22;
			}
			t.setText(LocalizeHolder.INSTANCE.getText("sh_text15"), w_size, 0, Color.WHITE, -1);
			t.setScale(1.2f);
			// The label goes into the button's image group, so it moves and scales with the button
			// graphic.
			button.imageGroup.addActor(t);
			PositionUtil.setAnchor(t, 1, 0, 0);
		}

		{
			// プレゼントボックス アイコン画像
			final AtlasImage icon = new AtlasImage(commonAtlas.findRegion("top_icon_present"));
			this.addActor(icon);

			icon.setScale(icon.getScaleX() * 0.55f);

			// The origin near the lower-left corner makes the pulse grow and shrink from that
			// corner. The position puts the icon's scaled centre 60 right of and 20 below the
			// tile's centre, using the 0.55 scale set just above.
			icon.setOrigin(0f, 3f);
			icon.setPosition(
					this.getWidth() / 2 + 60 - icon.getWidth() * icon.getScaleX() / 2,
					this.getHeight() / 2 - icon.getHeight() * icon.getScaleY() / 2 - 20
			);
			// scaleTo sets absolute scales, so from the first step on the icon swings between 0.5
			// and 0.55, 0.4 s each way, forever.
			icon.addAction(forever(sequence(
					scaleTo(0.5f, 0.5f, 0.4f, Interpolation.fade),
					scaleTo(0.55f, 0.55f, 0.4f, Interpolation.fade)
			)));
		}
	}

	@Override
	protected void click() {
		Logger.debug("Buy welcome package");
		this.purchaseCallback.onClickWelcomePackage();
	}
}
