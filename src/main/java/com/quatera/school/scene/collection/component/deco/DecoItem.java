/*
 * Draws one cell of the deco collection. The constructor only fixes the 182 × 215 size, and all
 * children are built in init(). These are a background box shown only when the model asks for it,
 * a title bar scaled to the box, and a star that turns into a silhouette when the deco is not
 * purchased. They also include the deco image fitted below the bar and tinted by status, plus a
 * dash mark for silhouette items. A click listener reports this cell's position only while the
 * model status is VISIBLE.
 */
package com.quatera.school.scene.collection.component.deco;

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
import com.quatera.school.scene.collection.component.room.RoomDecoItemModel;
import com.quatera.school.scene.collection.layout.Star;

public class DecoItem extends AbstractComponent {
    public static final float WIDTH = 182f, HEIGHT = 215;
    private final RootStage rootStage;
    private final AbstractDecoItemModel model;
    private final DecoComponent.DecoItemCallback callback;
    private final int position;
    /**
     * Set in init() from the scaled bar image and then used to size the deco image, so it must be
     * computed before that step.
     */
    private float barHeight;

    private final Array<Disposable> disposeItems = new Array<>();

    public DecoItem(RootStage rootStage, AbstractDecoItemModel model, int position, DecoComponent.DecoItemCallback callback) {
        this.rootStage = rootStage;
        this.model = model;
        this.callback = callback;
        this.position = position;
        this.setSize(WIDTH, HEIGHT);
    }

    @Override
    public void init() {
        final TextureAtlas atlas = rootStage.assetManager.get("image/collection_1.txt", TextureAtlas.class);
        // The box is created even when it is not added, because its width sets the bar's scale.
        final AtlasImage box = new AtlasImage(atlas.findRegion("collection_window_box"));
        if (model.isBgFill(position)) {
            addActor(box);
            PositionUtil.setCenter(box, 0, 0);
        }

        AtlasImage barImage = new AtlasImage(atlas.findRegion("collection_window_bar"));
        // Scales the bar uniformly so that its width matches the box.
        barImage.setScale(box.getWidth() / barImage.getWidth());
        barHeight = barImage.getHeight() * barImage.getScaleY();
        addActor(barImage);
        PositionUtil.setAnchor(barImage, Align.top, 0, 0);

        final Star star;
        if (model.isDecoPurchased()) {
            star = model.getStar(rootStage);
        } else {
            // 未所持時はシルエットの★にする
            star = Star.smallSilhouette(rootStage);
        }
        addActor(star);
        PositionUtil.setAnchor(star, Align.top, 0, -5);

        try {
            Actor decoImage = model.getDecoImage(rootStage);
            float scaleDeco = 1.0f;
            // For shop decos, the image is fitted to the area below the bar with a 10-unit margin,
            // using unscaled sizes (size divided by scale). For example, with a bar height of 40
            // and an unscaled height of 330, the scale is (215 - 40 - 10) / 330 = 0.5.
            if (model instanceof DecoItemModel) {
                scaleDeco = (HEIGHT - barHeight - 10) / (decoImage.getHeight() / decoImage.getScaleY());
                // 幅が枠からはみ出ないようにする
                if (decoImage.getWidth() / decoImage.getScaleX() > (WIDTH - 10)) {
                    float scaleDecoW = (WIDTH - 10) / (decoImage.getWidth() / decoImage.getScaleX());
                    if (scaleDecoW < scaleDeco) {
                        scaleDeco = scaleDecoW;
                    }
                }
            } else if (model instanceof RoomDecoItemModel) {
                // Room decos use the image's current scaled size and a 15-unit width margin,
                // taking the smaller of the height fit and the width fit. Models of any other type
                // keep a scale of 1.0.
                scaleDeco = (getHeight() - barHeight - 10) / decoImage.getHeight();
                float itemWidthScale = (getWidth() - 15) / decoImage.getWidth();
                if (itemWidthScale < scaleDeco) {
                    scaleDeco = itemWidthScale;
                }
                // 拡大率は元の2倍までに抑える
                float maxScale = decoImage.getScaleX() * 2;
                // For example, an image already at scale 0.4 cannot be enlarged past 0.8, whatever
                // the fit gives.
                if (scaleDeco > maxScale) {
                    scaleDeco = maxScale;
                }
            }

            decoImage.setScale(scaleDeco);
            // The tint depends only on status: gray-out dims the image, silhouette draws it as
            // half-transparent black, and visible keeps the original colors.
            if (model.status == AbstractDecoItemModel.Status.GRAY_OUT) {
                decoImage.setColor(Color.GRAY);
            } else if (model.status == AbstractDecoItemModel.Status.SILHOUETTE) {
                Color color = Color.BLACK;
                decoImage.setColor(color.r, color.g, color.b, color.a * 0.5f);
            }

            // Disables touch on the image so that it never becomes the hit target itself.
            decoImage.setTouchable(Touchable.disabled);
            addActor(decoImage);
            PositionUtil.setAnchor(decoImage, Align.bottom, 0, 0);

        } catch (NullPointerException e) {
            // 画像が取得できない場合は表示しない
        }

        // Silhouette cells also get a centered dash mark over the image.
        if (model.status == AbstractDecoItemModel.Status.SILHOUETTE) {
            AtlasImage img = new AtlasImage(atlas.findRegion("collection_font_-"));
            addActor(img);
            PositionUtil.setCenter(img, 0, 0);
        }

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only the first touch pointer counts; taps from other fingers in a multi-touch
                // gesture are ignored.
                if (event.getPointer() > 0) return;
                // Gray-out and silhouette cells accept the click but report nothing.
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
