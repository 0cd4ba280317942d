/*
 * Shows an item icon with a drop shadow inside a square of 150 × RootStage.WIDE_SCALE, with a
 * count badge in the bottom-right corner. The count lives in itemData. updateCount swaps in a new
 * ItemData and redraws the badge, and getItemCount reads it back, so callers can use this
 * component to hold a chosen quantity. dispose releases only what init placed in disposeItem,
 * which is the badge text.
 */
package com.quatera.school.scene.warehouse.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.warehouse.model.ItemData;

public class WareHouseItem extends AbstractComponent {
    private final RootStage rootStage;
    private ItemData itemData;
    /**
     * Only itemCountText is added here, so dispose frees that alone.
     */
    private final Array<Disposable> disposeItem = new Array<>();
    private BitmapTextObject itemCountText;

    public WareHouseItem(RootStage rootStage, ItemData itemData) {
        this.rootStage = rootStage;
        this.itemData = itemData;
    }

    @Override
    public void init() {
        // The size must be set before getFitScale runs, because that method compares the icon
        // against getWidth.
        setSize(150 * RootStage.WIDE_SCALE, 150 * RootStage.WIDE_SCALE);

        TextureAtlas productAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
        TextureAtlas.AtlasRegion region = productAtlas.findRegion("item" + itemData.item.id);
        AtlasImage image = new AtlasImage(region) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.33f, 5f, -5f);
                super.draw(batch, parentAlpha);
            }
        };
        addActor(image);
        // Shrinks large icons to fit and never enlarges small ones. If WIDE_SCALE is 1, a 200×120
        // icon gets scale 0.75, while a 100×80 icon stays at 1.
        image.setScale(getFitScale(image.getWidth(), image.getHeight()));
        PositionUtil.setAnchor(image, Align.bottom, 0, 0);

        {
            Group itemCountGroup = new Group();
            itemCountGroup.setSize(60, 60);
            addActor(itemCountGroup);
            PositionUtil.setAnchor(itemCountGroup, Align.bottomRight, -10, -5);

            TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            TextureAtlas.AtlasRegion counterRegion = commonAtlas.findRegion("common_button_square");
            AtlasImage counterImage = new AtlasImage(counterRegion);
            // Scales the square button art separately on each axis so it fills the 60×60 badge
            // exactly.
            counterImage.setScale(itemCountGroup.getWidth() / counterImage.getWidth(), itemCountGroup.getHeight() / counterImage.getHeight());
            itemCountGroup.addActor(counterImage);
            PositionUtil.setAnchor(counterImage, Align.center, 0, 0);

            itemCountText = new BitmapTextObject(rootStage, 64, 64);
            itemCountText.setFont(2);
            // itemCountText must exist before this call, because updateCount writes into it.
            updateCount(itemData.number);
            itemCountGroup.addActor(itemCountText);
            PositionUtil.setAnchor(itemCountText, Align.center, 0, 0);
            disposeItem.add(itemCountText);
        }
    }

    public int getItemId() {
        return itemData.item.id;
    }

    public int getItemCount() {
        return itemData.number;
    }

    /**
     * Replaces itemData with a new instance for the same item, so getItemCount returns number
     * afterward. It depends on init having created itemCountText.
     */
    public void updateCount(int number) {
        itemData = new ItemData(itemData.item, number);
        itemCountText.setText(String.valueOf(number), 30, 0, Color.WHITE, -1);
    }

    @Override
    public void dispose() {
        for (Disposable d : disposeItem) {
            d.dispose();
        }
    }

    /**
     * Uses the larger side so the whole icon fits in the square width; the result is 1 when the
     * icon already fits.
     */
    private float getFitScale(float w, float h) {
        float current = Math.max(w, h);
        if (current <= this.getWidth()) {
            return 1f;
        } else {
            return this.getWidth() / current;
        }
    }
}
