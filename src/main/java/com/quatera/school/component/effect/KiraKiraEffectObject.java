/*
 * Plays a sparkle burst by hand. Each init clears the group, loads the frames and shows the first
 * one in a group sized to it. Each act adds the frame delta to the elapsed time and swaps the
 * image's region only when the key frame index changes. Once the time runs past the last frame,
 * act removes the group from its parent.
 */
package com.quatera.school.component.effect;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.TextureRegionAnimation;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.framework.RootStage;

/**
 * One-shot sparkle burst ("kirakira" frames of the effect atlas). Like FlareEffectObject it
 * removes itself from its parent once the last frame has played, so callers never remove it.
 */
public class KiraKiraEffectObject extends AbstractComponent {

    /**
     * The burst lasts frame count × 0.08 s; for example, 10 frames end after 0.8 s.
     */
    private static final float FRAME_DURATION = 0.08f;

    private final RootStage rootStage;

    // 経過時間
    private float time;

    private Array<TextureAtlas.AtlasRegion> regions;

    private AtlasImage currentImage;

    private TextureRegionAnimation animation;

    private int index;

    public KiraKiraEffectObject(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void init() {
        // Each new parent starts the burst over from the first frame.
        clearChildren();
        time = 0;
        index = 0;

        final TextureAtlas animationAtlas = rootStage.assetManager.get(TextureAtlasConstants.EFFECT, TextureAtlas.class);
        regions = animationAtlas.findRegions("kirakira");
        // NORMAL play mode stops at the last frame, so isAnimationFinished turns true and act can
        // remove the burst.
        animation = new TextureRegionAnimation(FRAME_DURATION, regions, Animation.PlayMode.NORMAL);

        currentImage = new AtlasImage(regions.first());
        currentImage.setOrigin(Align.bottomLeft);
        currentImage.setScale(1f / TextureAtlasConstants.EFFECT_SCALE);
        addActor(currentImage);
        // As in the halo, the bottom-left scale origin lets the group size match the drawn image.
        setSize(currentImage.getWidth() * currentImage.getScaleX(), currentImage.getHeight() * currentImage.getScaleY());
        setOrigin(Align.center);
        setTouchable(Touchable.disabled);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        time += delta;

        // This check comes before the frame lookup, so no region swap happens once the time is
        // past the end.
        if (animation.isAnimationFinished(time)) {
            remove();
        } else if (index != animation.getKeyFrameIndex(time)) {
            index = animation.getKeyFrameIndex(time);
            currentImage.updateAtlasRegion(regions.get(index));
        }
    }
}
