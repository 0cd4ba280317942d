/*
 * Shows a crop tile on the viewed farm: the base image is hidden, and refresh redraws the crop
 * sprite for its growth stage every half second, with a sparkle once fully grown. setTilePosition
 * also moves an optional separate landLayerObject to the same spot.
 */
package com.quatera.school.scene.social.view;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.effect.KiraEffectObject;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.farm.farmlayer.deco.DecoObject;

public class ViewFunc1Object extends DecoObject {
    KiraEffectObject kira;
    public Actor landLayerObject = null;

    public ViewFunc1Object(RootStage rootStage, ViewFarmLayer viewFarmLayer, TileData td, DecoImage image) {
        super(rootStage, null, td, image);

        image.setVisible(false); //デフォルトは非表示

        kira = new KiraEffectObject(rootStage.assetManager);
        addActor(kira);
        PositionUtil.setAnchor(kira, 4, 0, 0);
        kira.setScale(0.66f);
        kira.setVisible(false); //デフォルトはオフ

        //0.5秒ごとに表示を更新
        addAction(Actions.forever(Actions.delay(0.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }))));
    }

    @Override
    public void refresh() {
        // decoFront is emptied on each refresh so the repeated half-second calls never stack crop
        // images.
        decoFront.clearChildren();

        // For item_id of 0 or below no crop is drawn and the sparkle is hidden.
        if (td.item_id > 0) {
            final long time = System.currentTimeMillis() - td.set_time;
            final Item item = (Item) ItemHolder.INSTANCE.findById(td.item_id);
            final int item_time = item.required_sec * 1000;
            // Stage from elapsed milliseconds: with required_sec 60, item_time is 60000; after
            // 20000 ms the stage is 1 (at most 30000), after 45000 ms it is 2, and from 60000 ms
            // on it is 3.
            int state = 2;
            if (time >= item_time) {
                state = 3;
            } else if (time <= (item_time / 2)) {
                state = 1;
            }
            final TextureAtlas tex = rootStage.assetManager.get(TextureAtlasConstants.CROP);
            final TextureAtlas.AtlasRegion region = tex.findRegion("item" + td.item_id + "-crop" + state);
            // A missing region for this item and stage just leaves the crop blank.
            if (region != null) {
                final AtlasImage img = new AtlasImage(region);
                img.setScale(DecoImage.BASE_SCALE);
                decoFront.addActor(img);
                PositionUtil.setAnchor(img, 4, 0, 0);
            }
            // The sparkle shows only at stage 3.
            kira.setVisible(state == 3);
        } else {
            if (kira != null) {
                kira.setVisible(false);
            }
        }
    }

    @Override
    public void setTilePosition(final int x, final int y) {
        super.setTilePosition(x, y);
        // landLayerObject follows this object whenever the tile moves; it stays null unless
        // assigned from outside.
        if (landLayerObject != null) {
            landLayerObject.setPosition(getX(), getY());
        }
    }
}
