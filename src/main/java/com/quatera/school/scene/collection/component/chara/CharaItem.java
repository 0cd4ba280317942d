/*
 * Builds one 182 by 215 cell of the character grid: a meter bar with three stars for GOOD_FRIEND,
 * CLOSE_FRIEND and BEST_FRIEND, the character sprite tinted by friendship status, a mask for
 * non-friends, and a two-digit order number. A tap with the first pointer plays a sound and
 * reports the model through the callback from CharaComponent. getCharaInfo sizes the sprite from
 * barHeight, so init measures the bar first.
 */
package com.quatera.school.scene.collection.component.chara;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.scene.collection.layout.Star;
import java.util.Locale;

public class CharaItem extends AbstractComponent {

    static final float WIDTH = 182;
    static final float HEIGHT = 215;

    private final Array<Disposable> disposeItems = new Array<>();

    private final RootStage rootStage;
    private final CharaItemModel model;
    private final CharaComponent.CharaCallback callback;
    private final int position;

    private AtlasImage charaImage;
    /**
     * The meter's scaled height, set in init before getCharaInfo reads it.
     */
    private float barHeight;
    /**
     * Ends up holding only the last star created in init's loop (BEST_FRIEND), and getStar returns
     * it.
     */
    private Star star;

    public CharaItem(RootStage rootStage, CharaItemModel model, int position, CharaComponent.CharaCallback callback) {
        this.rootStage = rootStage;
        this.model = model;
        this.callback = callback;
        this.position = position;

        setSize(WIDTH, HEIGHT);
    }

    @Override
    public void init() {
        TextureAtlas collectionAtlas = rootStage.assetManager.get("image/collection_1.txt", TextureAtlas.class);
        Group star = new Group();
        addActor(star);
        // The group named star holds the meter and its stars, raised 40 above the cell's bottom.
        PositionUtil.setAnchor(star, Align.bottom, 0, 40);
        AtlasImage meter = new AtlasImage(collectionAtlas.findRegion("collection_icon_dai"));
        barHeight = meter.getHeight() * meter.getScaleY();
        star.addActor(meter);
        PositionUtil.setAnchor(meter, Align.center, 0, 0);

        CollectionManager.CharaStatus[] status = new CollectionManager.CharaStatus[]{
                CollectionManager.CharaStatus.GOOD_FRIEND,
                CollectionManager.CharaStatus.CLOSE_FRIEND,
                CollectionManager.CharaStatus.BEST_FRIEND,
        };

        // sign places the stars 30 left, at the center and 30 right, all 10 below the meter's
        // center.
        int[] sign = new int[]{-1, 0, 1};
        for (int i = 0; i < status.length; i++) {
            this.star = model.getStar(rootStage, status[i]);
            star.addActor(this.star);
            PositionUtil.setAnchor(this.star, Align.center, 30 * sign[i], -10);
        }

        // A NullPointerException while building the sprite is caught, and the cell keeps its other
        // parts with no sprite.
        try {
            // チャラ追加
            CharaInfo charaInfo = getCharaInfo();
            charaImage = charaInfo.image;
            // A null status gets black at half alpha and FRIEND gets gray; other statuses keep the
            // sprite's own colors.
            if (model.status == null) {
                Color c = Color.BLACK;
                charaImage.setColor(c.r, c.g, c.b, c.a * 0.5f);
            } else if (model.status == CollectionManager.CharaStatus.FRIEND) {
                charaImage.setColor(Color.GRAY);
            }
            addActor(charaImage);
            // The region's scaled offsetY, the bottom space the packer trimmed, is subtracted so
            // the visible pixels land where the untrimmed image would, 45 above the bottom.
            PositionUtil.setAnchor(charaImage, Align.bottom, 0, -charaInfo.offset + 5 + 40);
        } catch (NullPointerException e) {
        }
        if (model.status == null) {
            // 非友達マスク
            AtlasImage image = new AtlasImage(collectionAtlas.findRegion("collection_font_-"));
            addActor(image);
            PositionUtil.setCenter(image, 0, 0);
        }

        BitmapTextObject number = new BitmapTextObject(rootStage, 32, 32);
        number.setFont(2);
        disposeItems.add(number);
        // orders is padded to two digits, so 3 becomes "03".
        number.setText(String.format("%02d", model.chara.orders), 25, 0, Color.WHITE, -1);
        addActor(number);
        PositionUtil.setAnchor(number, Align.topLeft, 5, -15);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only the first pointer reacts, so a second finger does not select.
                if (event.getPointer() > 0) {
                    return;
                }
                rootStage.seManager.play("se/ok_mes.wav");
                callback.onCharaItemTapped(model);
            }
        });
    }

    private CharaInfo getCharaInfo() {
        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
        // The region name is built from the chara id; Locale.ROOT keeps its digits ASCII.
        TextureAtlas.AtlasRegion region = atlas.findRegion(String.format(Locale.ROOT, "%d-%d-%d", model.chara.id, 6, 1));
        AtlasImage image = new AtlasImage(region);
        float scale = 6f / TextureAtlasConstants.SCALE;
        // The height limit is the cell height minus the bar and 7 px. With barHeight 40 that gives
        // 168, so a 300-tall region whose base-scaled height exceeds 168 drops to scale 0.56.
        float targetHeight = this.getHeight() - (barHeight + 7);
        image.setScale(scale);
        if (region.getRegionHeight() * scale > targetHeight) {
            image.setScale(targetHeight / region.getRegionHeight());
        }
        float targetWidth = this.getWidth() - 7;
        // The width check compares against the base scale but only ever lowers the scale, so the
        // smaller of the height fit and the width fit wins, with a 175 px width limit.
        if (region.getRegionWidth() * scale > targetWidth) {
            float widthScale = targetWidth / region.getRegionWidth();
            if (image.getScaleX() > widthScale) {
                image.setScale(widthScale);
            }
        }
        // Uses the final Y scale, so the offset matches the sprite's drawn size.
        float offsetY = region.offsetY * image.getScaleY();
        return new CharaInfo(image, offsetY);
    }

    public Chara getChara() {
        return model.chara;
    }

    public Star getStar() {
        return this.star;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void dispose() {
        for (Disposable di : disposeItems) {
            di.dispose();
        }
    }

    @Override
    public String toString() {
        return model.chara.name_ja;
    }

    private static class CharaInfo {
        public final AtlasImage image;
        public final float offset;

        public CharaInfo(AtlasImage image, float offset) {
            this.image = image;
            this.offset = offset;
        }
    }
}
