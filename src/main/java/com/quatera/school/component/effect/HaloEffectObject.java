/*
 * Builds the halo on the first init only. One image from the effect atlas is scaled down by the
 * atlas scale, and the group takes its drawn size. An endless alpha loop on that image then dims
 * it and brightens it again.
 */
package com.quatera.school.component.effect;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.framework.RootStage;

/**
 * Halo ("halo" region of the effect atlas) that glows softly, fading between half and full
 * strength, until its owner is removed.
 */
public class HaloEffectObject extends AbstractComponent {

    /**
     * Seconds for each half of the pulse, so one full dim-and-brighten cycle takes 1.6 s.
     */
    private static final float PULSE_DURATION = 0.8f;

    private final RootStage rootStage;

    private AtlasImage image;

    public HaloEffectObject(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void init() {
        // Built once; a new parent keeps the running glow.
        if (image != null) {
            return;
        }
        final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.EFFECT, TextureAtlas.class);
        image = new AtlasImage(atlas.findRegion("halo"));
        // Scaling from the bottom-left corner keeps the scaled image at the group's origin, so the
        // group size set below covers it exactly.
        image.setOrigin(Align.bottomLeft);
        image.setScale(1f / TextureAtlasConstants.EFFECT_SCALE);
        addActor(image);
        // The group's size is the image's drawn size; for example, a 200-wide region with an
        // EFFECT_SCALE of 2 gives a 100-wide group.
        setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
        setOrigin(Align.center);
        // Touches pass through the halo to whatever lies under it.
        setTouchable(Touchable.disabled);

        // The loop starts from the image's current alpha and first fades to half.
        image.addAction(Actions.forever(Actions.sequence(
                Actions.alpha(0.5f, PULSE_DURATION, Interpolation.fade),
                Actions.alpha(1f, PULSE_DURATION, Interpolation.fade)
        )));
    }
}
