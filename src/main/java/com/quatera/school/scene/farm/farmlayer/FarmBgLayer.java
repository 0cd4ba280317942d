package com.quatera.school.scene.farm.farmlayer;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.GameData;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.scene.farm.FarmLogic;

/**
 * The farm background. The sea and island ("bg" regions of the BG atlas), the roads ("road" of
 * BGDECO_ROAD) and the scenery ("bgdeco" of BGDECO) are pieces of one farm-sized picture: each
 * region keeps its place in the picture as atlas offsets within its original size, so it is drawn
 * at the origin scaled to the farm width. The sub-map buildings go on top in bgGroup7.
 */
public class FarmBgLayer extends Group implements Disposable {
    public FarmBgGroup7 bgGroup7;

    public FarmBgLayer(GameData gameData, AssetManager assetManager, FarmLogic farmLogic) {
        addPicture(assetManager.get(TextureAtlasConstants.BG, TextureAtlas.class), "bg");
        addPicture(assetManager.get(TextureAtlasConstants.BGDECO_ROAD, TextureAtlas.class), "road");
        addPicture(assetManager.get(TextureAtlasConstants.BGDECO, TextureAtlas.class), "bgdeco");

        bgGroup7 = new FarmBgGroup7(assetManager, farmLogic);
        bgGroup7.setSize(PositionUtil.FARM_SIZE_WIDTH, PositionUtil.FARM_SIZE_HEIGHT);
        addActor(bgGroup7);
        bgGroup7.refresh(gameData);
    }

    /**
     * Shows the buildings for this game data: which rooms are open and where a party is held.
     */
    public void updateGameData(GameData gameData) {
        bgGroup7.refresh(gameData);
    }

    private void addPicture(TextureAtlas atlas, String name) {
        for (final TextureAtlas.AtlasRegion region : atlas.findRegions(name)) {
            final AtlasImage image = new AtlasImage(region);
            image.setOrigin(0, 0);
            image.setScale((float) PositionUtil.FARM_SIZE_WIDTH / region.originalWidth);
            addActor(image);
        }
    }

    /**
     * Stops the building animations and drops the images. The atlases belong to
     * ResourceManager (disposeFarm).
     */
    @Override
    public void dispose() {
        clear();
    }
}
