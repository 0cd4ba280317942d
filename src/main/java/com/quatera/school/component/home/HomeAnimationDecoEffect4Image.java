/*
 * Plays a character animation composited into a decoration's layers, using whichever character
 * link the caller passes. setupImage builds, for each link of the item, a five-slot animation
 * array with the character layer inserted among the four decoration layers, once for the normal
 * view and once for the mirrored view, plus an offset record per link id. setState(1, link,
 * callback) starts a 0.048 s loop that samples the chosen array at the shared time. draw fades the
 * character layer in during the 0.25 s before time 0 and out after the animation ends. At 0.5 s
 * past the end the state returns to 0 with a null link, so draw falls back to the parent's looping
 * deco.
 */
package com.quatera.school.component.home;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.school.component.TextureRegionAnimation;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.AnimationLink2;
import com.quatera.school.entity.staticdata.AnimationLink2Holder;
import com.quatera.school.entity.staticdata.RoomShop;
import com.quatera.school.framework.Logger;

public class HomeAnimationDecoEffect4Image extends HomeAnimationDecoImage implements HomeEffect4Interface {
    /**
     * Per link id: five slots whose index is the final layer position, with empty layers keeping
     * their slot.
     */
    IntMap<TextureRegionAnimation[]> animeMap = new IntMap<>();
    IntMap<TextureRegionAnimation[]> animeFlipMap = new IntMap<>();
    /**
     * Per link id: character slot index, x offset and y offset, read by draw.
     */
    IntMap<int[]> offsetPositionMap = new IntMap<>();

    Array<AnimationLink2> links;
    private int state;
    private AnimationLink2 currentLink;
    private final TextureAtlas charaAtlas;
    private final TextureAtlas decoAtlas;

    public HomeAnimationDecoEffect4Image(AssetManager assetManager, RoomShop home) {
        super(assetManager, home);
        this.charaAtlas = assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
        this.decoAtlas = assetManager.get(TextureAtlasConstants.HOME_DECO, TextureAtlas.class);
    }

    @Override
    public void setupImage() {
        super.setupImage();

        this.links = AnimationLink2Holder.INSTANCE.getCharas(home.id);

        makeAnime(animeMap, false);
        makeAnime(animeFlipMap, true);
    }

    private void makeAnime(IntMap<TextureRegionAnimation[]> animes, boolean isFlip) {
        if (links == null) {
            return;
        }
        for (AnimationLink2 animationLink2 : links) {
            Array<String[]> layers = new Array<>();
            layers.add(animationLink2.layer1);
            layers.add(animationLink2.layer2);
            layers.add(animationLink2.layer3);
            layers.add(animationLink2.layer4);

            // chara_priority counts from 1: priority 2 inserts the character layer at index 1 and
            // pushes layer2..layer4 down one. Index 0 is drawn last, so priority 1 puts the
            // character on top. 0 adds no character layer.
            if (animationLink2.chara_priority > 0) {
                // The mirrored set uses the link's dedicated mirrored frames when it has them,
                // otherwise the same frames, which draw then mirrors.
                if (isFlip) {
                    if (animationLink2.chara_layer_flip != null) {
                        layers.insert(animationLink2.chara_priority - 1, animationLink2.chara_layer_flip);
                    } else {
                        layers.insert(animationLink2.chara_priority - 1, animationLink2.chara_layer);
                    }
                } else {
                    layers.insert(animationLink2.chara_priority - 1, animationLink2.chara_layer);
                }
            }

            // Length comes from whichever layer ends up first, which is the character layer at
            // priority 1; e.g. 6 frames and loop_num 2 give 12 frames for every layer.
            int frameCount = layers.first().length * animationLink2.loop_num;
            TextureRegionAnimation[] targetAnime = new TextureRegionAnimation[5];
            int layerIndex = 0;
            for (String[] layer : layers) {
                Array<TextureRegion> regions = new Array<>();
                if (layer != null && layer.length > 0) {
                    // repeat the layer's frames until frameCount frames are collected
                    int count = 0;
                    do {
                        regions.add(getFrame(layer[count % layer.length]));
                    } while (++count < frameCount);
                    targetAnime[layerIndex] = new TextureRegionAnimation(animationLink2.anime_speed / 1000f, regions, Animation.PlayMode.NORMAL);
                }
                // The index advances for empty layers too, so slot positions match the order that
                // chara_priority refers to.
                layerIndex++;
            }
            animes.put(animationLink2.id, targetAnime);

            int[] positionOffset = new int[3];
            // With chara_priority 0 this is -1, which matches no layer index in draw, so no layer
            // gets an offset.
            positionOffset[0] = animationLink2.chara_priority - 1;
            positionOffset[1] = animationLink2.chara_position[0];
            positionOffset[2] = animationLink2.chara_position[1];
            offsetPositionMap.put(animationLink2.id, positionOffset);
        }
    }

    private TextureAtlas.AtlasSprite getFrame(String region) {
        if (region == null) {
            return null;
        }

        TextureAtlas.AtlasRegion atlasRegion;
        // Names prefixed with c come from the character atlas without the prefix, e.g. cwalk1 is
        // looked up as walk1; all other names come from the decoration atlas.
        if (region.startsWith("c")) {
            atlasRegion = charaAtlas.findRegion(region.substring(1));
        } else {
            atlasRegion = decoAtlas.findRegion(region);
        }


        if (atlasRegion == null) {
            Logger.debug("[ERROR] texture not found /region=" + region);
            return null;
        }
        return new TextureAtlas.AtlasSprite(atlasRegion);
    }

    @Override
    public void setState(int state, AnimationLink2 animationLink2, Runnable callback) {
        if (this.state == state) {
            return;
        }

        this.state = state;

        if (animationLink2 != null) {
            this.currentLink = animationLink2;
        } else {
            this.currentLink = null;
        }

        clearActions();

        if (state == 0) {
            time = 0;
            addNormalAction();
            callback.run();
        } else {
            // Starting 0.25 s early gives draw a fade-in window, during which refresh holds the
            // first frame.
            time = -0.25f;
            refresh();
            addAction(createTapAction(callback));
            Logger.debug("tap anime start");
        }
    }

    @Override
    public float getAnimationTime(AnimationLink2 animationLink2) {
        // Always read from the unflipped set's slot 0, so mirrored and normal runs last equally
        // long.
        return animeMap.get(animationLink2.id)[0].getAnimationDuration();
    }

    @Override
    public int getState() {
        return state;
    }

    private Action createTapAction(final Runnable callback) {
        return Actions.forever(Actions.delay(0.048f, Actions.run(new Runnable() {
            public void run() {
                refresh();
                // Runs 0.5 s past the end so the 0.25 s fade-out can finish, then resets with a
                // null link so draw uses the parent's path.
                if (time >= HomeAnimationDecoEffect4Image.this.getAnimationTime(currentLink) + 0.5f) {
                    setState(0, null, callback);
                }
            }
        })));
    }

    @Override
    protected void refresh() {
        TextureRegionAnimation[] targetAnime = null;
        // Also reached from the parent's setupImage, where no link is set yet, so the first layers
        // there come from addNormalAction.
        if (this.currentLink == null) {
            return;
        }
        if (isFlip) {
            // The mirrored set is chosen only when the link has mirrored frames; without them the
            // normal set is drawn mirrored.
            if (this.currentLink.chara_layer_flip != null && this.currentLink.chara_layer_flip.length > 0) {
                targetAnime = animeFlipMap.get(this.currentLink.id);
            } else {
                targetAnime = animeMap.get(this.currentLink.id);
            }
        } else {
            targetAnime = animeMap.get(this.currentLink.id);
        }
        for (int i = 0; i < layers.length; i++) {
            layers[i] = null;
        }
        for (int i = 0; i < 5; i++) {
            if (targetAnime[i] == null) {
                continue;
            }

            TextureRegion region = targetAnime[i].getKeyFrame(time < 0 ? 0 : time);
            if (region == null) {
                continue;
            }

            layers[i] = (TextureAtlas.AtlasSprite) region;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (currentLink == null) {
            super.draw(batch, parentAlpha);
            return;
        }

        int[] targetIndex = offsetPositionMap.get(currentLink.id);

        for (int i = layers.length - 1; i >= 0; i--) {
            TextureAtlas.AtlasSprite sprite = layers[i];
            if (sprite == null) continue;
            sprite.setColor(getColor());
            sprite.setScale(getScaleX(), getScaleY());
            sprite.setOrigin(getOriginX(), getOriginY());

            // Centers each sprite horizontally on the actor's scaled width, while y stays at the
            // actor's bottom.
            float x = getX() + getWidth() / 2 * getScaleX() - sprite.getWidth() / 2 * sprite.getScaleX();
            float y = getY();

            // Only the character slot, and only during a tap, gets the offset and the fades.
            if (state == 1 && i == targetIndex[0]) {
                if (isFlip) {
                    // Offsets are scaled by 0.7 × HOME_SCALE, and the x offset is mirrored when
                    // flipped.
                    x -= targetIndex[1] * 0.7f * HOME_SCALE;
                } else {
                    x += targetIndex[1] * 0.7f * HOME_SCALE;
                }
                y += targetIndex[2] * 0.7f * HOME_SCALE;

                if (time < 0) {
                    // Fade-in: time -0.25 gives alpha 0, -0.125 gives 0.5, 0 gives 1.
                    sprite.setAlpha(Math.max(1 + time * 4, 0));
                }

                if (time > this.getAnimationTime(currentLink)) {
                    // Fade-out over 0.25 s after the end: 0.125 s past it gives 0.5, clamped to
                    // 0..1.
                    float a = 1 - (time - this.getAnimationTime(currentLink)) * 4;
                    if (a < 0) {
                        a = 0;
                    }
                    if (a > 1) {
                        a = 1;
                    }
                    sprite.setAlpha(a);
                }
            }

            if (currentLink.chara_layer_flip == null || currentLink.chara_layer_flip.length == 0) {
                sprite.setFlip(isFlip, false);
            } else {
                // The character slot is not mirrored here, because the mirrored set already holds
                // chara_layer_flip frames there.
                if (i == currentLink.chara_priority - 1) {
                    sprite.setFlip(false, false);
                } else {
                    sprite.setFlip(isFlip, false);
                }
            }
            sprite.setPosition(x, y);
            sprite.draw(batch, parentAlpha);
        }
    }


}
