package com.quatera.school.scene.farm;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;

/**
 * Bobbing arrow that points down at a tutorial target. Callers place it by its bottom (the tip)
 * and may rotate or scale it; the group's origin is its centre.
 */
public class TutorialArrow extends Group {
    private static final float IMAGE_SCALE = 0.4f;
    private static final float BOB_HEIGHT = 15f;

    public TutorialArrow(RootStage rootStage) {
        final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        // The region points down, as where it is used rotated or flipped elsewhere.
        final AtlasImage arrow = new AtlasImage(common.findRegion("tutori_icon_arrow")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        arrow.setOrigin(Align.bottom);
        arrow.setScale(IMAGE_SCALE);
        // The bob room is part of the size, so the tip still ends at the bottom edge.
        setSize(arrow.getWidth() * IMAGE_SCALE, arrow.getHeight() * IMAGE_SCALE + BOB_HEIGHT);
        addActor(arrow);
        arrow.setPosition(getWidth() / 2, 0, Align.bottom);
        setOrigin(Align.center);
        // Arrows sit on top of buttons, so they must never take the touches meant for them.
        setTouchable(Touchable.disabled);

        arrow.addAction(Actions.forever(Actions.sequence(
                Actions.moveBy(0, BOB_HEIGHT, 0.4f, Interpolation.sineOut),
                Actions.moveBy(0, -BOB_HEIGHT, 0.4f, Interpolation.sineIn))));
    }
}
