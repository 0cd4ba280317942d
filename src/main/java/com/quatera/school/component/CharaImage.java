/*
 * Plays a looping frame animation of a character as an actor. The constructor finds the animation
 * record for the character and animation id and builds one sprite per frame from atlas regions
 * named character-animation-frame. For some animation types it also builds a second frame set that
 * is used when flipped. act advances time and picks the current frame, and draw scales that sprite
 * so it fills the actor.
 */
package com.quatera.school.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.AnimationChara;
import com.quatera.school.entity.staticdata.AnimationCharaHolder;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.framework.Logger;
import java.util.Locale;

public class CharaImage extends Actor {
    /**
     * BASE_SCALE and BASE_SCALE_INV are reciprocals; the first converts atlas sprite size to actor
     * size.
     */
    public static final float BASE_SCALE = 7f / TextureAtlasConstants.SCALE;
    public static final float BASE_SCALE_INV = TextureAtlasConstants.SCALE / 7f;
    /**
     * Equals 1 - BASE_SCALE_INV; draw uses it to shift the sprite so its scaling pivot lands on
     * the actor's origin.
     */
    public static final float ORIGIN_COEFFICIENCY = 1.0f - (TextureAtlasConstants.SCALE / 7f);
    private final Chara chara;
    private final int animeId;
    Array<TextureAtlas.AtlasSprite> sprites = new Array<>();
    Array<TextureAtlas.AtlasSprite> flipSprites = new Array<>();
    boolean isFlip;
    AnimationChara animationChara;
    TextureRegionAnimation anime;
    public TextureAtlas.AtlasSprite layer1;
    private float time;
    Array<TextureAtlas.AtlasSprite> currentSprite;

    public CharaImage(AssetManager assetManager, Chara chara, int animeId) {
        this.chara = chara;
        this.animeId = animeId;

        final TextureAtlas charaAssetMgr = assetManager
                .get(TextureAtlasConstants.CHARA, TextureAtlas.class);

        AnimationChara p = AnimationCharaHolder.INSTANCE.findAnimation(chara.id, animeId);
        animationChara = p;
        // Without an animation record no frames exist, so act, draw and setFlip do nothing and the
        // actor keeps zero size.
        if (p == null) return;

        {
            for (int i : p.layer1) {
                final TextureAtlas.AtlasRegion ar = charaAssetMgr.findRegion(String.format(Locale.ROOT, "%d-%d-%d", animationChara.character_id, animationChara.animation_id, i));
                sprites.add(new TextureAtlas.AtlasSprite(ar));
            }
            // Types above 1 name the mirrored frames by adding the type to each frame number:
            // frames 1, 2 and 3 with type 3 read regions 4, 5 and 6.
            if (animationChara.animation_type > 1) {
                for (int i : p.layer1) {
                    try {
                        final TextureAtlas.AtlasRegion ar = charaAssetMgr.findRegion(String.format(Locale.ROOT, "%d-%d-%d", animationChara.character_id, animationChara.animation_id, i + animationChara.animation_type));
                        flipSprites.add(new TextureAtlas.AtlasSprite(ar));
                    } catch (Exception e) {
                        Logger.debug("error chara=" + chara.name_ja + "/frame=" + i, e);
                    }
                }
            }

        }

        currentSprite = sprites;
        layer1 = sprites.first();

        setSize(layer1.getWidth() * BASE_SCALE, layer1.getHeight() * BASE_SCALE);
        setOrigin(Align.center);

        // Frame duration is speed divided by 1000; for example, speed 100 gives 0.1 per frame.
        anime = new TextureRegionAnimation(p.speed / 1000f, sprites);
        anime.setPlayMode(Animation.PlayMode.LOOP);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (anime == null) return;
        time += delta;
        // The index from the animation built on sprites also selects into the flipped set, so both
        // sets share the same timing.
        int frame = anime.getKeyFrameIndex(time);
        layer1 = currentSprite.get(frame);
    }

    @Override
    public void draw(Batch batch, float alpha) {
        if (layer1 != null) {
            layer1.setColor(this.getColor());
            float x = getOriginX();
            float y = getOriginY();
            // The sprite pivots at the origin times BASE_SCALE_INV in its unscaled space and is
            // placed at the origin times ORIGIN_COEFFICIENCY. The pivot then lands on
            // getX()+originX, and at actor scale 1 the sprite's lower-left corner lands on getX(),
            // getY().
            layer1.setPosition(getX() + x * ORIGIN_COEFFICIENCY, getY() + y * ORIGIN_COEFFICIENCY);
            layer1.setOrigin(x * BASE_SCALE_INV, y * BASE_SCALE_INV);
            layer1.setScale(getScaleX() * BASE_SCALE, getScaleY() * BASE_SCALE);
            layer1.draw(batch, alpha);
        }
    }

    public void setFlip(boolean isFlip) {
        if (animationChara == null) return;
        // The in-place flip below toggles, so setting the same value again must not flip a second
        // time.
        if (this.isFlip == isFlip) return;
        this.isFlip = isFlip;

        if (animationChara.animation_type > 1) {
            if (currentSprite == sprites) {
                currentSprite = flipSprites;
            } else {
                currentSprite = sprites;
            }
        } else {
            // Only sprites is mirrored; flipSprites is not used for these types.
            for (Sprite sprite : sprites) {
                sprite.flip(true, false);
            }
        }
    }

    public boolean isFlip() {
        return isFlip;
    }
}
