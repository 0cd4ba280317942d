/*
 * Lays a close button over a dialog window. addCloseButton sizes a touch layer to the window's
 * scaled bounds, centres it in the root group, and pins a shrunken CloseButton to the layer's
 * top-right corner. A click goes through clickCloseButton to the dialog's closeScene.
 */
package com.quatera.school.scene.characterhouse.layout.powerup;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.dialog.CommonWindow;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public class CloseButtonAdapter {
    private final Group closeButtonLayer = new Group();
    private final CommonWindow dialog;
    private final boolean isMini;
    protected CloseButton closeButton;

    public CloseButtonAdapter(CommonWindow dialog, boolean isMini) {
        this.dialog = dialog;
        this.isMini = isMini;
    }

    public void addCloseButton(RootStage rootStage, Group rootGroup, Group window) {
        // Width and height are multiplied by scale so the layer matches the window as drawn. For
        // example, a 600-wide window at scale 0.8 gives a 480-wide layer.
        closeButtonLayer.setSize(window.getWidth() * window.getScaleX(), window.getHeight() * window.getScaleY());
        rootGroup.addActor(closeButtonLayer);
        PositionUtil.setCenter(closeButtonLayer, 10f, 10f);
        // childrenOnly keeps the layer itself from taking hits, so touches that miss the button
        // reach the actors beneath it.
        closeButtonLayer.setTouchable(Touchable.childrenOnly);
        closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                clickCloseButton();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 0.7f);
        closeButtonLayer.addActor(closeButton);
        // Mini windows use a smaller inset from the top-right corner: (-10, -25) instead of (-20,
        // -40).
        PositionUtil.setAnchor(closeButton, Align.topRight, isMini ? -10 : -20, isMini ? -25 : -40);
    }

    public void clickCloseButton() {
        dialog.closeScene();
    }
}
