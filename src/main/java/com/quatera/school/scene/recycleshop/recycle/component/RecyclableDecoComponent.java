/*
 * Draws one decoration tile for the recycle picker list and tracks whether the player has picked
 * it. init builds the tile once: an optional background box scaled to the tile width, the deco
 * image fitted inside it, and a click listener that toggles selection. refresh paints the image
 * gray with a check mark when the tile is selected. When it is not selected, the image is gray or
 * white depending on forceGray, so callers set forceGray first and then call refresh.
 */
package com.quatera.school.scene.recycleshop.recycle.component;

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
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.recycleshop.recycle.model.RecyclableDecoModel;
import com.quatera.school.scene.recycleshop.recycle.model.RecyclableDecoPresentationLogic;

/**
 * 回収予定の装飾品リスト用コンポーネント
 */
public class RecyclableDecoComponent extends AbstractComponent {
    public static final float WIDTH = 182;
    public static final float HEIGHT = 215;
    private final RootStage rootStage;
    private final RecyclableDecoModel model;
    private final Array<Disposable> disposables = new Array<>();
    /**
     * Guards init so that repeated calls add no duplicate actors or listeners.
     */
    private boolean isAlreadyInited;
    private boolean isSelected;
    private AtlasImage checkImage;

    private AtlasImage bgImage;
    private Actor decoImage;
    private boolean fillBackground;
    private boolean forceGray;

    public RecyclableDecoComponent(RootStage rootStage, RecyclableDecoModel model, boolean fillBackground) {
        this.rootStage = rootStage;
        this.model = model;
        this.fillBackground = fillBackground;
        this.setSize(WIDTH, HEIGHT);
    }

    @Override
    public void init() {
        if (isAlreadyInited) {
            return;
        }
        TextureAtlas atlas = rootStage.assetManager.get("image/recycle_1.txt", TextureAtlas.class);
        bgImage = new AtlasImage(atlas.findRegion("recycle_window_box"));
        addActor(bgImage);
        // Scales the box to the tile width of 182.
        bgImage.setScale(getWidth() / bgImage.getWidth());
        PositionUtil.setCenter(bgImage, 0, 0);
        // The box is built even when it is hidden, so setFillBackground can show it later.
        bgImage.setVisible(fillBackground);
        try {
            decoImage = RecyclableDecoPresentationLogic.createDecoImageOf(model, rootStage.assetManager);
            // Fits the image within 172 by 205 and never enlarges it more than twice. A 344 by 100
            // image gets 0.5, and a 50 by 50 image gets 2.
            float scale = Math.min(172 / decoImage.getWidth(), 205 / decoImage.getHeight());
            scale = Math.min(scale, 2);
            decoImage.setScale(scale);
            decoImage.setTouchable(Touchable.disabled);
            addActor(decoImage);
            PositionUtil.setAnchor(decoImage, Align.bottom, 0, 0);
        } catch (NullPointerException e) {
            //invalid model
            Logger.debug("invalid deco", e);
            // The fallback Actor is not added to the tile, but it keeps decoImage non-null so
            // refresh can still set its color.
            decoImage = new Actor();
        }
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only the first pointer toggles selection.
                if (event.getPointer() > 0) {
                    //マルチタッチは無視
                    return;
                }
                onClicked();
            }
        });

        isAlreadyInited = true;
    }

    //選択状態を切り替える
    protected void onClicked() {
        isSelected = !isSelected;
        refresh();
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Takes effect on the next refresh.
     */
    public void setForceGray(boolean forceGray) {
        this.forceGray = forceGray;
    }

    public void refresh() {
        if (this.isSelected()) {
            decoImage.setColor(Color.GRAY);
            // The check mark is created on the first selection and afterwards only shown or
            // hidden.
            if (checkImage == null) {
                initCheckImage();
            }
            checkImage.setVisible(true);
        } else {
            if (forceGray) {
                decoImage.setColor(Color.GRAY);
            } else {
                decoImage.setColor(Color.WHITE);
            }

            if (checkImage != null) {
                checkImage.setVisible(false);
            }
        }
    }

    private void initCheckImage() {
        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        checkImage = new AtlasImage(atlas.findRegion("common_icon_ok"));
        checkImage.setScale(0.8f);
        addActor(checkImage);
        PositionUtil.setAnchor(checkImage, Align.bottomLeft, 10, 10);
    }

    @Override
    public void dispose() {
        for (Disposable each : disposables) {
            each.dispose();
        }
    }

    public void setFillBackground(boolean fillBackground) {
        // bgImage exists only after init, so this must be called after init.
        bgImage.setVisible(fillBackground);
    }

    public RecyclableDecoModel getRecyclableDecoModel() {
        return model;
    }
}
