/*
 * Draws one character cell in the gacha collection grid, with a fixed 182x215 size. Whether it
 * gets a background box depends on its position. The character's atlas image is scaled into the
 * cell, and a click reports the cell's position to the callback. init fetches the collection and
 * chara atlases from the asset manager, so those atlases must already be loaded.
 */
package com.quatera.school.scene.collection.component.gacha;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.collection.CollectionScene;
import java.util.Locale;

public class GachaCharaItem extends AbstractComponent {
    static final float WIDTH = 182;
    static final float HEIGHT = 215;
    private final RootStage rootStage;
    private final GachaCharaItemModel model;
    private CollectionScene.CollectionCallback callback;
    private final int position;
    private AtlasImage charaImage;

    public GachaCharaItem(RootStage rootStage, GachaCharaItemModel model, int position, CollectionScene.CollectionCallback callback) {
        this.rootStage = rootStage;
        this.model = model;
        this.position = position;
        this.callback = callback;
        setSize(WIDTH, HEIGHT);
    }

    @Override
    public void init() {
        TextureAtlas collection = rootStage.assetManager.get("image/collection_1.txt", TextureAtlas.class);
        AtlasImage box = new AtlasImage(collection.findRegion("collection_window_box"));

        // Draws the box for every cell except those in the last column of a page.
        if (model.isBgFill(position)) {
            addActor(box);
            PositionUtil.setCenter(box, 0, 0);
        }

        // If building the image throws a NullPointerException, the cell stays without a character
        // image but still gets its click listener.
        try {
            CharaInfo table = getCharaInfo();
            charaImage = table.image;
            addActor(charaImage);
            // Lowers the image by its scaled region offset; the +5 lifts it slightly off the
            // bottom edge.
            PositionUtil.setAnchor(charaImage, Align.bottom, 0, -table.offset + 5);
        } catch (NullPointerException ignored) {
        }

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only the first pointer counts, so extra touches in a multi-touch gesture do not
                // trigger the tap.
                if (event.getPointer() > 0) return;
                callback.onDecoItemTapped(position);
            }
        });
    }

    private CharaInfo getCharaInfo() {
        TextureAtlas chara = rootStage.assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
        // Builds the region name from the chara id with fixed parts 6 and 1, so id 12 gives
        // "12-6-1". Locale.ROOT keeps the digits ASCII whatever the device locale.
        TextureAtlas.AtlasRegion charaImg = chara.findRegion(String.format(Locale.ROOT, "%d-%d-%d", model.chara.id, 6, 1));

        AtlasImage image = new AtlasImage(charaImg);
        // Starts at a base scale, then caps the height at 168 (cell height minus 47) and the width
        // at 175. At scale 0.5, a 400-high region is 200 tall, which is over 168, so the scale
        // becomes 168/400 = 0.42. The width cap only ever lowers the scale.
        float scale = 6f / TextureAtlasConstants.SCALE;
        float mx = getHeight() - 47;
        image.setScale(scale);
        if (charaImg.getRegionHeight() * scale > mx) {
            image.setScale(mx / charaImg.getRegionHeight());
        }
        float maxWidth = getWidth() - 7;
        if (charaImg.getRegionWidth() * scale > maxWidth) {
            float maxWidthScale = maxWidth / charaImg.getRegionWidth();
            if (image.getScaleX() > maxWidthScale) {
                image.setScale(maxWidthScale);
            }
        }
        // The offset uses the scale set above, clamped or not.
        float offset = charaImg.offsetY * image.getScaleY();
        return new CharaInfo(image, offset);
    }

    @Override
    public void dispose() {
    }

    @Override
    public String toString() {
        return model.chara.name_ja;
    }

    /**
     * Pairs the image with its scaled vertical region offset, which init uses for placement.
     */
    private static class CharaInfo {
        public final AtlasImage image;
        public final float offset;

        public CharaInfo(AtlasImage image, float offset) {
            this.image = image;
            this.offset = offset;
        }
    }
}
