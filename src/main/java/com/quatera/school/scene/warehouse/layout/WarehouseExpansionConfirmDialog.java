/*
 * Asks the player to confirm expanding one warehouse type. Every text is a localized string
 * formatted with the type's name. init shows the title through the overridable showTitle, then a
 * message, a confirm button and a close button. Confirming queues a WarehouseScene for the same
 * farm scene and type, then calls closeUntilFarmScene to walk up from the button, closing each
 * SceneObject without animation until it reaches the FarmScene or the root. The close button
 * closes only this dialog.
 */
package com.quatera.school.scene.warehouse.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonWindow;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.WarehouseManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.warehouse.WarehouseScene;

public class WarehouseExpansionConfirmDialog extends CommonWindow {
    private final WarehouseManager.WarehouseType type;
    private final RootStage rootStage;
    /**
     * Passed on to the WarehouseScene that the confirm button opens.
     */
    private final FarmScene farmScene;

    public WarehouseExpansionConfirmDialog(RootStage rootStage, FarmScene farmScene, WarehouseManager.WarehouseType type) {
        super(rootStage, true);
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.type = type;
    }

    @Override
    protected void init(Group smallGroup) {
        super.init(smallGroup);
        showTitle();
        {
            TextObject textObject = new TextObject(rootStage, 512, 64);
            autoDisposables.add(textObject);
            textObject.setFont(1);
            textObject.setText(LocalizeHolder.INSTANCE.getText("si_text7", type.getName()), 20, Align.center, ColorConstants.TEXT_BASIC, -1);
            window.addActor(textObject);
            PositionUtil.setCenter(textObject, 0, 0);
        }

        {
            CommonButton button = new CommonButton(rootStage) {
                @Override
                public void onClick() {
                    // The new scene is queued before the close walk starts; the walk begins at the
                    // button itself, not at the dialog.
                    new WarehouseScene(rootStage, WarehouseExpansionConfirmDialog.this.farmScene,
                            WarehouseExpansionConfirmDialog.this.type).showQueue();
                    closeUntilFarmScene(this);
                }
            };
            button.setScale(0.65f);
            window.addActor(button);
            PositionUtil.setAnchor(button, Align.bottom, 0, 75);

            TextObject textObject = new TextObject(rootStage, 256, 32);
            autoDisposables.add(textObject);
            textObject.setFont(1);
            textObject.setText(LocalizeHolder.INSTANCE.getText("si_text8", type.getName()), 35, Align.center, Color.WHITE, -1);
            button.imageGroup.addActor(textObject);
            PositionUtil.setCenter(textObject, 0, 0);
        }

        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                WarehouseExpansionConfirmDialog.this.closeScene();
            }
        };
        // Shrinks the close button by 0.8 from whatever scale it already has, rather than setting
        // a fixed value.
        closeButton.setScale(closeButton.getScaleX() * 0.8f);
        window.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
    }

    /**
     * Recurses up the parent chain. It stops at the first FarmScene, which stays open, or at null
     * past the root. SceneObjects along the way are closed with animation turned off, and any
     * other actor is passed over.
     */
    private static void closeUntilFarmScene(Actor actor) {
        if (actor instanceof FarmScene || actor == null) {
            return;
        }
        if (actor instanceof SceneObject) {
            // The parent is read before closeScene so the walk continues from where the actor was,
            // even if closing removes it from its parent.
            Group parent = actor.getParent();
            SceneObject obj = (SceneObject) actor;
            obj.useAnimation = false;
            obj.closeScene();
            closeUntilFarmScene(parent);
        } else {
            Group parent = actor.getParent();
            closeUntilFarmScene(parent);
        }
    }


    /**
     * Protected so that subclasses can replace the title; init calls it before adding the other
     * parts.
     */
    protected void showTitle() {
        TextObject titleText = new TextObject(rootStage, 512, 64);
        autoDisposables.add(titleText);
        titleText.setFont(1);
        titleText.setText(LocalizeHolder.INSTANCE.getText("si_text6", type.getName()), 29, Align.center, ColorConstants.TEXT_BASIC, -1);
        window.addActor(titleText);
        PositionUtil.setCenter(titleText, 0, 100);

    }
}
