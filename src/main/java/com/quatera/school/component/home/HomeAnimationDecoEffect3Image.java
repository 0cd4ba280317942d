/*
 * Adds a one-shot tap animation to a looping animated decoration. After the parent builds its
 * looping layers, setupImage looks up a tap link for the room item and expands its layers into up
 * to five frame sequences of equal length. setState switches between the parent's looping action
 * (state 0) and a tap action that copies those sequences into the shared layers array every 0.05
 * s. The parent's act advances time; when the sequence in slot 0 has run its length, the tap
 * action returns to state 0 and runs the caller's callback.
 */
package com.quatera.school.component.home;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.TextureRegionAnimation;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.AnimationLink2;
import com.quatera.school.entity.staticdata.AnimationLink2Holder;
import com.quatera.school.entity.staticdata.RoomShop;
import com.quatera.school.framework.Logger;

public class HomeAnimationDecoEffect3Image extends HomeAnimationDecoImage implements HomeEffect3Interface {
    /**
     * Filled in packed order by makeAnime; slot 0 also decides when the tap action ends.
     */
    TextureRegionAnimation[] tapAnimes = new TextureRegionAnimation[5];
    int frameCount;
    TextureAtlas.AtlasSprite baseSprite = null;
    private int state;
    /**
     * Kept so the tap action can remove itself once it finishes.
     */
    private Action currentAction;

    private final TextureAtlas decoAtlas;

    public HomeAnimationDecoEffect3Image(AssetManager assetManager, RoomShop home) {
        super(assetManager, home);
        this.decoAtlas = assetManager.get(TextureAtlasConstants.HOME_DECO, TextureAtlas.class);
    }

    /**
     * Only samples frames: time advances in the parent's act, so the tap's length depends on
     * elapsed time, not on how often this runs.
     */
    private Action createTapAction(final Runnable callback) {
        return Actions.forever(Actions.delay(0.05f, Actions.run(new Runnable() {
            public void run() {
                for (int i = 0; i < 5; i++) {
                    if (tapAnimes[i] == null) {
                        layers[i] = null;
                    } else {
                        TextureRegion region = tapAnimes[i].getKeyFrame(time);
                        if (region == null) {
                            layers[i] = null;
                        } else {
                            layers[i] = (TextureAtlas.AtlasSprite) region;
                        }
                    }
                }
                if (time >= tapAnimes[0].getAnimationDuration()) {
                    removeAction(currentAction);
                    currentAction = null;
                    setState(0, callback);
                }
            }
        })));
    }

    @Override
    public void setupImage() {
        super.setupImage();

        AnimationLink2 animationLink2 = AnimationLink2Holder.INSTANCE.findTap(home.id);

        if (animationLink2 == null) {
            return;
        }

        makeAnime(animationLink2, tapAnimes);
    }

    @Override
    public void setState(int state, Runnable callback) {
        // A call with the current state does nothing, so the callback runs only on a real switch
        // back to 0.
        if (this.state == state) {
            return;
        }

        this.state = state;
        // Drops the active sampling loop, so the normal and tap loops never run together.
        clearActions();

        if (state == 0) {
            time = 0;
            addNormalAction();
            // Runs synchronously, so callback must not be null when switching to state 0.
            callback.run();
        } else {
            time = 0;
            addAction(currentAction = createTapAction(callback));
            Logger.debug("tap anime start");
        }
    }

    @Override
    public int getState() {
        return state;
    }

    /**
     * Every layer gets layer1.length × loop_num frames. Shorter layers repeat cyclically. For
     * example, with layer1 at 4 frames and loop_num 3, a 2-frame layer becomes a,b,a,b… for 12
     * frames. A null or empty layer gets no slot, and the following layers move
     * down one index.
     */
    private void makeAnime(AnimationLink2 animationLink2, TextureRegionAnimation[] targetAnime) {
        Array<String[]> layers = new Array<>();
        layers.add(animationLink2.layer1);
        layers.add(animationLink2.layer2);
        layers.add(animationLink2.layer3);
        layers.add(animationLink2.layer4);

        int frameCount = layers.first().length;
        this.frameCount = animationLink2.loop_num * frameCount;
        int layerIndex = 0;
        for (String[] layer : layers) {
            Array<TextureRegion> regions = new Array<>();
            if (layer != null && layer.length > 0) {
                // repeat the layer's frames until frameCount frames are collected
                int count = 0;
                // The do-while adds at least one frame, so a loop_num of 0 still yields a
                // one-frame sequence.
                do {
                    regions.add(getFrame(layer[count % layer.length]));
                } while (++count < this.frameCount);
                // anime_speed is divided by 1000 (e.g. 100 becomes 0.1), and NORMAL mode plays the
                // sequence once instead of looping.
                targetAnime[layerIndex] = new TextureRegionAnimation(animationLink2.anime_speed / 1000f, regions, Animation.PlayMode.NORMAL);
                layerIndex++;
            }
        }

    }

    private TextureAtlas.AtlasSprite getFrame(String region) {
        if (region == null) {
            return null;
        }

        TextureAtlas.AtlasRegion atlasRegion = decoAtlas.findRegion(region);
        if (atlasRegion == null) {
            Logger.debug("[ERROR] texture not found /region=" + region);
            return null;
        }
        // A new sprite per lookup gives every frame its own instance, so draw can set scale and
        // position on one without touching another.
        return new TextureAtlas.AtlasSprite(atlasRegion);
    }
}
