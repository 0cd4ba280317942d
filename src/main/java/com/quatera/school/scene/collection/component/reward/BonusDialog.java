/*
 * Dialog shown for collection reward bonuses. It shows a title, then either an icon with a count
 * for one reward or a localized count message for several. A button opens InfoScene over the farm
 * scene and then closes this dialog, its enclosing scene and the scene above that, all without
 * animation. The corner close button shuts only this dialog. Each text object it creates is
 * registered in autoDisposables so it is disposed with the window.
 */
package com.quatera.school.scene.collection.component.reward;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonWindow;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.scene.collection.CollectionScene;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.info.InfoScene;

class BonusDialog extends CommonWindow {
    private static final float ICON_WIDTH = 90;
    private static final float ITEM_WIDTH = 150;
    private static final float ITEM_HEIGHT = 100;

    private final Array<RewardItemModel> models;
    private final FarmScene farmScene;

    public BonusDialog(RootStage rootStage, Array<RewardItemModel> models, FarmScene farmScene) {
        super(rootStage, true);
        this.models = models;
        this.farmScene = farmScene;
    }

    @Override
    protected void init(Group underLayer) {
        super.init(underLayer);

        {
            // Dividing by the parent's scale keeps the overlay at full size under a scaled parent;
            // this needs the dialog to be attached when init runs.
            fill.setScale(fill.getScaleX() / getParent().getScaleX());
            PositionUtil.setAnchor(fill, Align.center, 0, 0);
        }

        {
            TextObject text = new TextObject(rootStage, 512, 32);
            autoDisposables.add(text);
            text.setFont(1);
            underLayer.addActor(text);
            PositionUtil.setCenter(text, 0, 100);
            text.setText(LocalizeHolder.INSTANCE.getText("co_text4"), 34, 0, ColorConstants.TEXT_BASIC, -1);
        }

        {
            // With zero or one model the single-reward branch runs, and it reads models.get(0),
            // which throws on an empty array.
            if (models.size > 1) {
                TextObject text = getMultiBonusText();
                underLayer.addActor(text);
                PositionUtil.setCenter(text, 0, 0);
            } else {
                Group group = getSingleBonusGroup();
                underLayer.addActor(group);
                PositionUtil.setCenter(group, 0, -15);
            }

        }

        CommonSmallButton goNext = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                // InfoScene is queued and the farm scene shown before the current scene chain is
                // torn down.
                new InfoScene(rootStage, farmScene).showQueue();
                farmScene.setVisible(true);

                // Ancestors are found by walking up from this dialog before any close call:
                // infoScene is the nearest SceneObject above the dialog, and collectionScene is
                // the nearest above that.
                SceneObject infoScene = getParentScene(BonusDialog.this);
                SceneObject collectionScene = getParentScene(infoScene);
                // Animation is turned off on all three scenes so they close at once instead of
                // playing exit animations.
                BonusDialog.this.useAnimation = false;
                BonusDialog.this.closeScene();
                infoScene.useAnimation = false;
                infoScene.closeScene();
                collectionScene.useAnimation = false;
                // Only a CollectionScene gets onMoveMailBox before closing; any other ancestor is
                // simply closed.
                if (collectionScene instanceof CollectionScene) {
                    ((CollectionScene) collectionScene).onMoveMailBox();
                }
                collectionScene.closeScene();
            }
        };

        underLayer.addActor(goNext);
        PositionUtil.setCenter(goNext, 0, -120);
        {
            TextObject text = new TextObject(rootStage, 256, 32);
            autoDisposables.add(text);
            text.setFont(1);
            text.setText(LocalizeHolder.INSTANCE.getText("co_text6", ""), 24, 0, Color.WHITE, -1);

            goNext.imageGroup.addActor(text);
            PositionUtil.setCenter(text, 0, 0);
        }
        // Scaled after the label is added to imageGroup, so the label shrinks with the button.
        goNext.setScale(0.65f);

        final CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        closeButton.setScale(0.375f);

        window.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);

    }

    /**
     * Climbs getParent until a SceneObject is found. If no ancestor is one, parent becomes null
     * and the next getParent call throws NullPointerException.
     */
    private SceneObject getParentScene(SceneObject object) {
        Group parent = object.getParent();
        while (!(parent instanceof SceneObject)) {
            parent = parent.getParent();
        }
        return (SceneObject) parent;
    }

    private Group getSingleBonusGroup() {
        Group group = new Group();
        group.setSize(ITEM_WIDTH, ITEM_HEIGHT);
        // アイコン
        final Actor icon = models.get(0).getIconImage(rootStage);
        // Scales the icon to 90 units wide; for example, a 180-wide icon gets a scale of 0.5.
        icon.setScale(ICON_WIDTH / icon.getWidth());
        group.addActor(icon);
        PositionUtil.setCenter(icon, 0, 30);

        // 報酬の個数
        {
            final BitmapTextObject numText = new BitmapTextObject(rootStage, 128, 64);
            autoDisposables.add(numText);
            numText.setFont(2);
            // Shows reward_number of the only model as the count below the icon.
            numText.setText(Integer.toString(models.get(0).collection.reward_number), 30, 0, ColorConstants.TEXT_BASIC, -1);
            group.addActor(numText);
            PositionUtil.setCenter(numText, 0, -40);
        }

        return group;
    }

    private TextObject getMultiBonusText() {
        TextObject result = new TextObject(rootStage, 512, 64);
        autoDisposables.add(result);
        result.setFont(1);
        // The message key co_text8 is filled with the number of rewards.
        String str = LocalizeHolder.INSTANCE.getText("co_text8", models.size);
        result.setText(str, 34, 0, ColorConstants.TEXT_BASIC, -1);
        return result;
    }

    @Override
    protected boolean onBack() {
        return super.onBack();
    }
}
