/*
 * Builds a popup for a duplicated gacha result: an enlarged background panel with a wrapped
 * message, a row showing the duplication reward item's image, and an OK button. Every part goes
 * into one inner group, which is scaled and anchored inside a component as wide as the stage.
 * Pressing OK calls onClickedOkButton, which each subclass implements.
 */
package com.quatera.school.scene.gacha.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.LabelObject;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.gacha.model.ItemModel;
import java.util.Locale;

public abstract class DuplicatedResultDialog extends AbstractComponent {
    private final RootStage rootStage;
    private final ItemModel item;
    private HorizontalGroup changedItems;

    public DuplicatedResultDialog(final RootStage rootStage, final ItemModel item) {
        this.rootStage = rootStage;
        this.item = item;
    }

    @Override
    public void init() {
        // Width comes from the stage; height stays at its current value.
        setSize(rootStage.getWidth(), getHeight());
        setOrigin(Align.center);

        final Group group = new Group();
        final TextureAtlas atlas = rootStage.assetManager.get("image/common_pop_1.txt", TextureAtlas.class);
        final AtlasImage bg = new AtlasImage(atlas.findRegion("common_pop"));
        bg.setScale(1.3f);
        group.addActor(bg);
        // The group uses the scaled background size, so the 0.7 message width and all anchors are
        // measured against the drawn panel.
        group.setSize(bg.getWidth() * bg.getScaleX(), bg.getHeight() * bg.getScaleY());
        group.setOrigin(Align.center);
        PositionUtil.setAnchor(bg, 1, 0, 0);

        // メッセージテキスト
        final Color color = new Color(0x88672fff);
        final LabelObject messageObj = new LabelObject(LabelObject.FontType.DEFAULT, 33, color, null, rootStage.getEnvironment().getLang());
        messageObj.setText(LocalizeHolder.INSTANCE.getText("roulette_text19"));
        // The message is limited to 70% of the panel width; its height is read from the preferred
        // height before wrapping is turned on.
        messageObj.setSize(group.getWidth() * 0.7f, messageObj.getPrefHeight());
        messageObj.setWrap(true);
        messageObj.setAlignment(Align.center);
        group.addActor(messageObj);
        PositionUtil.setAnchor(messageObj, 2, 0, -140);


        // 変化アイテムリスト
        changedItems = new HorizontalGroup();
        // Gap of 45 between entries of the reward row.
        changedItems.space(45);
        group.addActor(changedItems);

        final Group itemGroup = new Group();
        // Fixed 150 by 200 slot that the reward image is anchored in.
        itemGroup.setSize(150, 200);
        final TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
        // The region name is item followed by the reward item id, so id 12 gives item12;
        // Locale.ROOT keeps the digits ASCII whatever the device locale.
        final String itemSpriteRegion = String.format(Locale.ROOT, "item%d", item.getItemIdOfDuplicationReward());
        final AtlasImage itemImage = new AtlasImage(itemAtlas.findRegion(itemSpriteRegion));
        itemGroup.addActor(itemImage);
        PositionUtil.setAnchor(itemImage, 2, 0, 0);
        changedItems.addActor(itemGroup);
        // pack sizes the row to its children, so the anchor below uses its real size.
        changedItems.pack();
        PositionUtil.setAnchor(changedItems, 1, 0, 0);

        // 「OK」ボタンを作成して配置
        final CommonSmallButton button = new CommonSmallButton(rootStage, 3) {
            @Override
            public void init() {
                super.init();
                final LabelObject labelObject = new LabelObject(LabelObject.FontType.DEFAULT, 33, rootStage.getEnvironment().getLang());
                labelObject.setColor(Color.WHITE);
                labelObject.setText(LocalizeHolder.INSTANCE.getText("button_ok", ""));
                labelObject.setAlignment(Align.center);
                // The label takes the button width, which is known once super.init has run, so the
                // centred text spans the whole button.
                labelObject.setSize(getWidth(), labelObject.getPrefHeight());
                imageGroup.addActor(labelObject);
                PositionUtil.setCenter(labelObject, 0, 0);
            }

            @Override
            public void onClick() {
                DuplicatedResultDialog.this.onClickedOkButton();
            }
        };
        group.addActor(button);
        PositionUtil.setAnchor(button, 4, 0, 90);

        // The whole panel is scaled around the centre origin set after sizing, to 0.91 of the
        // wide-screen factor.
        group.setScale(RootStage.WIDE_SCALE * 0.91f);
        addActor(group);
        PositionUtil.setAnchor(group, 1, 0, 0);
    }

    protected abstract void onClickedOkButton();
}
