/*
 * Draws one deco cell in the gacha collection grid, with a fixed 182x215 size and an optional box
 * chosen by position. init scales the deco image by a rule that depends on the model type and
 * tints it by status. A silhouetted item also gets a mark, and a tap reaches the callback only
 * when the status is VISIBLE.
 */
package com.quatera.school.scene.collection.component.gacha;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.collection.component.AbstractDecoItemModel;
import com.quatera.school.scene.collection.component.deco.DecoComponent;

public class GachaDecoItem extends AbstractComponent {
    private final RootStage rootStage;
    private final AbstractDecoItemModel model;
    private final DecoComponent.DecoItemCallback callback;
    public static final float WIDTH = 182;
    public static final float HEIGHT = 215;
    public Actor decoImage;
    /**
     * Height kept free at the bottom and subtracted from the room the image may use.
     */
    private final float BAR_HEIGHT = 36;
    private final Array<Disposable> disposeItems = new Array<>();
    private final int position;

    public GachaDecoItem(RootStage rootStage, AbstractDecoItemModel model, int position, DecoComponent.DecoItemCallback callback) {
        this.rootStage = rootStage;
        this.model = model;
        this.callback = callback;
        this.position = position;
        setSize(WIDTH, HEIGHT);
    }

    @Override
    public void init() {
        TextureAtlas collection = rootStage.assetManager.get("image/collection_1.txt", TextureAtlas.class);
        AtlasImage box = new AtlasImage(collection.findRegion("collection_window_box"));
        if (model.isBgFill(position)) {
            addActor(box);
            PositionUtil.setCenter(box, 0, 0);
        }
        try {
            decoImage = model.getDecoImage(rootStage);
            float imageScale;
            if (model instanceof GachaDecoItemModel) {
                // Fits the unscaled height into 169 (215 - 36 - 10) and lowers the scale if the
                // unscaled width is over 172. For a 200x100 image, 169/100 = 1.69, but 172/200 =
                // 0.86 is smaller, so 0.86 is used.
                imageScale = (HEIGHT - BAR_HEIGHT - 10) / ((decoImage.getHeight() / decoImage.getScaleY()));
                if (decoImage.getWidth() / decoImage.getScaleX() > WIDTH - 10) {
                    float otherScale = (WIDTH - 10) / (decoImage.getWidth() / decoImage.getScaleX());
                    if (otherScale < imageScale) {
                        imageScale = otherScale;
                    }
                }
            } else if (model instanceof GachaRoomDecoItemModel) {
                // Uses the current, already scaled size and takes the smaller of 169/height and
                // 167/width, capped at twice the current scale. A 100x50 image at scale 1 gives
                // 3.38 and 1.67, so the result is 1.67.
                float scaleY = (getHeight() - BAR_HEIGHT - 10) / decoImage.getHeight();
                float scaleX = (getWidth() - 15) / decoImage.getWidth();
                imageScale = scaleX < scaleY ? scaleX : scaleY;
                float max = decoImage.getScaleX() * 2;

                if (imageScale > max) {
                    imageScale = max;
                }
            } else {
                // Any other model type keeps scale 1.
                imageScale = 1;
            }
            decoImage.setScale(imageScale);

            if (model.status == AbstractDecoItemModel.Status.GRAY_OUT) {
                decoImage.setColor(Color.GRAY);
            } else if (model.status == AbstractDecoItemModel.Status.SILHOUETTE) {
                Color color = Color.BLACK;
                decoImage.setColor(color.r, color.g, color.b, color.a * 0.5f);
            }
            // The image takes no hits, so a touch on it reaches this cell's listener.
            decoImage.setTouchable(Touchable.disabled);
            addActor(decoImage);
            PositionUtil.setAnchor(decoImage, Align.bottom, 0, 0);
        } catch (NullPointerException ignored) {
        }

        if (model.status == AbstractDecoItemModel.Status.SILHOUETTE) {
            AtlasImage silhouetteMark = new AtlasImage(collection.findRegion("collection_font_-"));
            addActor(silhouetteMark);
            PositionUtil.setCenter(silhouetteMark, 0, 0);
        }

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only the first pointer counts.
                if (event.getPointer() > 0) return;

                if (model.status == AbstractDecoItemModel.Status.VISIBLE) {
                    callback.onDecoItemTapped(position);
                }
            }
        });
    }

    @Override
    public void dispose() {
        for (Disposable item : disposeItems) {
            item.dispose();
        }
    }
}
