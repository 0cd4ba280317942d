package com.quatera.school.scene.farm.farmlayer;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.quatera.school.entity.FarmMode;
import com.quatera.school.framework.RootStage;

/**
 * Holds the decos and the characters in draw order (the farm layer sorts them). Decos and
 * characters take their own taps; a tap on bare ground, where this full-size layer itself is hit,
 * goes to the ground tap listener so that the layers below (buildings, boards) can answer it.
 */
public class DecoLayer extends Group {

    public interface GroundTapListener {
        /**
         * x and y are in this layer's coordinates, which all farm layers share.
         */
        void onGroundTap(float x, float y);
    }

    private final RootStage rootStage;
    private GroundTapListener groundTapListener;

    public DecoLayer(RootStage rootStage) {
        this.rootStage = rootStage;
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A deco or a character that was hit is the target; only bare ground is this layer.
                if (event.getTarget() != DecoLayer.this || groundTapListener == null) {
                    return;
                }
                // While a deco is being placed the ground belongs to the move tool.
                if (DecoLayer.this.rootStage.gameData.sessionData.getFarmMode() != FarmMode.NORAML) {
                    return;
                }
                groundTapListener.onGroundTap(x, y);
            }
        });
    }

    public void setGroundTapListener(GroundTapListener groundTapListener) {
        this.groundTapListener = groundTapListener;
    }
}
