/*
 * Window scene where the user enters a six-uppercase-letter code and a nine-digit transfer code,
 * each through a platform text dialog checked by CodeInputListener. Pressing OK submits both
 * through TransferManager.changeMachine. The OK button stays disabled, darkened by a translucent
 * filter, until both stored strings match their patterns. A wait layer covers the request. Success
 * queues a message and closes the scene. Failure either closes the scene or shows an update
 * dialog, a status 9 dialog, or a network error dialog; the first two clear the inputs when
 * dismissed. Debug packages also get toggles for debug-mode bits.
 */
package com.quatera.school.scene.transfer.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.school.api.ApiConstants;
import com.quatera.school.api.common.model.ErrorRes;
import com.quatera.school.api.user.model.ModelChangeRes;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.MessageDialog;
import com.quatera.school.component.dialog.NetworkErrorDialog;
import com.quatera.school.component.shader.ShaderProgramHolder;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PackageType;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.DebugLogic;
import com.quatera.school.scene.transfer.TransferManager;
import com.quatera.school.scene.transfer.TransferWindowBase;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TransferCodeInputScene extends TransferWindowBase {
	/**
	 * Resolved once when the class loads; each string labels its row and also titles that row's
	 * text dialog.
	 */
	private static final String headerCode = LocalizeHolder.INSTANCE.getText("model_change_09");
	private static final String headerTransferCode = LocalizeHolder.INSTANCE.getText("model_change_10");

	/**
	 * Whole string must be exactly six capitals A–Z: ABCDEF passes, while abcdef or ABCDE fail.
	 */
	private static final Pattern codePattern = Pattern.compile("^[A-Z]{6}$");
	/**
	 * Whole string must be exactly nine digits 0–9: 123456789 passes, while 12345678 fails.
	 */
	private static final Pattern transferCodePattern = Pattern.compile("^\\d{9}$");

	/**
	 * Static so it can be evaluated in the super(...) argument, before any instance field exists.
	 */
	private static String title() {
		return LocalizeHolder.INSTANCE.getText("model_change_13");
	}

	private CommonButton okButton;
	private InputCodeButton inputCodeBtn;
	private InputCodeButton inputTransferCodeBtn;
	private AtlasImage buttonFilter;
	/**
	 * On a valid code, stores it, shows it on its button and re-evaluates OK; the listener has
	 * already moved this onto the game thread.
	 */
	private final Input.TextInputListener codeInputListener = new CodeInputListener(rootStage, headerCode, codePattern,
			new CodeInputListener.OnMatchesListener() {
				@Override
				public void onMatches(String text) {
					code = text;
					inputCodeBtn.updateText(code);
					okButton.setEnabled(isInputtedCode());
				}
			});
	private final Input.TextInputListener transferCodeInputListener = new CodeInputListener(rootStage, headerTransferCode, transferCodePattern,
			new CodeInputListener.OnMatchesListener() {
				@Override
				public void onMatches(String text) {
					token = text;
					inputTransferCodeBtn.updateText(token);
					okButton.setEnabled(isInputtedCode());
				}
			});

	/**
	 * Both start empty, so neither pattern matches and OK stays disabled; the current values also
	 * prefill the dialogs when they are reopened.
	 */
	private String code = "";
	private String token = "";

	public TransferCodeInputScene(final RootStage rootStage) {
		super(rootStage, title());
	}

	@Override
	protected void init(Group window) {
		super.init(window);

		okButton = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				Logger.debug("click OKボタン");
				changeMachine();
			}

			@Override
			public void setEnabled(boolean enabled) {
				if (enabled) {
					super.setEnabled(true);
					setTouchable(Touchable.enabled);
					buttonFilter.setVisible(false);
				} else {
					super.setEnabled(false);
					setTouchable(Touchable.disabled);
					buttonFilter.setVisible(true);
				}
			}
		};
		okButton.setScale(okButton.getScaleX() * 1.2f);
		this.window.addActor(okButton);
		PositionUtil.setAnchor(okButton, Align.bottom, 0, 70);

		final TextObject okLabel = makeTextObject(256, 64);
		// Label size is divided by the button scale so it renders near 20 despite the 1.2x
		// enlargement.
		okLabel.setText(LocalizeHolder.INSTANCE.getText("button_ok", ""), 20f / okButton.getScaleX(), 0, Color.WHITE, -1);
		okButton.imageGroup.addActor(okLabel);
		PositionUtil.setCenter(okLabel, 0, 0);

		// AssetManager.get throws if this atlas is not already loaded.
		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
		buttonFilter = new AtlasImage(atlas.findRegion("common_button_halfsquare2")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The single-color shader, with the half-alpha black color set below, turns the
				// region into a dark overlay. The shader is reset afterwards so later draws use
				// the default.
				batch.setShader(ShaderProgramHolder.getSingleColorShader());
				super.draw(batch, parentAlpha);
				batch.setShader(null);
			}
		};
		okButton.imageGroup.addActor(buttonFilter);
		buttonFilter.setColor(0, 0, 0, 0.5f);
		// Must come after the filter is created, because the overridden setEnabled dereferences
		// buttonFilter.
		okButton.setEnabled(false);

		if (PackageType.isDebugModePackage()) {
			setupDebugSetting(window);
		}
	}

	@Override
	protected void initContent(Group content) {
		final TextObject description = makeTextObject(1024, 128);
		description.setText(LocalizeHolder.INSTANCE.getText("model_change_14"), 20, 5, ColorConstants.TEXT_BASIC, 580);
		content.addActor(description);
		PositionUtil.setAnchor(description, Align.topLeft, 120, -102);

		final Group codeHeader = makeHeader(headerCode);
		content.addActor(codeHeader);
		PositionUtil.setAnchor(codeHeader, Align.topLeft, 135, -225);

		inputCodeBtn = new InputCodeButton(rootStage);
		autoDisposables.add(inputCodeBtn);
		content.addActor(inputCodeBtn);
		inputCodeBtn.setScale(inputCodeBtn.getScaleX() * 0.9f);
		PositionUtil.setAnchor(inputCodeBtn, Align.topLeft, 455, -225);
		// Each tap opens the dialog prefilled with the current code, so a valid entry can be
		// edited instead of retyped.
		inputCodeBtn.addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				Gdx.input.getTextInput(codeInputListener, headerCode, code, "");
			}
		});

		final Group transferCodeHeader = makeHeader(headerTransferCode);
		content.addActor(transferCodeHeader);
		PositionUtil.setAnchor(transferCodeHeader, Align.topLeft, 135, -302);

		inputTransferCodeBtn = new InputCodeButton(rootStage);
		autoDisposables.add(inputTransferCodeBtn);
		content.addActor(inputTransferCodeBtn);
		inputTransferCodeBtn.setScale(inputTransferCodeBtn.getScaleX() * 0.9f);
		PositionUtil.setAnchor(inputTransferCodeBtn, Align.topLeft, 455, -300);
		inputTransferCodeBtn.addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				Gdx.input.getTextInput(transferCodeInputListener, headerTransferCode, token, "");
			}
		});
	}

	/**
	 * Both values must fully match: code ABCDEF with token 12345678 returns false because the
	 * token has only eight digits.
	 */
	private boolean isInputtedCode() {
		Matcher codeMatcher = codePattern.matcher(code);
		if (!codeMatcher.matches()) return false;

		Matcher transferCodeMatcher = transferCodePattern.matcher(token);
		if (!transferCodeMatcher.matches()) return false;

		return true;
	}

	/**
	 * Builds a 325x64 row label: the title left-aligned at size 32 and wrapped at 250, with a
	 * dotted leader near the right edge.
	 */
	private Group makeHeader(String title) {
		final Group header = new Group();
		header.setSize(325, 64);

		final TextObject obj = makeTextObject(256, 64);
		obj.setText(title, 32, 4, ColorConstants.TEXT_BASIC, 250);
		header.addActor(obj);
		PositionUtil.setAnchor(obj, Align.left, 0, 0);

		final TextObject dash = makeDash();
		header.addActor(dash);
		PositionUtil.setAnchor(dash, Align.right, -50, 7);
		return header;
	}

	private TextObject makeDash() {
		final TextObject dash = makeTextObject(128, 64);
		dash.setText("......", 20, 8, ColorConstants.TEXT_BASIC, -1);
		return dash;
	}

	private void changeMachine() {
		// The wait layer is shown before the request; every callback path hides it before showing
		// anything else.
		rootStage.loadingLayer.showAndInitWaitMode();

		TransferManager.changeMachine(rootStage, code, token, new TransferManager.TransferCallback<ModelChangeRes>() {
			@Override
			public void onSuccess(ModelChangeRes res) {
				// The dialog and the scene close run inside the runnable passed to hideWaitTime.
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						String message = LocalizeHolder.INSTANCE.getText("model_change_15");
						// The success message is queued with showQueue and the scene closes right
						// after; its onOk does nothing.
						new MessageDialog(rootStage, "", message, true) {
							@Override
							protected void showContent(String content_str) {
								this.content = new TextObject(rootStage, 1024, 256);
								this.content.setFont(1);
								this.content.setText(content_str, 27, 0, ColorConstants.TEXT_BASIC, 480);
								autoDisposables.add(this.content);
								this.content.getColor().a = 0;
								window.addActor(this.content);
								PositionUtil.setAnchor(this.content, Align.center, 0, 40);
								this.content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
							}

							@Override
							public void onOk() {
							}
						}.showQueue();
						closeScene();
					}
				});
			}

			@Override
			public void onFailure(final int status, final byte[] response) {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						// With more than one entry in the popup queue, the scene closes without
						// showing any failure dialog.
						if(rootStage.popupLayer.getQueueSize() > 1) {
							closeScene();
							return;
						}

						if (needUpdate(status, response)) {
							final String title = LocalizeHolder.INSTANCE.getText("system_9");
							final String message = LocalizeHolder.INSTANCE.getText("system_10");
							final MessageDialog dialog = new MessageDialog(rootStage, title, message) {
								@Override
								public void onOk() {
									// Clearing both values and their buttons and disabling OK
									// forces the user to enter both codes again.
									code = "";
									token = "";
									inputCodeBtn.updateText("");
									inputTransferCodeBtn.updateText("");
									TransferCodeInputScene.this.okButton.setEnabled(false);
								}

								@Override
								protected void showContent(String content_str) {
									this.content = new TextObject(rootStage, 1024, 256);
									this.content.setFont(1);
									this.content.setText(content_str, 24, 0, ColorConstants.TEXT_BASIC, -1);
									autoDisposables.add(this.content);
									this.content.getColor().a = 0;
									this.window.addActor(this.content);
									PositionUtil.setAnchor(this.content, Align.center, 0, 40);
									this.content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
								}
							};
							dialog.useAnimation = false;
							dialog.showScene(TransferCodeInputScene.this);
							return;
						}

						// Status 9 gets its own dialog with an extra red line, placed below the
						// message.
						if (status == 9) {
							final String title = LocalizeHolder.INSTANCE.getText("model_change_16");
							final String message = LocalizeHolder.INSTANCE.getText("model_change_17");
							final MessageDialog dialog = new MessageDialog(rootStage, title, message) {
								@Override
								public void onOk() {
									code = "";
									token = "";
									inputCodeBtn.updateText("");
									inputTransferCodeBtn.updateText("");
									TransferCodeInputScene.this.okButton.setEnabled(false);
								}

								@Override
								protected void showContent(String content_str) {
									this.content = new TextObject(rootStage, 1024, 256);
									this.autoDisposables.add(this.content);
									this.content.setFont(1);
									this.content.setText(content_str, 24, 5, ColorConstants.TEXT_BASIC, 630);
									this.content.getColor().a = 0;
									this.window.addActor(this.content);
									PositionUtil.setAnchor(this.content, Align.top, 200, -130);
									this.content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));

									TextObject reCheck = new TextObject(rootStage, 1024, 128);
									this.autoDisposables.add(reCheck);
									reCheck.setFont(1);
									final String check = LocalizeHolder.INSTANCE.getText("model_change_22");
									reCheck.setText(check, 24, 5, Color.RED, 630);
									reCheck.getColor().a = 0;
									this.window.addActor(reCheck);
									PositionUtil.setAnchor(reCheck, Align.top, 200, -300);

									reCheck.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
								}
							};
							// Unlike the other failure dialogs, which force useAnimation off, this
							// one takes the scene's own setting.
							dialog.useAnimation = useAnimation;
							dialog.showScene(TransferCodeInputScene.this);
							return;
						}
						// Any other failure falls through to the generic network error dialog.
						final NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
						dialog.useAnimation = false;
						dialog.showScene(TransferCodeInputScene.this);
					}
				});
			}
		});
	}

	/**
	 * Callers pass the window group, so the toggles sit in the window's bottom corners.
	 */
	private void setupDebugSetting(Group content) {
		// Each instance shows its label and whether its bit is set in rootStage.debugMode. A click
		// flips the bit through DebugLogic and then redraws the label.
		class ToggleText extends BitmapTextObject {
			private final String text;
			private final int bit;

			public ToggleText(RootStage rootStage, String text, final int bit) {
				super(rootStage, 64, 64);
				this.text = text;
				this.bit = bit;
				refresh();
				addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						DebugLogic.toggleDebugMode(rootStage, bit);
						refresh();
					}
				});
				setTouchable(Touchable.enabled);
			}

			public void refresh() {
				String status;
				// Tests only this toggle's bit: with debugMode 3 and bit 2, 3 & 2 = 2, so the
				// label shows "on".
				if ((TransferCodeInputScene.this.rootStage.debugMode & bit) != 0) {
					status = "on";
				} else {
					status = "off";
				}
				setText(text + "\n" + status, 24, 0, -1);
			}
		}
		// Bit 1 is labelled fps and bit 2 button.
		ToggleText fps = new ToggleText(rootStage, "fps", 1);
		content.addActor(fps);
		PositionUtil.setAnchor(fps, Align.bottomRight, 0, 0);

		ToggleText btn = new ToggleText(rootStage, "button", 2);
		content.addActor(btn);
		PositionUtil.setAnchor(btn, Align.bottomLeft, 0, 0);
	}

	/**
	 * Returns true only for HTTP 400 with a non-empty body that parses into ErrorRes with code
	 * "10". Any other status, a null or empty body, or unparseable JSON returns false.
	 */
	private boolean needUpdate(int status, byte[] response) {
		if (status != 400) return false;
		if (response == null || response.length == 0) return false;

		// The body is decoded with the API's UTF-8 charset before Jackson parses it.
		String responseStr = new String(response, ApiConstants.UTF8);
		ObjectMapper mapper = new ObjectMapper();
		ErrorRes errorRes;
		try {
			errorRes = mapper.readValue(responseStr, ErrorRes.class);
		} catch (IOException e) {
			Logger.debug("Json parse error. json[" + responseStr + "]");
			return false;
		}
		// Comparing from the literal side also yields false when code is null.
		return "10".equals(errorRes.code);
	}
}
