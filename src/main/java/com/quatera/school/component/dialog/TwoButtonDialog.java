/*
 * Abstract message dialog that adds a pair of 0.8-scaled CommonSmallButtons once the base window
 * is built. The left button calls ok() and the right button calls no(). Each button carries an
 * EdgingTextObject label whose localization key comes from an overridable getter. By default both
 * ok() and no() simply close the scene. Subclasses change the behaviour by overriding ok, no or
 * the two key getters.
 */
package com.quatera.school.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.EdgingTextObject;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public abstract class TwoButtonDialog extends CommonMessageDialog {

    public TwoButtonDialog(final RootStage rootStage, String title, String message) {
        super(rootStage, title, message);
    }

    @Override
    protected void init(final Group window) {
        super.init(window);
        // Runs after super.init(window) so that the buttons are added on top of the finished base
        // window.
        deplayOkButton(window);
        deplayNoButton(window);
    }

    private void deplayOkButton(Group window) {
        final CommonSmallButton okButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                // The log text names ReviewDialog for every subclass.
                Logger.debug("click ReviewDialog ok button");
                TwoButtonDialog.this.ok();
            }
        };
        okButton.setScale(0.8f);
        window.addActor(okButton);
        // Anchor 4 with x -100 places this button; the no button uses +100 at the same y of 50,
        // mirroring it.
        PositionUtil.setAnchor(okButton, 4, -100, 50);

        final EdgingTextObject okText = new EdgingTextObject(rootStage, 128, 64);
        okText.setEdgeColor(Color.WHITE);
        // getOkButtonText() returns a localization key, which is resolved to display text here.
        okText.setText(LocalizeHolder.INSTANCE.getText(getOkButtonText()), 26, 0, Color.BLACK, -1);
        // The label is a child of the button's imageGroup and is centred within it.
        okButton.imageGroup.addActor(okText);
        PositionUtil.setCenter(okText, 0, 0);
    }

    private void deplayNoButton(Group window) {
        final CommonSmallButton noButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                TwoButtonDialog.this.no();
            }
        };
        noButton.setScale(0.8f);
        window.addActor(noButton);
        PositionUtil.setAnchor(noButton, 4, 100, 50);

        final EdgingTextObject noText = new EdgingTextObject(rootStage, 128, 64);
        noText.setEdgeColor(Color.WHITE);
        noText.setText(LocalizeHolder.INSTANCE.getText(getNoButtonText()), 26, 0, Color.BLACK, -1);
        noButton.imageGroup.addActor(noText);
        PositionUtil.setCenter(noText, 0, 0);
    }

    /**
     * The default is to close. Overrides that replace this must close the dialog themselves if
     * that is wanted.
     */
    protected void ok() {
        closeScene();
    }

    protected void no() {
        closeScene();
    }

    @Override
    protected boolean onBack() {
        return true;
    }

    /**
     * Localization keys, not display text. Override these to relabel the buttons.
     */
    protected String getNoButtonText() {
        return "button_no";
    }

    protected String getOkButtonText() {
        return "button_yes";
    }
}
