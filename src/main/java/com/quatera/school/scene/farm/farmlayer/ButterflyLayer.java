package com.quatera.school.scene.farm.farmlayer;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

/**
 * Ambient butterflies above the decos. Each one flaps through the "butterfly" frames of the
 * BGDECO atlas and flies from one random point of the farm to the next. It takes no touches.
 */
public class ButterflyLayer extends Group {
    private static final int COUNT = 6;
    private static final float FLAP_TIME = 0.15f;

    public ButterflyLayer(RootStage rootStage) {
        final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.BGDECO, TextureAtlas.class);
        final Array<TextureAtlas.AtlasRegion> frames = atlas.findRegions("butterfly");
        // Without frames in the atlas the layer stays empty.
        if (frames.size == 0) {
            return;
        }
        for (int i = 0; i < COUNT; i++) {
            final AtlasImage butterfly = new AtlasImage(frames.first());
            butterfly.setPosition(MathUtils.random(PositionUtil.FARM_SIZE_WIDTH), MathUtils.random(PositionUtil.FARM_SIZE_HEIGHT));
            addActor(butterfly);
            butterfly.addAction(Actions.forever(Actions.delay(FLAP_TIME, Actions.run(new Runnable() {
                private int frame;

                @Override
                public void run() {
                    frame = (frame + 1) % frames.size;
                    // A new region resets the flip, so the heading is set again.
                    final boolean flip = butterfly.isFlip();
                    butterfly.updateAtlasRegion(frames.get(frame));
                    butterfly.setFlip(flip);
                }
            }))));
            butterfly.addAction(flight(butterfly));
        }
    }

    /**
     * One flight to a random point, 6 to 12 seconds long, then the next one. Images face left
     * unflipped.
     */
    private Action flight(final AtlasImage butterfly) {
        final float toX = MathUtils.random(PositionUtil.FARM_SIZE_WIDTH);
        final float toY = MathUtils.random(PositionUtil.FARM_SIZE_HEIGHT);
        return Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        butterfly.setFlip(toX > butterfly.getX());
                    }
                }),
                Actions.moveTo(toX, toY, MathUtils.random(6f, 12f), Interpolation.sine),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        butterfly.addAction(flight(butterfly));
                    }
                }));
    }
}
