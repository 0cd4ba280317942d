/*
 * Builds the reward-offer entry buttons for the farm scene and picks the iOS or Android atlas at
 * construction. The static create method runs the steps in the order they need: initIOSReward adds
 * the banner button on iOS, then setup anchors it, or on Android lays out the visible buttons.
 * Clicking the banner blocks input, shows loading, pauses music and, after 0.1 s, asks the Tapjoy
 * manager for offers. The callback handlers run on the game thread: on appear they hide the status
 * and add a white overlay, on close they restore everything, and on error they show a dialog.
 */
package com.quatera.school.component;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.dialog.CommonMessageDialog;
import com.quatera.school.component.dialog.NetworkErrorDialog;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.framework.ad.tapjoy.TapjoyManager;
import com.quatera.school.scene.farm.BlinkButton;
import com.quatera.school.scene.farm.FarmScene;

public class RewardButtons extends Group {
	private BlinkButton iosReward;
	/**
	 * The array keeps order, so the reverse call in setup changes which button gets the first
	 * slot.
	 */
	private final Array<BlinkButton> buttons = new Array<BlinkButton>(true, 3, BlinkButton.class);

	private final RootStage rootStage;
	private final TextureAtlas atlas;
	private final boolean ios;
	private final FarmScene farmScene;
	private final SceneObject parent;

	/**
	 * Call this rather than the bare constructor, because setup needs iosReward, which only
	 * initIOSReward creates on iOS.
	 */
	public static RewardButtons create(RootStage rootStage, FarmScene scene, SceneObject parent) {
		final RewardButtons rewardButtons = new RewardButtons(rootStage, scene, parent);
		rewardButtons.initIOSReward();
		rewardButtons.setup();
		return rewardButtons;
	}

	public RewardButtons(RootStage rootStage, FarmScene scene, SceneObject parent) {
		this.rootStage = rootStage;
		farmScene = scene;
		this.parent = parent;
		ios = Gdx.app.getType() == Application.ApplicationType.iOS;
		final String path = ios ? "image/reward_ios.txt" : "image/reward_android.txt";
		atlas = rootStage.assetManager.get(path, TextureAtlas.class);
		// With childrenOnly, touches reach the buttons but not the group's own area.
		setTouchable(Touchable.childrenOnly);
	}

	private void setup() {
		if (ios) {
			PositionUtil.setAnchor(iosReward, 18, -60, 10);
		} else {
			buttons.reverse();
			int count = 0;
			for (BlinkButton b : buttons) {
				if (!b.isVisible()) {
					continue;
				}
				b.shadow.setScale(0);
				// The offset is -(120 × count + 100): the first visible button sits at -100, the
				// second at -220, the third at -340. Hidden buttons do not take a slot.
				PositionUtil.setAnchor(b, 18, -(count * 100 + 10 + count * 20 + 90), -5);
				count++;
			}
			setScale(0.8f);
		}
	}

	private void initIOSReward() {
		if (!ios) {
			return;
		}
		final String regionName = rootStage.gameData.sessionData.lang == Lang.JA ? "reward_banner_ja" : "reward_banner_en";
		iosReward = new BlinkButton(rootStage, atlas.findRegion(regionName)) {
			@Override
			public void onClick() {
				clickTapjoy();
			}
		};
		iosReward.setScale(iosReward.getScaleX() * 1.5f);
		iosReward.shadow.setScale(0);
		buttons.add(iosReward);
		addActor(iosReward);
	}

	private void clickTapjoy() {
		rootStage.blockLayer.setVisible(true);
		rootStage.loadingLayer.showNoTips();
		// An opaque white rectangle the size of this group; it is added only once the offers
		// appear.
		final FillRectObject overlay = new FillRectObject(1.0f, 1.0f, 1.0f, 1.0f);
		overlay.setSize(getWidth(), getHeight());
		final TapjoyManager.OffersCallback callback = new TapjoyManager.OffersCallback() {
			@Override
			public void onAppear() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.setVisible(false);
						farmScene.mainStatus.setVisible(false);
						parent.contentLayer.addActor(overlay);
						rootStage.bgmManager.pause();
					}
				});
			}

			@Override
			public void onDisappear() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						farmScene.mainStatus.setVisible(true);
						// The overlay has a parent only if onAppear ran, so the fade is skipped
						// when offers close without ever appearing.
						if (overlay.hasParent()) {
							overlay.addAction(Actions.sequence(
									Actions.fadeOut(0.3f, Interpolation.fade),
									Actions.removeActor()));
						}
						rootStage.bgmManager.resume();
						rootStage.loadingLayer.setVisible(false);
						rootStage.blockLayer.setVisible(false);
					}
				});
			}

			@Override
			public void onError(final TapjoyManager.OffersErrorType errorType) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						final SceneObject dialog;
						// A limit on ad tracking gets its own message dialog, and every other
						// error type shows the network error dialog.
						switch (errorType) {
							case AdTrackingLimited: {
								dialog = new AdTrackingLimitedDialog(rootStage);
								break;
							}
							default: {
								dialog = new NetworkErrorDialog(rootStage);
								break;
							}
						}
						dialog.showScene(parent);
					}
				});
			}
		};

		rootStage.loadingLayer.setVisible(true);
		rootStage.bgmManager.pause();
		// showOffers runs from an action on this group, so it fires only while the group is being
		// acted on, 0.1 s after the click.
		addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
			@Override
			public void run() {
				rootStage.environment.getTapjoyManager().showOffers(callback);
			}
		})));
	}

	public void blink() {
		for (BlinkButton b : buttons) {
			b.blink();
		}
	}

	/**
	 * A message dialog with an empty title, the "sh_text22" text and a 0.375-scale close button in
	 * the window corner that closes the scene.
	 */
	private static class AdTrackingLimitedDialog extends CommonMessageDialog {
		public AdTrackingLimitedDialog(RootStage rootStage) {
			super(rootStage, createTitle(), createContent(), false);
		}

		@Override
		protected void init(Group layer) {
			super.init(layer);
			final CloseButton closeButton = new CloseButton(rootStage) {
				@Override
				public void onClick() {
					closeScene();
				}
			};
			closeButton.setScale(0.375f);
			window.addActor(closeButton);
			PositionUtil.setAnchor(closeButton, 18, 5, 5);
		}

		private static String createContent() {
			return LocalizeHolder.INSTANCE.getText("sh_text22");
		}

		private static String createTitle() {
			return "";
		}
	}
}
