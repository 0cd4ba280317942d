package com.quatera.school.scene.farm.farmlayer.deco;

import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonWindow;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

/**
 * Base of the farm's deco windows (function, land expansion): lines of text, a button at the
 * bottom that closes the window before its action, and the close button.
 */
abstract class DecoWindow extends CommonWindow {

    DecoWindow(RootStage rootStage) {
        super(rootStage);
    }

    /**
     * The button at the bottom; the caller puts its label into button.imageGroup.
     */
    CommonSmallButton addBottomButton(final Runnable action) {
        final CommonSmallButton button = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
                action.run();
            }
        };
        button.setScale(0.8f);
        window.addActor(button);
        PositionUtil.setAnchor(button, Align.bottom, 0, 50);
        return button;
    }

    /**
     * The close button at the top right; added last so that it lies over the content.
     */
    void addCloseButton() {
        final CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        closeButton.setScale(0.45f);
        window.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
    }

    void addText(String text, float size, int align, float offsetY) {
        final TextObject textObject = new TextObject(rootStage, 512, 64);
        autoDisposables.add(textObject);
        textObject.setFont(1);
        textObject.setText(text, size, Align.center, ColorConstants.TEXT_BASIC, -1);
        window.addActor(textObject);
        PositionUtil.setAnchor(textObject, align, 0, offsetY);
    }
}
