/*
 * Dialog shown after a purchase: a localized message that includes the item's name, a close
 * button, and the item's icon drawn twice. A half-transparent copy is added first, 2 px right of
 * and 2 px below the opaque copy, so it sits under the icon as a shadow.
 */
package com.quatera.school.scene.expansionshop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonWindow;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public class ExpansionItemShopSuccessDialog extends CommonWindow {

    protected TextObject title;
    private final Item item;

    public ExpansionItemShopSuccessDialog(RootStage rootStage, Item item) {
        super(rootStage, true);
        this.item = item;
    }

    @Override
    protected void init(Group root) {
        super.init(root);
        //上部　メッセージ
        final String addedSlashItemName = item.getName(rootStage.gameData.sessionData.lang);
        String text = LocalizeHolder.INSTANCE.getText("sh_text10", addedSlashItemName);
        title = new TextObject(rootStage, 512, 32);
        title.setFont(1);
        title.setText(text, 27.0f, 0, Color.BLACK, -1);
        root.addActor(title);
        autoDisposables.add(title);
        PositionUtil.setAnchor(title, 1, 0, 100);

        //右上バツボタン
        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                ExpansionItemShopSuccessDialog.this.closeScene();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        root.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, 1, 280f, 150f);

        final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM);
        // This local shadows the item field, so the region is looked up by the field's id through
        // this.item.
        final TextureAtlas.AtlasRegion item = atlas.findRegion("item" + this.item.id);

        //アイテムのかげ
        AtlasImage shadow = new AtlasImage(item);
        root.addActor(shadow);
        // Both copies are set to scale 1, so their 2 px offset stays the same on screen.
        shadow.setScale(1.0f);
        PositionUtil.setAnchor(shadow, 1, 2, -32);
        shadow.setColor(1f, 1f, 1f, 0.5f);

        //アイテム
        AtlasImage atlasItem = new AtlasImage(item);
        root.addActor(atlasItem);
        atlasItem.setScale(1.0f);
        PositionUtil.setAnchor(atlasItem, 1, 0, -30);
    }
}
