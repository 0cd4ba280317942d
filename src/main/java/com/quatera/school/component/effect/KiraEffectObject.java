package com.quatera.school.component.effect;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.TextureRegionAnimation;
import com.quatera.school.constant.TextureAtlasConstants;

/**
 * Looping sparkle drawn behind rewards. It plays the "kira" frames of the effect atlas until the
 * owner removes it. Its own scale stays 1, so callers may scale it relative to getScaleX().
 */
public class KiraEffectObject extends AbstractComponent {

    private static final float FRAME_DURATION = 0.1f;

    private final AssetManager assetManager;

    // 経過時間
    private float time;

    private Array<TextureAtlas.AtlasRegion> regions;

    private AtlasImage currentImage;

    private TextureRegionAnimation animation;

    private int index;

    public KiraEffectObject(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    @Override
    public void init() {
        // init runs again on every new parent; the animation keeps going instead of being rebuilt.
        if (currentImage != null) {
            return;
        }
        final TextureAtlas animationAtlas = assetManager.get(TextureAtlasConstants.EFFECT, TextureAtlas.class);
        regions = animationAtlas.findRegions("kira");
        animation = new TextureRegionAnimation(FRAME_DURATION, regions, Animation.PlayMode.LOOP);

        currentImage = new AtlasImage(regions.first());
        currentImage.setOrigin(Align.bottomLeft);
        currentImage.setScale(1f / TextureAtlasConstants.EFFECT_SCALE);
        addActor(currentImage);
        setSize(currentImage.getWidth() * currentImage.getScaleX(), currentImage.getHeight() * currentImage.getScaleY());
        setOrigin(Align.center);
        setTouchable(Touchable.disabled);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Wrapped to one cycle so the time does not grow without bound while the effect stays up.
        time = (time + delta) % animation.getAnimationDuration();
        final int frame = animation.getKeyFrameIndex(time);
        if (index != frame) {
            index = frame;
            currentImage.updateAtlasRegion(regions.get(index));
        }
    }
}
