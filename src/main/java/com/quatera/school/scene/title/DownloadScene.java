/*
 * Runs the asset download and shows its progress. The screen is a dimmed backdrop, a ribbon with a
 * status label, blinking dots, a progress bar and a percentage, and a framed native web view with
 * back and forward buttons. Shortly after init, model.download starts; its failure callback hops
 * to the game thread, hides the web view and opens a NetworkErrorDialog whose closing also closes
 * this scene. A poll that runs once per second waits for model.isComplete, then restyles the label
 * and arms a full-screen tap area that closes the scene. The scene and Ribbon share mainLabel,
 * dots and model, and the ribbon reads model.progress on every frame.
 */
package com.quatera.school.scene.title;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.api.asset.model.AssetInfo;
import com.quatera.school.component.AbstractButton;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.component.ProgressBar;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.NetworkErrorDialog;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.Url;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.title.model.DownloadModel;

class DownloadScene extends SceneObject {
	/**
	 * Full-screen actor that stays untouchable until onComplete; it is added before webViewWindow,
	 * so it sits behind the window.
	 */
	private final Actor touchArea = new Actor();
	/**
	 * Created here but styled and parented by Ribbon.init and restyled by onComplete.
	 */
	private final TextObject mainLabel = new TextObject(rootStage, 512, 32);
	/**
	 * Filled with three dots by Ribbon.init; onComplete stops and hides them.
	 */
	private final Array<TextObject> dots = new Array<TextObject>(false, 3, TextObject.class);
	private final DownloadModel model;
	private final WebViewWindow webViewWindow;

	public DownloadScene(RootStage rootStage, Array<AssetInfo> list) {
		super(rootStage);
		model = new DownloadModel(list);
		// Built in the constructor so the native web view exists, hidden, before init runs; its
		// height also sets the ribbon offset.
		webViewWindow = new WebViewWindow();
	}

	@Override
	protected void init(Group parent) {
		final FillRectObject bg = new FillRectObject(0, 0, 0, 208 / 255f);
		parent.addActor(bg);
		bg.setSize(RootStage.GAME_WIDTH / RootStage.WIDE_SCALE, RootStage.GAME_HEIGHT / RootStage.WIDE_SCALE);
		PositionUtil.setCenter(bg, 0, 0);

		final Ribbon ribbon = new Ribbon();
		parent.addActor(ribbon);
		// Places the ribbon half the window height plus a 10-unit gap away from the centre.
		final float dy = webViewWindow.height / 2 + 10;
		PositionUtil.setAnchor(ribbon, 1, 0, -dy);

		// WebView の後ろのレイヤ
		parent.addActor(touchArea);
		touchArea.setTouchable(Touchable.disabled);
		touchArea.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		touchArea.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Removing the actor first stops any further click from reaching this listener, so
				// the scene is closed only once.
				touchArea.remove();
				onTapAfterDownload();
			}
		});

		parent.addActor(webViewWindow);
		PositionUtil.setCenter(webViewWindow, 0, 60);

		// ダウンロード開始（失敗時はエラーダイアログ）
		addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
			@Override
			public void run() {
				model.download(rootStage, new Runnable() {
					@Override
					public void run() {
						// Actor and dialog work is posted to the game thread rather than done
						// inside the callback.
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								// The native web view is drawn apart from the stage, so it is
								// hidden to keep it off the dialog.
								webViewWindow.webView.setVisible(false);
								final NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
									@Override
									public void closeScene() {
										super.closeScene();
										DownloadScene.this.onFailure();
									}
								};
								dialog.showScene(DownloadScene.this);
							}
						});
					}
				});
			}
		})));

		// Checks once per second; storing the action in the field lets the runnable remove its own
		// repeat once complete, so onComplete runs only once.
		addAction(waitCompleteAction = Actions.forever(Actions.delay(1, Actions.run(new Runnable() {
			@Override
			public void run() {
				if (!model.isComplete()) {
					return;
				}
				onComplete();
				removeAction(waitCompleteAction);
			}
		}))));
	}

	private void onComplete() {
		// Arming the tap area here means only a tap after completion can close the scene.
		touchArea.setTouchable(Touchable.enabled);
		for (TextObject dot : dots) {
			// Clearing the blink actions matters, since their show steps would otherwise make the
			// dots visible again.
			dot.clearActions();
			dot.setVisible(false);
		}
		mainLabel.setColor(232 / 255f, 68 / 255f, 115 / 255f, 1);
		final String text = LocalizeHolder.INSTANCE.getText("top_start", "");
		mainLabel.setText(text, 23, 0, -1);
		// The label is re-centred because its text width changed, and it then fades in and out in
		// a 2 s cycle.
		PositionUtil.setCenter(mainLabel, 0, 17);
		mainLabel.addAction(Actions.forever(Actions.sequence(
				Actions.fadeIn(1f, Interpolation.fade),
				Actions.fadeOut(1f, Interpolation.fade)
		)));
	}

	private RepeatAction waitCompleteAction;

	@Override
	protected void dispose() {
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.DOWNLOAD);
	}

	@Override
	public void closeScene() {
		super.closeScene();
		// The native web view comes from environment rather than from the actor tree, so it is
		// removed separately.
		webViewWindow.webView.remove();
	}

	public void onTapAfterDownload() {
		closeScene();
	}

	public void onFailure() {
		closeScene();
	}

	@Override
	protected boolean onBack() {
		// Back is not handled here, unlike the confirm dialog.
		return false;
	}

	private class Ribbon extends AbstractComponent {
		private RepeatAction waitCompleteAction;

		@Override
		public void init() {
			final TextureAtlas.AtlasRegion ribbonRegion = rootStage.assetManager.get("image/tutori_window_message_1.txt", TextureAtlas.class).findRegion("tutori_window_message");
			final AtlasImage image = new AtlasImage(ribbonRegion) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// The shadow is drawn first at alpha 0.55, offset by (5, -5), so the ribbon
					// image lands on top of it.
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5, -5);
					super.draw(batch, parentAlpha);
				}
			};
			addActor(image);
			image.setScale(0.43f);
			// Sizing to the scaled image lets centring in the parent use the visible size.
			setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
			PositionUtil.setCenter(image, 0, 0);

			autoDisposables.add(mainLabel);
			mainLabel.setFont(1);
			mainLabel.setColor(ColorConstants.TEXT_BASIC);
			final String text2 = LocalizeHolder.INSTANCE.getText("system_15", "");
			// setText returns the text bounds; bounds[0], the width, places the dots just past the
			// label.
			final int[] bounds = mainLabel.setText(text2, 23, 0, -1);
			final float mainLabelWidth = bounds[0];
			addActor(mainLabel);
			PositionUtil.setCenter(mainLabel, -20, 17);

			for (int i = 0; i < 3; i++) {
				final TextObject textObject = new TextObject(rootStage, 32, 32);
				autoDisposables.add(textObject);
				dots.add(textObject);
				textObject.setFont(1);
				textObject.setColor(ColorConstants.TEXT_BASIC);
				textObject.setText(LocalizeHolder.INSTANCE.getText("system_16", ""), 20, 0, -1);
				addActor(textObject);
			}
			final TextObject tick1 = dots.first();
			// With a label width of 200, x is 72. With 32-wide dots, the first is centred at 88,
			// the second at 72 + 32 * 0.75 * 2 / 2 = 96, and the third at 108.
			final float x = -28 + (mainLabelWidth / 2);
			PositionUtil.setCenter(tick1, x + tick1.getWidth() / 2, 17);
			for (int i = 1; i < 3; i++) {
				final TextObject tick = dots.get(i);
				PositionUtil.setCenter(tick, x + tick.getWidth() * 0.75f * (i + 1) / 2, 17);
				// Each loop lasts 2.4 s: dot i is hidden for i * 0.8 s and then shown for (3 - i)
				// * 0.8 s, so the dots appear one after another, while the first dot has no action
				// and stays visible.
				tick.addAction(Actions.forever(Actions.sequence(
						Actions.hide(),
						Actions.delay(i * 0.8f),
						Actions.show(),
						Actions.delay((3 - i) * 0.8f)
				)));
			}

			final ProgressBar progress = new ProgressBar(rootStage);
			addActor(progress);
			progress.setScale(progress.getScaleX() * 0.63f);
			PositionUtil.setCenter(progress, 0, -15);

			final BitmapTextObject percentage = new BitmapTextObject(rootStage, 128, 32);
			addActor(percentage);
			percentage.setColor(Color.WHITE);
			percentage.setText(String.format(PROGRESS_TEXT_FORMAT, 0), 18, 0, -1);
			PositionUtil.setCenter(percentage, 0, -15);
			// Runs every frame. A progress of 0.456 gives (int) 45.6 = 45 and the text
			// "(45/100%)", where %% in the format prints a literal percent sign.
			percentage.addAction(Actions.forever(Actions.run(new Runnable() {
				@Override
				public void run() {
					final String text = String.format(PROGRESS_TEXT_FORMAT, (int) (model.progress * 100f));
					percentage.setText(text, 18, 0, -1);
					progress.update(model.progress);
				}
			})));

			// Polls once per second and removes itself once the model reports completion.
			addAction(waitCompleteAction = Actions.forever(Actions.delay(1, Actions.run(new Runnable() {
				@Override
				public void run() {
					if (!model.isComplete()) {
						return;
					}
					removeAction(waitCompleteAction);
				}
			}))));
		}

		private static final String PROGRESS_TEXT_FORMAT = "(%d/100%%)";
	}

	private class WebViewWindow extends AbstractComponent {
		private final float width = 700;
		/**
		 * The window is 700 wide and 70% of the game height tall; offsetY matches the 60 passed to
		 * setCenter in the scene's init.
		 */
		private final float height = RootStage.GAME_HEIGHT * 0.7f;
		private final float offsetY = 60;
		private final int flameSize = 23;
		private final Environment.WebView webView;

		public WebViewWindow() {
			String url = Url.getDownloadingInfoUrl(rootStage.gameData.sessionData.lang, rootStage.environment.getOsName());
			// 46 equals twice flameSize. The size is multiplied by WIDE_SCALE because the native
			// view takes scaled coordinates.
			final float y = (height - 46) * RootStage.WIDE_SCALE;
			webView = rootStage.environment.getWebView(url, 0, RootStage.WIDE_SCALE * offsetY, RootStage.WIDE_SCALE * (width - 46), y);
			// Stays hidden until init has laid out the frame around it.
			webView.setVisible(false);
		}

		@Override
		public void init() {
			setSize(width + 2, height);
			final TextureAtlas atlas = rootStage.assetManager.get("image/info_1.txt", TextureAtlas.class);

			final FillRectObject bg = new FillRectObject(86 / 255f, 132 / 255f, 28 / 255f, 1);
			addActor(bg);
			// The green fill is 5 units smaller than the window on each axis, so it stays inside
			// the frame.
			bg.setSize(getWidth() - 5, getHeight() - 5);
			PositionUtil.setCenter(bg, 0, 0);

			// patterns
			final Actor pattern = new AbstractComponent() {
				private final Rectangle localRect = new Rectangle();
				private final Rectangle scissor = new Rectangle();

				@Override
				protected void sizeChanged() {
					super.sizeChanged();
					// Both rectangles track the size and position, so the clip follows the actor
					// when it is resized or moved.
					localRect.setSize(getWidth(), getHeight());
					scissor.setSize(getWidth(), getHeight());
				}

				@Override
				protected void positionChanged() {
					super.positionChanged();
					localRect.setPosition(getX(), getY());
					scissor.setPosition(getX(), getY());
				}

				@Override
				public void init() {
					setSize(WebViewWindow.this.getWidth(), WebViewWindow.this.getHeight());
					final TextureAtlas.AtlasRegion patternRegion = atlas.findRegion("info_illust_pattern");
					final AtlasImage patterns = new AtlasImage(patternRegion);
					// The pattern image is stretched to fill the component less 7 units on each
					// axis.
					patterns.setScale((getWidth() - 7) / patterns.getWidth(), (getHeight() - 7) / patterns.getHeight());
					addActor(patterns);
					PositionUtil.setAnchor(patterns, 12, 3, 3);
				}

				@Override
				public void draw(Batch batch, float parentAlpha) {
					batch.flush();
					rootStage.calculateScissors(localRect, scissor);
					if (ScissorStack.pushScissors(scissor)) {
						super.draw(batch, parentAlpha);
						batch.flush();
						ScissorStack.popScissors();
					}
				}
			};
			addActor(pattern);
			PositionUtil.setCenter(pattern, 0, 0);

			// Nine-patch borders of flameSize keep the frame corners unstretched when the frame is
			// sized to the window.
			NinePatch ninePatch = new NinePatch(atlas.findRegion("info_window_frame"), flameSize, flameSize, flameSize, flameSize);
			final Actor frame = new Image(ninePatch) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, batch, parentAlpha, 0.55f, 2, -2);
					super.draw(batch, parentAlpha);
				}
			};
			addActor(frame);
			frame.setSize(getWidth(), getHeight());
			PositionUtil.setCenter(frame, 0, 0);

			final TextureAtlas.AtlasRegion historyButtonRegion = getHistoryButtonRegion();

			final HistoryButton back = new HistoryButton(rootStage, historyButtonRegion) {
				@Override
				boolean hasHistory() {
					return webView.canGoBack();
				}

				@Override
				public void onClick() {
					// Web view navigation is posted to the UI thread.
					rootStage.environment.runUiThread(new Runnable() {
						@Override
						public void run() {
							webView.goBack();
						}
					});
				}
			};
			addActor(back);
			back.setScale(0.73f);
			PositionUtil.setAnchor(back, 10, 0, 25);

			final HistoryButton forward = new HistoryButton(rootStage, historyButtonRegion) {
				@Override
				boolean hasHistory() {
					return webView.canGoForward();
				}

				@Override
				public void onClick() {
					rootStage.environment.runUiThread(new Runnable() {
						@Override
						public void run() {
							webView.goForward();
						}
					});
				}
			};
			addActor(forward);
			forward.setScale(0.73f);
			// Mirrors both the image and its shadow, so one scroll icon serves as the forward
			// arrow.
			forward.flip();
			PositionUtil.setAnchor(forward, 10, 100, 25);

			// The native view is shown only once the frame and buttons are in place.
			webView.setVisible(true);
		}

		private TextureAtlas.AtlasRegion getHistoryButtonRegion() {
			final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			return atlas.findRegion("common_icon_scroll");
		}

		private abstract class HistoryButton extends AbstractButton {
			public HistoryButton(RootStage rootStage, TextureAtlas.AtlasRegion atlasRegion) {
				super(rootStage, atlasRegion);
			}

			@Override
			public void init() {
				super.init();
				// Enlarges the touch area 1.5 times around the icon to make the button easier to
				// hit.
				touchArea.setScale(touchArea.getScaleX() * 1.5f);
				PositionUtil.setCenter(touchArea, 0, 0);

				// Starts disabled and is corrected by the first poll.
				setEnabled(false);
				addAction(Actions.forever(Actions.run(new Runnable() {
					@Override
					public void run() {
						// Each frame does a round trip: uiTask reads hasHistory on the UI thread
						// and stores it in a fresh GameUpdater, which is then posted to the game
						// thread to apply setEnabled.
						class GameUpdater implements Runnable {
							boolean enabled;

							@Override
							public void run() {
								HistoryButton.this.setEnabled(enabled);
							}
						}
						final GameUpdater game = new GameUpdater();
						final Runnable uiTask = new Runnable() {
							@Override
							public void run() {
								game.enabled = hasHistory();
								rootStage.environment.runGameThread(game);
							}
						};
						rootStage.environment.runUiThread(uiTask);
					}
				})));
			}

			public void flip() {
				// Toggling means a second call restores the original orientation.
				image.setFlip(!image.isFlip());
				shadow.setFlip(!shadow.isFlip());
			}

			/** <pre color="red">UIスレッドから呼ぶやで</pre> */
			abstract boolean hasHistory();

			@Override
			public abstract void onClick();
		}
	}
}
