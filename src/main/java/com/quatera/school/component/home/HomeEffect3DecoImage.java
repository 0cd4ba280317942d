/*
 * Draws a home decoration that can play a one-shot tap animation over its still image. setupImage
 * loads the still sprite by the home id and, when a tap link exists, builds one frame animation
 * per non-empty layer. setState switches between the still image (0) and playing (any other
 * value). While playing, a repeating action copies the key frames at stateTime into layers, act
 * advances stateTime, and draw paints every non-null layer with the actor's transform.
 */
package com.quatera.school.component.home;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.TextureRegionAnimation;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.AnimationLink2;
import com.quatera.school.entity.staticdata.AnimationLink2Holder;
import com.quatera.school.entity.staticdata.RoomShop;
import com.quatera.school.framework.Logger;

public class HomeEffect3DecoImage extends HomeDecoImage implements HomeEffect3Interface {
    private final TextureAtlas decoAtlas;
    TextureAtlas.AtlasSprite defaultImage;
    private Action currentAction;
    private int state;
    /**
     * Holds up to five layer animations, filled from index 0. With four source layers in
     * setupImage, slot 4 stays null.
     */
    TextureRegionAnimation[] animes = new TextureRegionAnimation[5];
    AnimationLink2 animationLink2;
    /**
     * Number of frames each layer animation is stretched to: the first layer's length times
     * loop_num, or 0 when the first layer is null.
     */
    int frameCount;
    float stateTime;

    public HomeEffect3DecoImage(final AssetManager assetManager, final RoomShop home) {
        super(assetManager, home);
        this.decoAtlas = assetManager.get(TextureAtlasConstants.HOME_DECO, TextureAtlas.class);
    }

    @Override
    public void setupImage() {
        String key = String.valueOf(home.id);
        TextureAtlas.AtlasRegion region = decoAtlas.findRegion(key);
        if (region != null) {
            defaultImage = layers[0] = new TextureAtlas.AtlasSprite(region);
            setSize(layers[0].getWidth(), layers[0].getHeight());
            setOrigin(layers[0].getOriginX(), layers[0].getOriginY());
        } else {
            Logger.debug("not found key=" + key);
        }
        setScale(BASE_SCALE);
        // Overrides the origin taken from the region above, so scaling pivots on the bottom-left
        // corner.
        setOrigin(Align.bottomLeft);

        this.animationLink2 = AnimationLink2Holder.INSTANCE.findTap(home.id);
        // Without a tap link the animations stay empty, and createTapAction falls back to a short
        // delayed reset.
        if (animationLink2 == null) return;
        Array<String[]> files = new Array<>();
        files.add(animationLink2.layer1);
        files.add(animationLink2.layer2);
        files.add(animationLink2.layer3);
        files.add(animationLink2.layer4);
        // Example: a first layer of 6 frames with loop_num 2 gives 12, so every layer animation
        // holds 12 frames.
        frameCount = files.first() == null ? 0 : files.first().length * animationLink2.loop_num;
        int i = 0;
        outer:
        for (final String[] array : files) {
            final Array<TextureRegion> frames = new Array<>();
            // Null or empty layers are skipped without advancing i, so the built animations sit in
            // animes without gaps.
            if (array != null && array.length > 0) {
                int j = 0;
                // repeat the layer's frames until the first layer's total frame count is reached
                while (true) {
                    for (final String file : array) {
                        TextureAtlas.AtlasSprite frame = getFrame(file);
                        frames.add(frame);
                        j++;
                        if (j >= frameCount) {
                            // anime_speed is milliseconds per frame, so 50 becomes 0.05 s. With
                            // frameCount 12, a 5-frame layer is cycled 5, 5, then 2 frames.
                            animes[i] = new TextureRegionAnimation(animationLink2.anime_speed / 1000F, frames, Animation.PlayMode.NORMAL);
                            i++;
                            continue outer;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh sprite for one frame name, or returns null, logging when the atlas lacks the
     * name. A null frame still takes a slot in the animation.
     */
    private TextureAtlas.AtlasSprite getFrame(String region) {
        if (region == null) return null;
        {
            TextureAtlas.AtlasRegion ret = decoAtlas.findRegion(region);
            if (ret == null) {
                Logger.debug("[ERROR] texture not found /region=" + region);
                return null;
            }
            return new TextureAtlas.AtlasSprite(ret);
        }
    }

    @Override
    public void setState(final int type, final Runnable onFinished) {
        // Asking for the current state again is ignored, so a second tap while playing does not
        // restart the animation.
        if (state == type) return;
        state = type;
        // State 0 restores the still image, clears the overlay layers and reports completion at
        // once.
        if (type == 0) {
            if (currentAction != null) removeAction(currentAction);
            layers[0] = defaultImage;
            layers[1] = layers[2] = layers[3] = layers[4] = null;
            onFinished.run();
            return;
        }
        stateTime = 0F;
        currentAction = createTapAction(onFinished);
        addAction(currentAction);
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void act(final float delta) {
        stateTime += delta;
        super.act(delta);
    }

    private Action createTapAction(final Runnable onFinished) {
        if (animationLink2 == null) {
            Logger.debug("[error] not found animation_link2/id=" + home.id);
            return Actions.delay(0.1f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    // With no link, the reset happens after 0.1 s and still goes through setState,
                    // so onFinished runs.
                    HomeEffect3DecoImage.this.removeAction(currentAction);
                    currentAction = null;
                    setState(0, onFinished);
                }
            }));
        }
        // Every 0.048 s the layers are refreshed from the animations at stateTime. A null slot or
        // a null frame clears that layer.
        return Actions.forever(Actions.delay(0.048f, Actions.run(new Runnable() {
            @Override
            public void run() {
                for (int index = 0; index < 5; index++) {
                    if (animes[index] == null) {
                        layers[index] = null;
                    } else {
                        TextureRegion frame = animes[index].getKeyFrame(stateTime);
                        if (frame == null) {
                            layers[index] = null;
                        } else {
                            layers[index] = (TextureAtlas.AtlasSprite) frame;
                        }
                    }
                }
                // Ends after frameCount frames at anime_speed ms each, e.g. 12 × 50 ms = 0.6 s.
                // Removing the action first stops it firing again, and setState(0) restores the
                // still image and calls onFinished.
                if (stateTime >= (frameCount * animationLink2.anime_speed) / 1000F) {
                    HomeEffect3DecoImage.this.removeAction(currentAction);
                    currentAction = null;
                    setState(0, onFinished);
                }
            }
        })));
    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        // Each sprite takes the actor's scale, origin, tint, position and flip, so all layers
        // stack at the same spot.
        for (final TextureAtlas.AtlasSprite sprite : layers) {
            if (sprite == null) continue;
            sprite.setScale(getScaleX(), getScaleY());
            sprite.setOrigin(getOriginX(), getOriginY());
            sprite.setColor(getColor());
            sprite.setPosition(getX(), getY());
            sprite.setFlip(isFlip, false);
            sprite.draw(batch, parentAlpha);
        }
    }
}
