/*
 * Confirmation window for buying one item with shell: init fills the CommonWindow group with a
 * prompt naming the item, a close button, the item image over a faint shadow copy and an enlarged
 * buy button carrying the shell price and a label. The close button closes the scene, while the
 * buy button only calls the subclass's onSuccess, which decides what the purchase does. The price
 * is read once when init runs and is not refreshed while the dialog stays open.
 */
package com.quatera.school.scene.expansionshop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonWindow;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public abstract class ExpansionItemShopConfirmDialog extends CommonWindow {
    private final Item item;
    public ExpansionItemShopConfirmDialog(RootStage stage, Item item) {
        super(stage, true);
        this.item = item;
    }

    @Override
    protected void init(Group window) {
        super.init(window);

        String txt = item.getName(rootStage.gameData.sessionData.lang);
        // The localized sh_text9 template is filled with the item name in the session language.
        txt = LocalizeHolder.INSTANCE.getText("sh_text9", txt);
        TextObject label = new TextObject(rootStage, 512, 32);
        label.setFont(1);
        label.setText(txt, 27f, 0, Color.BLACK, -1);
        window.addActor(label);
        autoDisposables.add(label);
        PositionUtil.setAnchor(label, Align.center, 0, 100);

        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        // Multiplied onto the current scale, so any default scale set by CloseButton is kept and
        // then shrunk.
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        window.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.center, 280, 150);

        // One region is used twice: a half-transparent copy 2 units right is added first so it
        // sits underneath, and a full copy at the centre goes on top.
        TextureAtlas.AtlasRegion atlasRegion = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class).findRegion("item" + item.id);
        AtlasImage area = new AtlasImage(atlasRegion);
        window.addActor(area);
        area.setScale(0.75f);
        PositionUtil.setAnchor(area, Align.center, 2, 0);
        area.setColor(1, 1, 1, 0.5f);

        AtlasImage area2 = new AtlasImage(atlasRegion);
        window.addActor(area2);
        area2.setScale(0.75f);
        PositionUtil.setAnchor(area2, Align.center, 0, 0);

        CommonButton button = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                // Only forwards to onSuccess; closing the dialog and performing the purchase are
                // left to the subclass.
                onSuccess();
            }
        };
        // Stretched unevenly relative to its current scale, 1.5 wide and 1.75 tall.
        button.setScale(button.getScaleX() * 1.5f, button.getScaleY() * 1.75f);
        window.addActor(button);
        PositionUtil.setAnchor(button, Align.center, 0, -120);

        atlasRegion = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_money1");
        // Shadow pair again: the black half-alpha icon at (-48, 18) lies 2 units right and 2 down
        // from the real icon at (-50, 20).
        AtlasImage money_shadow = new AtlasImage(atlasRegion);
        money_shadow.setColor(0, 0, 0, 0.5f);
        money_shadow.setScale(0.5f);
        button.imageGroup.addActor(money_shadow);
        PositionUtil.setCenter(money_shadow, -48, 18);

        AtlasImage money = new AtlasImage(atlasRegion);
        money.setScale(0.5f);
        button.imageGroup.addActor(money);
        PositionUtil.setCenter(money, -50, 20);

        BitmapTextObject priceBitmapTextObject = new BitmapTextObject(rootStage, 128, 32);
        // The price comes from the current purchase count at the moment init runs.
        priceBitmapTextObject.setText(Integer.toString(ExpansionItemShopLogic.getExpansionItemPrice(rootStage.gameData)), 26, 4, Color.BLACK, -1);
        button.imageGroup.addActor(priceBitmapTextObject);
        // The vertical factor 0.75 / 0.7 is about 1.07, against 1.25 horizontally.
        priceBitmapTextObject.setScale(1.25f, 0.75f / 0.7f);
        PositionUtil.setCenter(priceBitmapTextObject, 60, 20);

        txt = LocalizeHolder.INSTANCE.getText("sh_text7", "");
        TextObject buttonLabel = new TextObject(rootStage, 256, 32);
        buttonLabel.setFont(1);
        buttonLabel.setText(txt, 27f, 0, Color.BLACK, -1);
        //バーがちっちゃいのでscaleをあわせる
        buttonLabel.setScaleX(buttonLabel.getScaleX() * 1.75f / 1.5f);
        button.imageGroup.addActor(buttonLabel);
        autoDisposables.add(buttonLabel);
        PositionUtil.setAnchor(buttonLabel, Align.center, 0, -20);

    }

    public abstract void onSuccess();
}
