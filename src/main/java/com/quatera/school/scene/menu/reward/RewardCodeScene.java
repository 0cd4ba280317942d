/*
 * Asks for a reward code through the platform text-input dialog, then checks and sends it on the
 * game thread through RewardCodeManager while a wait overlay is shown. On success a RewardDialog
 * built from the returned mail is queued and both this scene and the menu close. On failure, or
 * when the code has the wrong length, ErrorDialog is shown over the menu. When the popup queue
 * already holds other popups, the menu is closed instead of stacking another dialog.
 */
package com.quatera.school.scene.menu.reward;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.api.campaign.model.PreRegistrationRes;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.scene.menu.MenuScene;
import com.quatera.school.scene.menu.reward.logic.RewardCodeManager;

public class RewardCodeScene extends SceneObject {
	private final MenuScene menuScene;
	private final RewardCodeManager manager;

	public RewardCodeScene(RootStage rootStage, MenuScene menuScene) {
		super(rootStage);
		this.menuScene = menuScene;
		manager = new RewardCodeManager(rootStage);
		// Takes the menu's useAnimation flag so both scenes share the same setting.
		this.useAnimation = menuScene.useAnimation;
	}

	@Override
	protected void init(Group baseLayer) {
		Input.TextInputListener listener = new Input.TextInputListener() {
			@Override
			public void input(final String rewardCode) {
				// The text-input callback may arrive off the game thread, so all scene and UI work
				// is posted back to it.
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
                        // With two or more popups queued, the menu closes at once, before the
                        // sound plays or the code is checked.
                        if (2 <= rootStage.popupLayer.getQueueSize()) {
                            Logger.debug("セッションエラーやメンテ中と判断しメニュー画面を閉じる");
                            menuScene.closeScene();
                            return;
                        }
						rootStage.seManager.play("se/ok.wav");
						// Only codes of exactly six characters are sent; for example "ABC12" (5
						// characters) goes straight to ErrorDialog without a request.
						if (rewardCode.length() != 6) {
							new ErrorDialog(rootStage).showScene(menuScene);
							closeScene();
						} else {
							RewardCodeManager.RewardCallback callback = new RewardCodeManager.RewardCallback() {
								@Override
								public void onSuccess(final PreRegistrationRes res) {
									rootStage.environment.runGameThread(new Runnable() {
										@Override
										public void run() {
											Logger.debug("onSuccess");
											// The reward dialog is queued and the scenes are
											// closed only inside the runnable passed to
											// hideWaitTime.
											rootStage.loadingLayer.hideWaitTime(new Runnable() {
												@Override
												public void run() {
													new RewardDialog(rootStage, res.mail, menuScene.farmScene).showQueue();
													closeScene();
                                                    menuScene.closeScene();
												}
											});
										}
									});
								}
								@Override
								public void onFailure(int errorCode) {
                                    rootStage.environment.runGameThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Logger.debug("onFailure");
                                            rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // More than one queued popup closes the menu;
                                                    // otherwise ErrorDialog is shown. The errorCode
                                                    // value itself is not inspected.
                                                    if (1 < rootStage.popupLayer.getQueueSize()) {
                                                        menuScene.closeScene();
                                                    } else {
                                                        new ErrorDialog(rootStage).showScene(menuScene);
                                                        closeScene();
                                                    }
                                                }
                                            });
                                        }
                                    });
								}
							};
							// The overlay is shown before sending, and onBack refuses back
							// navigation while it is visible.
							rootStage.loadingLayer.showAndInitWaitMode();
							manager.sendRewardCode(rewardCode, callback);
						}
					}
				});
			}

			@Override
			public void canceled() {
				rootStage.seManager.play("se/ok.wav");
				closeScene();
			}
		};

		String title = LocalizeHolder.INSTANCE.getText("pt_code");
		Gdx.input.getTextInput(listener, title, "", "");
	}

	@Override
	protected boolean onBack() {
		// While the wait overlay is visible, back returns false so the scene stays open during the
		// request.
		if (rootStage.loadingLayer.isVisible()) return false;
		return super.onBack();
	}

	@Override
	protected void dispose() {
	}

}
