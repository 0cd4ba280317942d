/*
 * One-shot flare animation that removes itself when it finishes. init loads the "flare" regions
 * from the effect atlas, builds a 0.12 s-per-frame NORMAL animation and shows the first frame.
 * Each act adds delta to the elapsed time. It swaps the image's region only when the key frame
 * index changes, and removes the object once the animation reports that it is finished. init must
 * run before act, because act dereferences animation and regions.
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

public class FlareEffectObject extends AbstractComponent {

    /**
     * Divided by EFFECT_SCALE in init, so the displayed size is SCALE relative to the atlas scale.
     */
    private static final float SCALE = 1f;

    private final RootStage rootStage;

    // 経過時間
    private float time;

    // テクスチャリージョンリスト
    private Array<TextureAtlas.AtlasRegion> regions;

    // アクター
    private AtlasImage currentImage;

    // アニメーション
    private TextureRegionAnimation animation;

    // 現在のインデックス
    private int index;

    public FlareEffectObject(RootStage rootStage) {
        this.rootStage = rootStage;
        // 経過時間
        time = 0;
    }

    @Override
    public void init() {

        // テクスチャリストを読み込み
        TextureAtlas animationAtlas = rootStage.assetManager.get(TextureAtlasConstants.EFFECT, TextureAtlas.class);
        // Every region named "flare" is loaded. regions.first() below assumes that at least one
        // exists.
        regions = animationAtlas.findRegions("flare");

        // アニメーション作成
        animation = new TextureRegionAnimation(0.12f, regions, Animation.PlayMode.NORMAL);

        // アニメーションノード作成
        currentImage = new AtlasImage(regions.first());
        currentImage.setOrigin(Align.bottomLeft);
        currentImage.setScale(SCALE / TextureAtlasConstants.EFFECT_SCALE);
        addActor(currentImage);
        // The group is sized to the scaled image, and the centre origin is set only after that, so
        // it is computed from this size.
        setSize(currentImage.getWidth() * currentImage.getScaleX(), currentImage.getHeight() * currentImage.getScaleY());
        setOrigin(Align.center);
        setTouchable(Touchable.disabled);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        time += delta;

        // アニメーション完了
        if (animation.isAnimationFinished(time)) {
            remove();

            // アニメーション途中
        } else if (index != animation.getKeyFrameIndex(time)) {
            index = animation.getKeyFrameIndex(time);
            currentImage.updateAtlasRegion(regions.get(index));
        }
    }

    @Override
    public void dispose() {
        super.dispose();
    }

}
