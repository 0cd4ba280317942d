/*
 * Decoration whose image state follows the viewed user's level for its function; refresh runs once
 * from the constructor.
 */
package com.quatera.school.scene.social.view;

import com.quatera.school.component.DecoImage;
import com.quatera.school.component.deco.Func3DecoImage;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.TileData;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.farm.farmlayer.deco.DecoObject;

public class ViewFunc3Object extends DecoObject {
    private final GameData gameData;

    public ViewFunc3Object(RootStage rootStage, ViewFarmLayer viewFarmLayer, TileData td, GameData gameData, DecoImage image) {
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
        final int lv = UserDataManager.getFunctionLevel(gameData, func.id);
        // Level 0 gives state 0 and any other level gives state 1; decoImage must be a
        // Func3DecoImage for the cast, and a null td skips the update.
        if (lv == 0) {
            ((Func3DecoImage) decoImage).setState(gameData, 0, 0);
        } else {
            ((Func3DecoImage) decoImage).setState(gameData, 0, 1);
        }
    }
}
