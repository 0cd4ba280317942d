/*
 * A data transfer screen that explains the process and offers two buttons: one opens a guide web
 * page, the other issues a transfer token. Issuing shows the wait overlay and calls
 * `TransferManager.issueToken`. On success it opens a `CodeConfirmationScene` with the stored code
 * and the returned token. That child is subclassed so that closing it also closes this screen.
 * Failure is handled the same way as in the confirmation scene: an error dialog, or closing this
 * screen and the menu when two or more popups are queued.
 */
package com.quatera.school.scene.transfer.issue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.api.user.model.TokenRes;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.FramedWebViewScene;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.NetworkErrorDialog;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.Url;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.menu.MenuScene;
import com.quatera.school.scene.transfer.TransferManager;
import com.quatera.school.scene.transfer.TransferWindowBase;

/**
 * 引き継ぎ画面
 */
public class TransferScene extends TransferWindowBase {

    private final MenuScene menu;
    /**
     * Kept as a field, but only assigned in `deployIssueCodeButton`.
     */
    private CommonButton btn;

    public TransferScene(final RootStage rootStage, final MenuScene menu) {
        super(rootStage, title());
        this.menu = menu;
        // The menu's animation setting is copied here and then passed on to the confirmation scene
        // and the error dialog opened from this screen.
        this.useAnimation = menu.useAnimation;
    }

    /**
     * タイトルを取得
     *
     * @return タイトル
     */
    private static String title() {
        return LocalizeHolder.INSTANCE.getText("pt_transfer");
    }

    @Override
    protected void init(Group group) {
        super.init(group);

        final CommonButton guideBtn = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                Logger.debug("click ガイドボタン");
                // The guide URL is chosen by the session language, and the page opens in a framed
                // web view on top of this screen.
                final String url = Url.getTransferGuideUrl(rootStage.gameData.sessionData.lang);
                new FramedWebViewScene(rootStage, url).showScene(TransferScene.this);
            }
        };
        guideBtn.setScale(guideBtn.getScaleX() * 1.2f);
        window.addActor(guideBtn);
        // The guide button sits at x -140 and the issue button at x +140, mirrored on either side
        // of the same anchor at height 70.
        PositionUtil.setAnchor(guideBtn, 4, -140, 70);

        final TextObject guideText = makeTextObject(512, 64);
        final String guideTextStr = LocalizeHolder.INSTANCE.getText("model_change_04");
        // Divided by the 1.2 button scale so that the label renders at size 20 on screen.
        guideText.setText(guideTextStr, 20 / guideBtn.getScaleX(), 0, Color.WHITE, -1);
        guideBtn.imageGroup.addActor(guideText);
        PositionUtil.setCenter(guideText, 0, 0);

        deployButton();
    }

    private void deployButton() {
        // コード発行ボタン
        deployIssueCodeButton();
    }

    private void deployIssueCodeButton() {
        btn = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                Logger.debug("click コード発行ボタン");
                issueToken();
            }
        };
        btn.setScale(btn.getScaleX() * 1.2f);
        window.addActor(btn);
        PositionUtil.setAnchor(btn, 4, 140, 70);

        final TextObject btnText = makeTextObject(256, 64);
        // The label text is chosen once, when the button is built, from the current token status.
        btnText.setText(getButtonText(), 20 / btn.getScaleX(), 0, Color.WHITE, -1);
        btn.imageGroup.addActor(btnText);


        PositionUtil.setCenter(btnText, 0, 0);
    }

    @Override
    protected void initContent(Group content) {

        // 説明文1
        final TextObject text1 = makeTextObject(1024, 128);
        final String text1Str = LocalizeHolder.INSTANCE.getText("model_change_01");
        text1.setText(text1Str, 20, 5, ColorConstants.TEXT_BASIC, 550);
        content.addActor(text1);
        PositionUtil.setAnchor(text1, 10, 135, -105);

        // 説明文2
        final TextObject text2 = makeTextObject(1024, 128);
        final String text2Str = LocalizeHolder.INSTANCE.getText("model_change_02");
        text2.setText(text2Str, 20, 5, Color.RED, 550);
        content.addActor(text2);
        // The vertical offsets here are fixed: the second text sits at -155 and the third at -195.
        // They do not follow the measured height of the first text.
        PositionUtil.setAnchor(text2, 10, 135, -105 - 50); // text1の下に配置

        // 説明文3
        final TextObject text3 = makeTextObject(1024, 256);
        final String text3Str = LocalizeHolder.INSTANCE.getText("model_change_03");
        text3.setText(text3Str, 20, 5, ColorConstants.TEXT_BASIC, 550);
        content.addActor(text3);
        PositionUtil.setAnchor(text3, 10, 135, -105 - 90);
    }

    /**
     * トークンを発行する
     */
    private void issueToken() {
        // The callback is built first. The overlay is then shown just before the request is sent,
        // and both branches hide it before doing anything else.
        TransferManager.TransferCallback<TokenRes> callback = new TransferManager.TransferCallback<TokenRes>() {
            @Override
            public void onSuccess(final TokenRes response) {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        // The code comes from the core game data and the token from the server
                        // response. Together they are what the confirmation scene displays.
                        CodeConfirmationScene scene = new CodeConfirmationScene(rootStage, menu, rootStage.gameData.coreData.code, response.token) {
                            @Override
                            public void closeScene() {
                                super.closeScene();
                                TransferScene.this.closeScene();
                            }
                        };
                        scene.useAnimation = TransferScene.this.useAnimation;
                        scene.showScene(TransferScene.this);
                    }
                });

            }

            @Override
            public void onFailure(int statusCode, byte[] body) {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        // ポップアップのキューが2つ以上ある場合はエラーダイアログを重ねずに閉じる
                        if (rootStage.popupLayer.getQueueSize() >= 2) {
                            closeScene();
                            menu.closeScene();
                            return;
                        }

                        NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
                        dialog.useAnimation = useAnimation;
                        dialog.showScene(TransferScene.this);
                    }
                });

            }
        };

        rootStage.loadingLayer.showAndInitWaitMode();
        TransferManager.issueToken(rootStage, callback);
    }

    /**
     * ボタンに表示するテキストを取得
     *
     * @return ボタンのテキスト
     */
    private String getButtonText() {
        // Status 1 selects `model_change_21`. Status 2 and every other value fall back to
        // `model_change_05`.
        switch (rootStage.gameData.sessionData.tokenStatus) {
            case 1:
                return LocalizeHolder.INSTANCE.getText("model_change_21");
            case 2:
                return LocalizeHolder.INSTANCE.getText("model_change_05");
            default:
                return LocalizeHolder.INSTANCE.getText("model_change_05");
        }
    }
}
