/*
 * A confirmation window that shows the player's transfer code next to a newly issued token and
 * lets the player cancel that token. The constructor stores the menu, code and token. `init` adds
 * a cancel button after the base window setup, and `initContent` lays out three explanation texts
 * and two label/value rows. Cancelling shows the wait overlay and calls
 * `TransferManager.cancelToken`. After the overlay hides, success closes this scene; failure shows
 * a network error dialog, or closes this scene and the menu when two or more popups are already
 * queued.
 */
package com.quatera.school.scene.transfer.issue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.api.user.model.ModelChangeRes;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.NetworkErrorDialog;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.menu.MenuScene;
import com.quatera.school.scene.transfer.TransferManager;
import com.quatera.school.scene.transfer.TransferWindowBase;

/**
 * 引き継ぎコードを確認する画面
 */
public class CodeConfirmationScene extends TransferWindowBase {

    private final MenuScene menu;
    private final String code;
    private final String token;

    /**
     * `title()` is static because it is evaluated as an argument to the super constructor, before
     * any instance field of this class has been assigned.
     */
    public CodeConfirmationScene(final RootStage rootStage, final MenuScene menu, String code, String token) {
        super(rootStage, title());
        this.menu = menu;
        this.code = code;
        this.token = token;
    }

    @Override
    protected void init(Group window) {
        super.init(window);
        // Runs after the base `init`, and the button is added to `window` last, so in scene2d it
        // is drawn above the actors the base setup added before it.
        deployCancelButton();
    }

    private void deployCancelButton() {
        final CommonButton cancelBtn = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                Logger.debug("click キャンセルボタン");
                cancelToken();
            }
        };
        // The button is enlarged by 1.2, which also scales its label, because the label lives
        // inside `imageGroup`.
        cancelBtn.setScale(cancelBtn.getScaleX() * 1.2f);
        window.addActor(cancelBtn);
        PositionUtil.setAnchor(cancelBtn, 4, 0, 70);

        final TextObject cancelText = makeTextObject(256, 128);
        final String cancelTextStr = LocalizeHolder.INSTANCE.getText("model_change_20");
        // The font size is divided by the button scale so that the label ends up at size 20 on
        // screen, for example 20 / 1.2 ≈ 16.67, which renders as 20 after the 1.2 scale.
        cancelText.setText(cancelTextStr, 20 / cancelBtn.getScaleX(), 0, Color.WHITE, -1);
        cancelBtn.imageGroup.addActor(cancelText);
        PositionUtil.setCenter(cancelText, 0, 0);
    }

    private void cancelToken() {
        // The wait overlay goes up before the request, and each callback hides it first, so the
        // next scene or dialog opens only once the overlay is gone.
        rootStage.loadingLayer.showAndInitWaitMode();
        TransferManager.cancelToken(rootStage, new TransferManager.TransferCallback<ModelChangeRes>() {
            @Override
            public void onSuccess(ModelChangeRes res) {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        closeScene();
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
                            // Closes the menu that opened this flow as well as this window,
                            // instead of stacking another dialog on an already busy popup queue.
                            closeScene();
                            menu.closeScene();
                            return;
                        }

                        NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
                        // The error dialog copies this window's animation setting and is shown on
                        // top of this scene, so this window stays open behind it.
                        dialog.useAnimation = useAnimation;
                        dialog.showScene(CodeConfirmationScene.this);
                    }
                });
            }
        });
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
    protected void initContent(Group content) {
        // 説明文1
        final TextObject text1 = makeTextObject(1024, 128);
        final String text1Str = LocalizeHolder.INSTANCE.getText("model_change_06");
        // Element 1 of the array returned by `setText` is used as the laid-out height of the first
        // text. If it wraps to 60, the second text is anchored at -105 - 60 - 5 = -170.
        float maxHeight = text1.setText(text1Str, 20, 5, ColorConstants.TEXT_BASIC, 550)[1];
        content.addActor(text1);
        PositionUtil.setAnchor(text1, 10, 135, -105);

        // 説明文2
        final TextObject text2 = makeTextObject(1024, 128);
        final String text2Str = LocalizeHolder.INSTANCE.getText("model_change_07");
        text2.setText(text2Str, 20, 5, Color.RED, 550);
        content.addActor(text2);
        PositionUtil.setAnchor(text2, 10, 135, -105 - maxHeight - 5); // text1の下に配置

        // 説明文3
        final TextObject text3 = makeTextObject(1024, 128);
        final String text3Str = LocalizeHolder.INSTANCE.getText("model_change_08");
        text3.setText(text3Str, 20, 5, ColorConstants.TEXT_BASIC, 550);
        content.addActor(text3);
        // Unlike the second text, the third is placed at a fixed offset that does not depend on
        // the height of the texts above it.
        PositionUtil.setAnchor(text3, 10, 135, -185);

        // コード表記
        final TextObject codeText = makeTextObject(256, 64);
        codeText.setText(LocalizeHolder.INSTANCE.getText("model_change_09"), 32, 5, ColorConstants.TEXT_BASIC, -1);
        content.addActor(codeText);
        PositionUtil.setAnchor(codeText, 10, 135, -275);
        // 引き継ぎコード表示
        final TextObject codeObj = makeTextObject(256, 64);
        // The same template, `model_change_11`, is filled with the code here and with the token
        // further down, so both values are formatted the same way.
        codeObj.setText(LocalizeHolder.INSTANCE.getText("model_change_11", code), 32, 5, ColorConstants.TEXT_BASIC, -1);
        content.addActor(codeObj);
        // The value column sits at 135 + 200 + 80 = 415, which is 280 to the right of the label
        // column at 135.
        PositionUtil.setAnchor(codeObj, 10, 135 + 200 + 80, -275);

        // トークン表記
        final TextObject tokenText = makeTextObject(256, 64);
        tokenText.setText(LocalizeHolder.INSTANCE.getText("model_change_10"), 32, 5, ColorConstants.TEXT_BASIC, -1);
        content.addActor(tokenText);
        PositionUtil.setAnchor(tokenText, 10, 135, -335);
        // トークン表示
        final TextObject tokenObj = makeTextObject(256, 64);
        tokenObj.setText(LocalizeHolder.INSTANCE.getText("model_change_11", token), 32, 5, ColorConstants.TEXT_BASIC, -1);
        content.addActor(tokenObj);
        PositionUtil.setAnchor(tokenObj, 10, 135 + 200 + 80, -335);
    }
}
