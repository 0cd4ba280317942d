/*
 * Builds a plain decoration tile for the read-only farm view: it passes null as the shared
 * DecoObject's second argument and keeps the owning view layer.
 */
package com.quatera.school.scene.social.view;

import com.quatera.school.component.DecoImage;
import com.quatera.school.entity.TileData;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.farm.farmlayer.deco.DecoObject;

public class ViewDecoObject extends DecoObject {
    ViewFarmLayer viewFarmLayer;

    public ViewDecoObject(RootStage rootStage, ViewFarmLayer viewFarmLayer, TileData td, DecoImage decoImage) {
        super(rootStage, null, td, decoImage);
        this.viewFarmLayer = viewFarmLayer;
    }
}
