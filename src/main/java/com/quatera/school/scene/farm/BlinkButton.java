package com.quatera.school.scene.farm;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.quatera.school.component.AbstractButton;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.shader.ShaderProgramHolder;
import com.quatera.school.framework.RootStage;

/**
 * Button with an optional white flash overlay that pulses while it is shown. Used by the farm and
 * home HUD buttons and by RewardButtons.
 */
public abstract class BlinkButton extends AbstractButton {
    private final TextureAtlas.AtlasRegion region;
    private AtlasImage white;

    public BlinkButton(RootStage rootStage, TextureAtlas.AtlasRegion atlas) {
        super(rootStage, atlas);
        this.region = atlas;
    }

    @Override
    public void init() {
        super.init();
        // init re-adds the image on every new parent; the overlay has to stay above it.
        if (white != null) {
            imageGroup.addActor(white);
        }
    }

    /**
     * Shows the overlay. Does nothing until setWhiteImage has been called.
     */
    public void blink() {
        if (white == null) {
            return;
        }
        white.setVisible(true);
    }

    /**
     * Starts or stops the pulsing overlay. The overlay is built from the button's own region the
     * first time it is needed.
     */
    public void setBlink(boolean blink) {
        if (white == null) {
            if (!blink) {
                return;
            }
            setWhiteImage(image, region);
        }
        white.setVisible(blink);
    }

    public void setWhiteImage(final AtlasImage image, TextureAtlas.AtlasRegion region) {
        final ShaderProgram shader = ShaderProgramHolder.getSingleColorShader();
        white = new AtlasImage(region) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Reset to the default shader so later actors in the batch are not drawn
                // single-colored.
                batch.setShader(shader);
                super.draw(batch, parentAlpha);
                batch.setShader(null);
            }
        };
        imageGroup.addActor(white);
        // Scale, origin and position are copied from the image so the overlay lines up with it.
        // It stays hidden until blink.
        white.setScale(image.getScaleX());
        white.setVisible(false);
        white.setOrigin(image.getOriginX(), image.getOriginY());
        white.setPosition(image.getX(), image.getY());
        white.setColor(1, 1, 1, 0.1f);
        // The overlay alpha pulses between 0.1 and 0.85, each leg taking 0.5 s.
        final RepeatAction action = Actions.forever(Actions.sequence(
                Actions.alpha(0.85f, 0.5f, Interpolation.fade),
                Actions.alpha(0.1f, 0.5f, Interpolation.fade)));
        white.addAction(action);
    }
}
