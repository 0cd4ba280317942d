/*
 * Tappable 200×200 group that shows a box image with a sparkle effect on top. Every tap is
 * forwarded to the abstract onTap, which the creator supplies; repeated taps are not filtered
 * here.
 */
package com.quatera.school.scene.social.view;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.effect.KiraEffectObject;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public abstract class MBoxObject extends Group {
    private final RootStage rootStage;

    public MBoxObject(final RootStage rootStage) {
        this.rootStage = rootStage;
        // The fixed size is both the tap hit area and the frame the centring helpers use for the
        // children.
        setSize(200, 200);

        TextureAtlas atlas = rootStage.assetManager.get("image/social/social.txt");
        TextureAtlas.AtlasRegion region = atlas.findRegion("social_box");
        final AtlasImage atlasImage = new AtlasImage(region);
        addActor(atlasImage);
        PositionUtil.setCenter(atlasImage, 0, 0);

        KiraEffectObject kiraEffectObject = new KiraEffectObject(rootStage.assetManager);
        addActor(kiraEffectObject);
        PositionUtil.setCenter(kiraEffectObject, 0, -10);
        // Shrinks the sparkle relative to whatever scale it already has.
        kiraEffectObject.setScale(kiraEffectObject.getScaleX()*0.66f);


        addListener(new ActorGestureListener() {
            @Override
            public void tap(final InputEvent event, final float x, final float y, final int count, final int button) {
                onTap();
            }
        });
    }

    public abstract void onTap();
}
