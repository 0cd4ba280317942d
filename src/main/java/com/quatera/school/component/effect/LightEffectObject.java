package com.quatera.school.component.effect;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.framework.RootStage;

/**
 * Rays of light ("light" region of the effect atlas) turning slowly around their centre until the
 * owner is removed.
 */
public class LightEffectObject extends AbstractComponent {

    /** Seconds per full turn. */
    private static final float TURN_DURATION = 12f;

    private final RootStage rootStage;

    private AtlasImage image;

    public LightEffectObject(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void init() {
        // Built once; a new parent keeps the running turn.
        if (image != null) {
            return;
        }
        final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.EFFECT, TextureAtlas.class);
        image = new AtlasImage(atlas.findRegion("light"));
        image.setScale(1f / TextureAtlasConstants.EFFECT_SCALE);
        addActor(image);
        setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
        // The image turns around its own centre, which sits on the centre of this group.
        image.setOrigin(Align.center);
        image.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        setOrigin(Align.center);
        setTouchable(Touchable.disabled);

        image.addAction(Actions.forever(Actions.rotateBy(-360f, TURN_DURATION)));
    }
}
