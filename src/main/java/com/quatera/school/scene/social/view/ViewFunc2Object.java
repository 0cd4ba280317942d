/*
 * Decoration for a func2 building in the farm view: refresh, run once on construction, picks the
 * Func2DecoImage state from the viewed user's level for this object's function, compared with the
 * tile's func2Index.
 */
package com.quatera.school.scene.social.view;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.deco.Func2DecoImage;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.TileData;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.farm.farmlayer.deco.DecoObject;

public class ViewFunc2Object extends DecoObject {
    private final GameData gameData;

    public ViewFunc2Object(RootStage rootStage, ViewFarmLayer viewFarmLayer, TileData td, GameData gameData, DecoImage image) {
        super(rootStage, null, td, image);
        this.gameData = gameData;
        refresh();
    }

    @Override
    public void refresh() {
        if (td == null) {
            return;
        }
        //レベルで画像分岐
        final TextureAtlas tex = rootStage.assetManager.get(TextureAtlasConstants.DECO);
        final int lv = UserDataManager.getFunctionLevel(gameData, func.id);
        // Level 2 with func2Index 2 gives state 0, and level 3 gives state 2. decoImage must be a
        // Func2DecoImage or the cast throws.
        if (lv <= td.func2Index) {
            ((Func2DecoImage) decoImage).setState(gameData, 0, 0);
        } else {
            ((Func2DecoImage) decoImage).setState(gameData, 0, 2);
        }
    }
}
