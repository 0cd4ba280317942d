/*
 * Shows a confirmation dialog for levelling up with an item. On top of the common character-house
 * dialog it adds a close button, the item icon, a held/cost count, and a confirm button. Pressing
 * the confirm button hands this dialog to the ClickCallback, which decides what happens next.
 * Closing goes through CloseButtonAdapter. When no item image is given, the dialog shows only the
 * title, the content and the close button.
 */
package com.quatera.school.scene.characterhouse.layout.powerup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.LabelObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.WarehouseManager;
import com.quatera.school.scene.characterhouse.layout.CharacterHouseCommonDialog;

public class PowerUpConfirmDialog extends CharacterHouseCommonDialog {
    private final int itemCost;
    private final AtlasImage itemImage;
    private final int itemId;
    /**
     * Invoked by the confirm button and given this dialog instance as its argument.
     */
    private final ClickCallback callback;

    public interface ClickCallback {
        void onLevelup(PowerUpConfirmDialog dialog);
    }

    public PowerUpConfirmDialog(RootStage rootStage, String title, String content, boolean isMini, int itemId, AtlasImage itemImage, int itemCost, ClickCallback callback) {
        super(rootStage, title, content, isMini);
        this.itemCost = itemCost;
        this.itemImage = itemImage;
        this.itemId = itemId;
        this.callback = callback;
    }

    @Override
    protected void init(Group root) {
        super.init(root);
        // The close button is added before the early return, so a dialog without an item still has
        // one.
        new CloseButtonAdapter(this, isMiniWindow).addCloseButton(rootStage, root, window);

        // Without an item image, neither the count label nor the confirm button is built.
        if (itemImage == null) {
            return;
        }

        itemImage.setScale(0.5f);
        window.addActor(itemImage);
        PositionUtil.setCenter(itemImage, 0, 10);

        LabelObject label = new LabelObject(LabelObject.FontType.ALPHABET, 22, ColorConstants.CharaHouse.POWER_UP,
                null, rootStage.getEnvironment().getLang());
        // The count is read from the warehouse once, when init runs. For example, 3 held with a
        // cost of 5 gives "3/5". This class does not update it while the dialog is open.
        String itemCountStr = WarehouseManager.getWarehouse(rootStage.gameData, itemId) + "/" + itemCost;
        label.setText(itemCountStr);
        window.addActor(label);
        label.setAlignment(Align.center);
        PositionUtil.setCenter(label, 0, -40);

        buttonLayout();
    }

    private void buttonLayout() {
        CommonSmallButton button = new CommonSmallButton(rootStage) {
            @Override
            public void init() {
                super.init();

                // The button's caption is built inside the button's own init override, so it is
                // added to the button's imageGroup when the button initialises.
                LabelObject value = new LabelObject(LabelObject.FontType.DEFAULT, 36, rootStage.getEnvironment().getLang());
                value.setColor(Color.WHITE);
                value.setText(LocalizeHolder.INSTANCE.getText("house_text66"));
                imageGroup.addActor(value);
                PositionUtil.setCenter(value, -30, 0);
            }

            @Override
            public void onClick() {
                // PowerUpConfirmDialog.this is required here, because a plain this would refer to
                // the anonymous button.
                callback.onLevelup(PowerUpConfirmDialog.this);
            }
        };
        // At 0.65 scale the button is anchored 50 pixels up from the window's bottom edge.
        button.setScale(0.65f);
        window.addActor(button);
        PositionUtil.setAnchor(button, Align.bottom, 0, 50);
    }

    @Override
    public LabelObject crateTitleObject() {
        return new LabelObject(LabelObject.FontType.DEFAULT, 32, ColorConstants.CharaHouse.TEXT, null, rootStage.getEnvironment().getLang());
    }

    @Override
    protected void titlePosition(LabelObject title) {
        // Both the title and the content add getOffsetY from the parent dialog, so they move
        // together when that offset changes.
        PositionUtil.setAnchor(title, 2, -220, -60 + getOffsetY());
    }

    @Override
    protected LabelObject crateContentObject() {
        return new LabelObject(LabelObject.FontType.DEFAULT, 27, ColorConstants.CharaHouse.POWER_UP,
                null, rootStage.getEnvironment().getLang());
    }

    @Override
    protected void contentPosition(LabelObject content) {
        // The content is placed 100 pixels down, plus the same shared offset used for the title.
        PositionUtil.setAnchor(content, 3, 0, -100 + getOffsetY());
    }
}
