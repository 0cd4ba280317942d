/*
 * Draws a room decoration whose layers each loop through frames from the decoration atlas.
 * setupImage turns layer1..layer4 of the item's animation link into looping sequences in fixed
 * slots. It then sizes the actor from the first frame found and starts a loop that copies each
 * sequence's current frame into the shared layers array every 0.05 s. act advances the time all
 * sampling reads, and draw paints that array back to front. Subclasses reuse time, refresh and
 * addNormalAction for their own modes.
 */
package com.quatera.school.component.home;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.TextureRegionAnimation;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.AnimationLink2;
import com.quatera.school.entity.staticdata.AnimationLink2Holder;
import com.quatera.school.entity.staticdata.RoomShop;
import com.quatera.school.framework.Logger;

public class HomeAnimationDecoImage extends HomeDecoImage {
    /**
     * Looked up once per item id; when null, setupImage leaves the actor with no size and no
     * actions.
     */
    protected final AnimationLink2 animationLink2;
    protected TextureRegionAnimation[] animes = new TextureRegionAnimation[4];
    /**
     * Seconds since the current mode began; advanced in act and reset by subclasses when they
     * switch mode.
     */
    protected float time;

    public HomeAnimationDecoImage(AssetManager assetManager, RoomShop home) {
        super(assetManager, home);
        this.animationLink2 = AnimationLink2Holder.INSTANCE.findAnimationDeco(home.id);
    }

    @Override
    public void setupImage() {
        if (animationLink2 == null) {
            Logger.debug("[ERROR] not found animation_link2/id=" + home.id);
            return;
        }
        TextureAtlas atlas = assetManager.get(TextureAtlasConstants.HOME_DECO);

        Array<String[]> layers = new Array<>();
        layers.add(animationLink2.layer1);
        layers.add(animationLink2.layer2);
        layers.add(animationLink2.layer3);
        layers.add(animationLink2.layer4);
        TextureAtlas.AtlasSprite base = null;
        int layerIndex = 0;
        // layerIndex advances for null layers too, so layerN always lands in slot N-1.
        for (String[] layer : layers) {
            if (layer != null) {
                Array<TextureRegion> regions = new Array<>();
                for (String region : layer) {
                    if (region == null) {
                        // A null or missing frame keeps its place, so the other frames keep their
                        // timing and the layer is simply not drawn during that frame.
                        regions.add(null);
                    } else {
                        TextureAtlas.AtlasRegion atlasRegion = atlas.findRegion(region);
                        if (atlasRegion == null) {
                            Logger.debug("[ERROR] texture not found /region=" + region);
                            regions.add(null);
                        } else {
                            TextureAtlas.AtlasSprite sprite = new TextureAtlas.AtlasSprite(atlasRegion);
                            regions.add(sprite);
                            // base is the first frame found in any layer, and it sets the actor's
                            // size.
                            if (base == null) {
                                base = sprite;
                            }
                        }
                    }
                }
                if (regions.size > 0) {
                    animes[layerIndex] = new TextureRegionAnimation(animationLink2.anime_speed / 1000f, regions, Animation.PlayMode.LOOP);
                }
            }
            layerIndex++;
        }
        // If no frame was found, the actor gets no size, scale or action.
        if (base == null) {
            return;
        }
        refresh();
        float scale = 7f / TextureAtlasConstants.SCALE * 60f / 82f;
        setSize(base.getWidth(), base.getHeight());
        setScale(scale);
        // Scale and flip then pivot around the bottom center.
        setOrigin(Align.bottom);
        addNormalAction();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // time keeps growing, and the looping play mode is what wraps it back to the start.
        time += delta;
    }

    protected void refresh() {
        for (int i = 0; i < layers.length; i++) {
            layers[i] = null;
        }

        // Only four slots are filled here, so slot 4 stays cleared.
        for (int i = 0; i < 4; i++) {
            if (animes[i] == null) {
                continue;
            }

            TextureAtlas.AtlasSprite region = (TextureAtlas.AtlasSprite) animes[i].getKeyFrame(time);
            if (region == null) {
                continue;
            }

            layers[i] = region;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Back to front: layers[0] is painted last and so appears on top.
        for (int i = layers.length - 1; i >= 0; i--) {
            TextureAtlas.AtlasSprite sprite = layers[i];
            if (sprite == null) continue;

            // Each sprite copies the actor's scale, origin, tint, position and flip, so all layers
            // share one anchor.
            sprite.setScale(getScaleX(), getScaleY());
            sprite.setOrigin(getOriginX(), getOriginY());
            sprite.setColor(getColor());
            sprite.setPosition(getX(), getY());
            sprite.setFlip(isFlip, false);
            sprite.draw(batch, parentAlpha);
        }
    }

    /**
     * Sets frame 0 at once so something shows before the first 0.05 s delay; after that, frames
     * change at most 20 times per second whatever anime_speed is.
     */
    protected void addNormalAction() {
        for (int i = 0; i < layers.length; i++) {
            layers[i] = null;
        }

        for (int i = 0; i < 4; i++) {
            if (animes[i] == null) {
                continue;
            }

            TextureRegion region = animes[i].getKeyFrame(0);
            if (region == null) {
                continue;
            }

            layers[i] = (TextureAtlas.AtlasSprite) region;
        }

        addAction(Actions.forever(Actions.delay(0.05f, Actions.run(new Runnable() {
            public void run() {
                for (int i = 0; i < layers.length; i++) {
                    layers[i] = null;
                }

                for (int i = 0; i < 4; i++) {
                    if (animes[i] == null) {
                        continue;
                    }

                    TextureRegion region = animes[i].getKeyFrame(time);
                    if (region == null) {
                        continue;
                    }

                    layers[i] = (TextureAtlas.AtlasSprite) region;
                }
            }
        }))));
    }

}
