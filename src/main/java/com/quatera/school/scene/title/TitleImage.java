/*
 * Builds title artwork actors from the "image/title.txt" atlas, which must already be loaded.
 * create returns a plain image when min_stop_sec is 0; otherwise it returns a TitleImage, which
 * plays its phase frames once, holds the stop_phase frame for a pause, and repeats. Region names
 * come from formatRegionName. In English, a missing "_en" region falls back to the name without
 * the suffix.
 */
package com.quatera.school.scene.title;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.TextureRegionAnimation;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.staticdata.AnimationTitle;
import com.quatera.school.framework.RootStage;
import java.util.Locale;

public class TitleImage extends Actor {

    /**
     * A zero min_stop_sec means a still image, which always uses phase 1 of the title.
     */
    public static Actor create(RootStage rootStage,AnimationTitle ad) {
        TextureAtlas titleTexture = rootStage.assetManager.get("image/title.txt");
        if(ad.min_stop_sec == 0) {
            String regionName = formatRegionName(ad.id,1,rootStage.getEnvironment().getLang());
            TextureAtlas.AtlasRegion r = titleTexture.findRegion(regionName);
                // The fallback applies only to EN; other non-JA languages also get the "_en"
                // suffix but have no fallback, so their region may be null.
                if(rootStage.getEnvironment().getLang() == Lang.EN) {
                    if(r == null) {
                        regionName = regionName.replace("_en","");
                        r = titleTexture.findRegion(regionName);
                    }
                }
            return new AtlasImage(r);
        } else {
            return new TitleImage(rootStage,ad);
        }
    }

    private final AnimationTitle title;
    private final TextureRegionAnimation anime;
    /**
     * Holds only the regions that were found, so a missing phase shifts later frames down and the
     * positions no longer match phase numbers.
     */
    private final Array<TextureAtlas.AtlasSprite> sprites = new Array<>();
    private float stateTime;
    private float pauseTime;
    /**
     * Length in seconds of the current hold; it starts at 0 so that the first act call plays the
     * animation at once.
     */
    private float maxPauseTime;
    /**
     * Key frame index last shown; starting at -1 guarantees that the first frame differs and gets
     * applied.
     */
    private int index;
    private TextureAtlas.AtlasSprite layer1;

    public TitleImage(RootStage rootStage,AnimationTitle title) {
        this.title = title;
        this.maxPauseTime = 0;
        this.index = -1;
        this.pauseTime = 0;
        TextureAtlas titleTexture = rootStage.assetManager.get("image/title.txt");
        for (int i : title.anime_phase) {
            String regionName = formatRegionName(title.id,i,rootStage.getEnvironment().getLang());
            TextureAtlas.AtlasRegion r = titleTexture.findRegion(regionName);
                if(rootStage.getEnvironment().getLang() == Lang.EN) {
                    if(r == null) {
                        regionName = regionName.replace("_en","");
                        r = titleTexture.findRegion(regionName);
                    }
                }
            if (r != null) {
                sprites.add(new TextureAtlas.AtlasSprite(r));
            }
        }
        // anime_speed is milliseconds per frame, for example 100 becomes 0.1 s. NORMAL play mode
        // runs once, so isAnimationFinished eventually becomes true.
        this.anime = new TextureRegionAnimation(title.anime_speed / 1000f, sprites, Animation.PlayMode.NORMAL);
        // stop_phase is 1-based into sprites: a stop_phase of 3 uses sprites[2]. A value beyond
        // the number of found sprites makes get throw.
        this.layer1 = sprites.get(title.stop_phase-1);
        setSize(layer1.getWidth(), layer1.getHeight());
        setOrigin(Align.center);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // maxPauseTime starts at 0, so the animation plays at once. pauseTime counts seconds and
        // is compared directly with maxPauseTime, which is also in seconds.
        if (pauseTime < maxPauseTime) {
            pauseTime += delta;
            layer1 = sprites.get(title.stop_phase-1);
        } else {
            // Once the single play has finished, the next hold length is chosen: it is fixed when
            // min and max are equal, and random between them otherwise. Resetting stateTime makes
            // the animation restart from frame 0 after the hold.
            stateTime += delta;
            if (anime.isAnimationFinished(stateTime)) {
                if (title.min_stop_sec == title.max_stop_sec) {
                    maxPauseTime = title.min_stop_sec;
                } else {
                    maxPauseTime = MathUtils.random(title.min_stop_sec, title.max_stop_sec);
                }
                pauseTime = 0;
                stateTime = 0;
            } else {
                // The sprite is swapped only when the key frame index changes, not on every tick.
                if(anime.getKeyFrameIndex(stateTime) != index) {
                    index = anime.getKeyFrameIndex(stateTime);
                    layer1 = sprites.get(index);
                }
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (layer1 != null) {
            // The actor's colour, position, origin and scale are copied onto the sprite before
            // drawing, so actions on the actor affect the artwork; rotation is not copied.
            layer1.setColor(getColor());
            layer1.setPosition(getX(), getY());
            layer1.setOrigin(getOriginX(), getOriginY());
            layer1.setScale(getScaleX(), getScaleY());
            layer1.draw(batch, parentAlpha);
        }
    }

    private static String formatRegionName(int id, int phase,Lang lang) {
        int idSeed;
        // A four-digit id drops its last digit, so 1234 at phase 2 becomes "title123-2", while 56
        // at phase 1 stays "title56-1". Any language but JA then gets the suffix, giving
        // "title56-1_en". Locale.ROOT keeps the digits ASCII.
        if(Integer.toString(id).length() == 4) {
        idSeed = id / 10;
    }else {
        idSeed = id;
    }
    String regionName = String.format(Locale.ROOT, "title%d-%d", idSeed, phase);
        if(lang != Lang.JA) {
        regionName += "_en";
    }
        return regionName;
}
}
