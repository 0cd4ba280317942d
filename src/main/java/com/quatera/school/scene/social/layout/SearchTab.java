/*
 * Builds the search panel of the social area. It shows the player's own code and a button that
 * opens an external URL, then lets the player type another player's code through the platform text
 * prompt. A typed code goes through runGameThread into onInput, which validates it, stores it in
 * inputCode and makes the OK button blink for ten seconds. Pressing OK calls onClickOk, which
 * fetches that single user. Once the loading layer has finished hiding, it either shows a tappable
 * status card in userArea or an error dialog. The TextObjects it creates are collected in
 * autoDisposables and released in dispose.
 */
package com.quatera.school.scene.social.layout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.api.common.model.ErrorRes;
import com.quatera.school.api.social.model.SocialUser;
import com.quatera.school.component.AbstractButton;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.SquareButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.MessageDialog;
import com.quatera.school.component.dialog.NetworkErrorDialog;
import com.quatera.school.component.shader.ShaderProgramHolder;
import com.quatera.school.constant.Url;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.logic.TextUtil;
import com.quatera.school.scene.social.SocialDataManager;
import com.quatera.school.scene.social.model.UserModel;

/**
 * Built in init and driven by the text prompt and the OK button. A found user is handed back to
 * the owning SocialComponent through showFarm when tapped.
 */
public class SearchTab extends AbstractComponent {
    /**
     * Holds at most one UserStatus card, because showUser clears it before adding the new one.
     */
    private final Group userArea = new Group();
    private final RootStage rootStage;
    private final SocialComponent socialComponent;
    /**
     * Last code that passed onInput's checks. It is null until then, and onClickOk does nothing
     * while it is null. It stays set after a search, so OK can be pressed again for the same code.
     */
    private String inputCode;
    private BlinkSquareButton okButton;
    private TextObject inputCodeTextObject;
    /**
     * Pending delayed action that switches the blink off. It is kept so a newer valid input can
     * remove it and restart the ten-second window.
     */
    private Action blinkStopAction;
    /**
     * TextObjects created here, disposed together in dispose.
     */
    private final Array<Disposable> autoDisposables = new Array<>();

    public SearchTab(final RootStage rootStage, final SocialComponent socialComponent) {
        this.rootStage = rootStage;
        this.socialComponent = socialComponent;
    }

    @Override
    public void init() {
        final float w = SocialComponent.WIDTH;
        // Height is 90% of the social panel height, for example 180 * 0.9 = 162.
        final float h = SocialComponent.HEIGHT * 0.9f;
        setSize(w, h);

        final TextureAtlas atlas = rootStage.assetManager.get("image/social/social.txt", TextureAtlas.class);
        {
            final TextObject textObject = new TextObject(rootStage, 512, 32);
            autoDisposables.add(textObject);
            textObject.setFont(1);
            textObject.setText(LocalizeHolder.INSTANCE.getText("s_text21"), 26f,
                    0, new Color(0x88672fff), -1);
            addActor(textObject);
            textObject.setOrigin(Align.center);
            // Offsets are measured from the tab centre. This caption at x w/2-340 and the link
            // button below it share one column, at heights h/2+70 and h/2-10.
            textObject.setPosition(w / 2 - 340f, h / 2 + 70f, Align.center);
        }
        {
            final TextureAtlas.AtlasRegion twitterTure = atlas.findRegion("social_sns_twitter");
            AbstractButton twitterBtn = new AbstractButton(rootStage, twitterTure) {
                @Override
                public void onClick() {
                    Gdx.net.openURI(Url.getTwitterUrl(rootStage.gameData.sessionData.lang));
                }
            };
            addActor(twitterBtn);
            twitterBtn.setOrigin(Align.center);
            // Multiplies the existing scale rather than replacing it, so any scale set by the
            // button itself is kept and then enlarged by a quarter.
            twitterBtn.setScale(twitterBtn.getScaleX() * 1.25f);
            twitterBtn.setPosition(w / 2 - 340f, h / 2 - 10f, Align.center);
        }

        {
            final TextObject textObject = new TextObject(rootStage, 512, 32);
            autoDisposables.add(textObject);
            textObject.setFont(1);
            textObject.setText(LocalizeHolder.INSTANCE.getText("s_text22"), 26f,
                    0, new Color(0x88672fff), -1);
            addActor(textObject);
            textObject.setOrigin(Align.center);
            // Shares the x of the right-aligned caption below (w/2-35), so this heading lines up
            // with the end of that caption.
            textObject.setPosition(w / 2 - 30f - 5f, h / 2 + 70f, Align.center);
        }
        {
            final TextObject textObject = new TextObject(rootStage, 128, 32);
            autoDisposables.add(textObject);
            textObject.setFont(1);
            textObject.setText(LocalizeHolder.INSTANCE.getText("s_text7"), 20f,
                    8, new Color(0xba853bff), -1);
            addActor(textObject);
            textObject.setOrigin(Align.right);
            // Caption is right-aligned at w/2-35 and the own-code value is left-aligned at w/2-30,
            // both at h/2+35. This leaves a 5-unit gap between label and value on one row.
            textObject.setPosition(w / 2 - 30f - 5f, h / 2 + 35f, Align.right);
        }
        {
            final TextObject textObject = new TextObject(rootStage, 128, 32);
            autoDisposables.add(textObject);
            textObject.setFont(2);
            textObject.setText(String.valueOf(rootStage.gameData.coreData.code), 20f,
                    4, new Color(0xb62b2bff), -1);
            addActor(textObject);
            textObject.setOrigin(Align.left);
            textObject.setPosition(w / 2 - 30f, h / 2 + 35f, Align.left);
        }
        {
            final TextureAtlas.AtlasRegion searchBackTure = atlas.findRegion("social_search_window");
            final AbstractButton button = new AbstractButton(rootStage, searchBackTure) {
                @Override
                public void init() {
                    super.init();
                    // The input field background is drawn without the button's shadow.
                    shadow.setVisible(false);
                }

                @Override
                public void onClick() {
                    final Input.TextInputListener inputListener = new Input.TextInputListener() {
                        @Override
                        public void input(String text) {
                            // The entered text is handed to onInput through runGameThread, so
                            // validation and actor changes happen on the game thread.
                            rootStage.environment.runGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The raw text goes through TextUtil.formatCode first, so the
                                    // length and self checks in onInput see the formatted value.
                                    onInput(TextUtil.formatCode(text));
                                }
                            });
                        }

                        @Override
                        public void canceled() {
                            Logger.debug("Input.TextInputListener#canceled()");
                        }
                    };
                    final String message = LocalizeHolder.INSTANCE.getText("s_request_text8", "");
                    // The prompt uses a localized message and passes empty strings for both the
                    // initial text and the hint.
                    Gdx.input.getTextInput(inputListener, message, "", "");
                }
            };
            button.setScale(button.getScaleX() * 1.3f);
            addActor(button);
            PositionUtil.setAnchor(button, Align.center, -40, -25);

            {
                // Starts with a grey localized placeholder. After valid input, onInput switches it
                // to font 2 and shows the code at size 45.
                inputCodeTextObject = new TextObject(rootStage, 512, 64);
                autoDisposables.add(inputCodeTextObject);
                button.imageGroup.addActor(inputCodeTextObject);
                PositionUtil.setAnchor(inputCodeTextObject, Align.center, 10, -5);
                inputCodeTextObject.setFont(1);
                inputCodeTextObject.setText(LocalizeHolder.INSTANCE.getText("s_text15"),
                        35f, 0,
                        new Color(0xbfbfbfff), -1);
            }
        }

        okButton = new BlinkSquareButton(rootStage, 2) {
            @Override
            public void onClick() {
                onClickOk();
            }
        };
        okButton.setScale(okButton.getScaleX() * 0.9f);
        addActor(okButton);
        PositionUtil.setAnchor(okButton, Align.center, 160, -25);
        // Must run after construction, because it uses imageGroup. Until it runs, setBlink has no
        // overlay to toggle; the following setBlink(false) hides the overlay until a valid code is
        // entered.
        okButton.initWhiteImage();
        okButton.setBlink(false);
        {
            final TextObject textObject = new TextObject(rootStage, 128, 64);
            autoDisposables.add(textObject);
            textObject.setFont(1);
            textObject.setText(LocalizeHolder.INSTANCE.getText("s_text29"), 26f,
                    0, Color.WHITE, -1);
            // Scaled up because it sits inside imageGroup next to the button's face image.
            textObject.setScale(2.2f);
            okButton.imageGroup.addActor(textObject);
            PositionUtil.setCenter(textObject, 0, 0);
        }

        {
            final TextureAtlas.AtlasRegion nextTure = atlas.findRegion("social_next");
            AtlasImage image = new AtlasImage(nextTure) {
                @Override
                public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
                    // Shadow is drawn first, at 0.33 alpha and offset (3, -3), so it appears
                    // beneath the arrow image.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 3, -3);
                    super.draw(batch, parentAlpha);
                }
            };
            addActor(image);
            image.setScale(0.66f);
            PositionUtil.setAnchor(image, Align.center, 225f, -25f);
        }

        userArea.setSize(210f, 180f);
        addActor(userArea);
        // User area is 210 by 180, anchored to the right edge with a 50-unit inset.
        PositionUtil.setAnchor(userArea, Align.right, -50f, 0);
    }

    /**
     * Replaces any previous card with one for the given user. The tap hint is shown, and tapping
     * asks the owning SocialComponent to open that user's farm.
     */
    private void showUser(UserModel user) {
        userArea.clearChildren();
        UserStatus userStatus = new UserStatus(rootStage, socialComponent, user) {
            @Override
            public void init() {
                super.init();
                tapTextObject.setVisible(true);
            }

            @Override
            public void onTap(UserModel model) {
                socialComponent.showFarm(userModel);
            }
        };
        userArea.addActor(userStatus);
        PositionUtil.setCenter(userStatus, 0, 0);
    }

    /**
     * Rejects any code whose length is not exactly 6, for example a 5-character entry, and also
     * rejects the player's own code. Each case shows its own localized dialog and returns, leaving
     * inputCode and the blink state unchanged.
     */
    private void onInput(String inputCode) {
        if (inputCode.length() != 6) {
            final String title = LocalizeHolder.INSTANCE.getText("s_request_text18");
            final String message = LocalizeHolder.INSTANCE.getText("s_request_text19");
            new MessageDialog(rootStage, title, message) {
                @Override
                public void onOk() {
                }
            }.showScene(rootStage.popupLayer);
            return;
        }
        if (rootStage.gameData.coreData.code.equals(inputCode)) {
            final String title = LocalizeHolder.INSTANCE.getText("s_request_text14");
            final String message = LocalizeHolder.INSTANCE.getText("s_request_text15");
            new MessageDialog(rootStage, title, message) {
                @Override
                public void onOk() {
                }
            }.showScene(rootStage.popupLayer);
            return;
        }
        okButton.setBlink(true);
        // Removes the earlier timer so it cannot stop the new blink before its own ten seconds are
        // up.
        if (blinkStopAction != null) {
            okButton.removeAction(blinkStopAction);
        }
        blinkStopAction = Actions.delay(10f, Actions.run(new Runnable() {
            @Override
            public void run() {
                okButton.setBlink(false);
            }
        }));
        okButton.addAction(blinkStopAction);
        // Stored only after both checks pass, so onClickOk never sends a rejected code.
        this.inputCode = inputCode;
        inputCodeTextObject.setFont(2);
        inputCodeTextObject.setText(inputCode, 45f, 0, -1);
    }

    /**
     * Does nothing until a valid code has been entered. Otherwise it stops the blink, shows the
     * waiting loading layer without tips, and requests exactly one user by that code.
     */
    private void onClickOk() {
        if (inputCode == null) return;
        okButton.setBlink(false);
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();
        SocialDataManager.fetchUsers(rootStage.gameData, rootStage.connectionManager, Array.with(inputCode), new SocialDataManager.SocialCallback<Array<SocialUser>>() {
            @Override
            public void onSuccess(Array<SocialUser> response) {
                Logger.debug("SearchTab onClickOk onSuccess");
                // Both callbacks move to the game thread and act only inside the hideWaitTime
                // callback, so dialogs and cards appear after the loading layer is gone.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("SearchTab onClickOk onSuccess (runGameThread)");
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("SearchTab onClickOk onSuccess (hideWaitTime)");
                                // Only the first converted user is shown. The raw first response
                                // entry is stored in the user cache under that user's code.
                                UserModel user = SocialDataManager.convertUsers(rootStage.gameData, response).first();
                                showUser(user);
                                SocialDataManager.loadUserCache(rootStage.gameData).put(user.code, response.first());
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(final int status, final ErrorRes errorRes, Array<SocialUser> response) {
                Logger.debug("SearchTab onClickOk onFailure");
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                // The error code is parsed only when errorRes carries a non-empty
                                // code. Status 404 with code 23 shows a specific localized
                                // message. Every other failure, including a missing code, falls
                                // through to the generic network error dialog.
                                if (errorRes != null && errorRes.code != null && !errorRes.code.isEmpty()) {
                                    final int code = Integer.parseInt(errorRes.code);
                                    if (status == 404 && code == 23) {
                                        final String message = LocalizeHolder.INSTANCE.getText("s_text3");
                                        new MessageDialog(rootStage, "", message, true) {
                                            @Override
                                            public void onOk() {
                                            }
                                        }.showScene(rootStage.popupLayer);
                                        return;
                                    }
                                }
                                new NetworkErrorDialog(rootStage).showScene(rootStage.popupLayer);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void dispose() {
        // Releases only the TextObjects recorded in autoDisposables.
        for (Disposable disposable : autoDisposables) {
            disposable.dispose();
        }
    }

    /**
     * Square button with a white overlay image that pulses when enabled. setBlink only toggles the
     * overlay's visibility, and it is a no-op before initWhiteImage has created the overlay.
     */
    private static abstract class BlinkSquareButton extends SquareButton {
        /**
         * One static shader instance is shared by every overlay.
         */
        private static final ShaderProgram SHADER_PROGRAM = ShaderProgramHolder.getSingleColorShader();
        private AtlasImage blinkImage;

        public BlinkSquareButton(RootStage rootStage, int width) {
            super(rootStage, width);
        }

        public void setBlink(boolean v) {
            if (blinkImage != null) {
                blinkImage.setVisible(v);
            }
        }

        public void initWhiteImage() {
            final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            final TextureAtlas.AtlasRegion imageTure = atlas.findRegion("common_button_square");
            this.blinkImage = new AtlasImage(imageTure) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The single-colour shader is applied only for this image. Resetting it to
                    // null afterwards returns the batch to its default shader for everything drawn
                    // later.
                    batch.setShader(SHADER_PROGRAM);
                    super.draw(batch, parentAlpha);
                    batch.setShader(null);
                }
            };
            // Copies scale, origin and position from imageGroup onto the overlay before adding it
            // to that group.
            blinkImage.setScale(imageGroup.getScaleX(), imageGroup.getScaleY());
            blinkImage.setOrigin(imageGroup.getOriginX(), imageGroup.getOriginY());
            blinkImage.setPosition(imageGroup.getX(), imageGroup.getY());
            blinkImage.setColor(Color.WHITE);
            // Alpha fades to 0.85 and back to 0.10 over 0.5 s each, a 1-second cycle that repeats
            // until the actor is removed.
            blinkImage.addAction(Actions.forever(Actions.sequence(
                    Actions.alpha(0.85f, 0.5f, Interpolation.fade),
                    Actions.alpha(0.10f, 0.5f, Interpolation.fade)
            )));
            imageGroup.addActor(blinkImage);
        }
    }

}
