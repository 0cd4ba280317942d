/*
 * A small dialog that asks whether to cancel a travel. It has a close button that simply dismisses
 * it, two lines of explanation text, and a cancel button. The cancel button updates the model with
 * -1, notifies the destination and then closes the dialog. Each text object is registered in
 * `autoDisposables`, so it is released along with the dialog.
 */
package com.quatera.school.scene.travel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonWindow;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.travel.layout.TravelDestination;
import com.quatera.school.scene.travel.model.TravelWindowModel;

public class TravelCancelDialog extends CommonWindow {

    private TravelDestination destination;
    private TravelWindowModel model;

    public TravelCancelDialog(RootStage rootStage, TravelDestination destination, TravelWindowModel model) {
        super(rootStage, true);
        this.destination = destination;
        this.model = model;
    }

    @Override
    protected void init(Group group) {
        super.init(group);

        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                TravelCancelDialog.this.closeScene();
            }
        };
        closeButton.setScale(0.375f);
        window.addActor(closeButton);
        // The close button's offsets are computed from the window size, so it stays 15 units in
        // from both edges if the window dimensions change.
        PositionUtil.setAnchor(closeButton, 1, window.getWidth() / 2 - 15, window.getHeight() / 2 - 15);

        // 見出し、説明文
        {

            final TextObject caution = new TextObject(rootStage, 512, 64);
            caution.setFont(1);
            caution.setText(LocalizeHolder.INSTANCE.getText("ep_text22"), 32, 0, ColorConstants.TEXT_BASIC, -1);
            window.addActor(caution);
            PositionUtil.setCenter(caution, 0, 80);
            // Registered here so that the texture-backed text is disposed together with the dialog
            // rather than leaked.
            autoDisposables.add(caution);

            final TextObject caution2 = new TextObject(rootStage, 512, 128);
            caution2.setFont(1);
            caution2.setText(LocalizeHolder.INSTANCE.getText("ep_text23"), 20, 0, ColorConstants.TEXT_BASIC, -1);
            window.addActor(caution2);
            PositionUtil.setCenter(caution2, 0, 25);
            autoDisposables.add(caution2);
        }

        // キャンセルボタン
        {
            final CommonButton cancelBtn = new CommonButton(rootStage) {
                @Override
                public void onClick() {
                    Logger.debug("Canceled");
                    // The model is updated before the destination is told about the cancel, and
                    // the dialog closes last.
                    model.update(-1);
                    destination.onCancel();
                    TravelCancelDialog.this.closeScene();
                }
            };
            window.addActor(cancelBtn);
            PositionUtil.setAnchor(cancelBtn, 1, 0, -100);
            final TextObject cancelText = new TextObject(rootStage, 512, 64);
            String kensetubutu = LocalizeHolder.INSTANCE.getText("ep_text24");
            cancelText.setFont(1);
            // Drawn at size 34 in white to stand out on the button, compared with 32 for the
            // heading and 20 for the explanation.
            cancelText.setText(kensetubutu, 34, 0, Color.WHITE, -1);
            cancelBtn.imageGroup.addActor(cancelText);
            PositionUtil.setCenter(cancelText, 0, 0);
            autoDisposables.add(cancelText);
        }
    }
}
