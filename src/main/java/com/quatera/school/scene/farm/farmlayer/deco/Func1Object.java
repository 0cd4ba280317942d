package com.quatera.school.scene.farm.farmlayer.deco;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.effect.KiraEffectObject;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.QuestManager;
import com.quatera.school.scene.farm.FarmLayer;

/**
 * Crop field (function type 1). The field itself is drawn on the land layer (landLayerObject,
 * added by TileUtil.addDecoObject); this object shows the growing crop like ViewFunc1Object. An
 * empty field opens the crop list, a ripe one is harvested by a tap.
 */
public class Func1Object extends FunctionDecoObject {
    private final KiraEffectObject kira;
    private int shownItemId = -1;
    private int shownState = -1;
    public Actor landLayerObject = null;

    public Func1Object(RootStage rootStage, FarmLayer farmLayer, TileData td, DecoImage image) {
        super(rootStage, farmLayer, td, image);
        image.setVisible(false);

        kira = new KiraEffectObject(rootStage.assetManager);
        addActor(kira);
        PositionUtil.setAnchor(kira, 4, 0, 0);
        kira.setScale(0.66f);
        kira.setVisible(false);
    }

    /**
     * Growth image as in ViewFunc1Object: state 1 up to half the time, 2 until ripe, 3 ripe (with
     * the sparkle). The crop image is rebuilt only when item or state change.
     */
    @Override
    public void refresh() {
        int state = 0;
        if (FunctionLogic.isProducing(td)) {
            final long time = System.currentTimeMillis() - td.set_time;
            final long itemTime = FunctionLogic.getRequiredMillis(gameData, ItemHolder.INSTANCE.findById(td.item_id));
            state = 2;
            if (time >= itemTime) {
                state = 3;
            } else if (time <= itemTime / 2) {
                state = 1;
            }
        }
        kira.setVisible(state == 3);
        if (state == shownState && td.item_id == shownItemId) {
            return;
        }
        shownState = state;
        shownItemId = td.item_id;
        decoFront.clearChildren();
        if (state > 0) {
            final TextureAtlas tex = rootStage.assetManager.get(TextureAtlasConstants.CROP);
            final TextureAtlas.AtlasRegion region = tex.findRegion("item" + td.item_id + "-crop" + state);
            if (region != null) {
                final AtlasImage img = new AtlasImage(region);
                img.setScale(DecoImage.BASE_SCALE);
                decoFront.addActor(img);
                PositionUtil.setAnchor(img, 4, 0, 0);
            }
        }
    }

    @Override
    public void setTilePosition(final int x, final int y) {
        super.setTilePosition(x, y);
        if (landLayerObject != null) {
            landLayerObject.setPosition(getX(), getY());
        }
    }

    /**
     * Leaving the deco layer (refresh clears it, a moved or stored field is not put back) takes the
     * ground along; TileUtil.addDecoObject adds it again.
     */
    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        if (parent == null && landLayerObject != null) {
            landLayerObject.remove();
        }
    }

    @Override
    public void setFlip(boolean flip) {
        super.setFlip(flip);
        if (landLayerObject instanceof DecoImage) {
            ((DecoImage) landLayerObject).setFlip(flip);
        }
    }

    /**
     * The field image is hidden here, so the crop bounces.
     */
    @Override
    public void startTouchAnime() {
        decoFront.setOrigin(Align.bottom);
        decoFront.addAction(Actions.sequence(
                Actions.scaleTo(1.1f, 1.1f, 0.1f, Interpolation.circle),
                Actions.scaleTo(1f, 1f, 0.1f, Interpolation.circle)));
    }

    @Override
    protected boolean tapAction(long now) {
        if (!FunctionLogic.isFinished(gameData, td, now)) {
            return false;
        }
        final Item item = ItemHolder.INSTANCE.findById(td.item_id);
        if (giveItem(item, FunctionLogic.CROP_HARVEST_COUNT, 0)) {
            td.item_id = 0;
            td.set_time = 0;
            gameData.sessionData.isModifySaveData = true;
            QuestManager.progressQuestType3(gameData);
            QuestManager.progressQuestType19(gameData, item);
            refresh();
        }
        return true;
    }

    @Override
    String getStatusText(long now) {
        return getProductionText(now);
    }
}
