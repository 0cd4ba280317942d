/*
 * Plays a tap animation on a shop decoration built from up to five stacked sprite layers, one of
 * which can be a character. setupImage loads the resting sprite and prebuilds, for each animation
 * link, a normal and a mirrored set of layer animations plus the character layer's index and
 * offset. A non-zero setState starts a repeating action that copies the current frames into layers
 * every 0.048 s until the animation plus half a second has passed. It then reverts to state 0 and
 * runs the caller's callback. draw stacks the layers and fades the character layer in and out
 * around the animation.
 */
package com.quatera.school.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.TextureRegionAnimation;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.AnimationLink;
import com.quatera.school.entity.staticdata.AnimationLinkHolder;
import com.quatera.school.entity.staticdata.FunctionDecoHolder;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.framework.Logger;

public class Effect4DecoImage extends DecoImage implements Effect4Interface {
    TextureAtlas.AtlasSprite defaultImage;
    /**
     * Five-slot animation arrays keyed by link id, where a null slot means that layer draws
     * nothing. The flipped map differs only in using chara_layer_flip for the character layer when
     * the link supplies it.
     */
    IntMap<TextureRegionAnimation[]> animeMap = new IntMap<>();
    IntMap<TextureRegionAnimation[]> animeFlipMap = new IntMap<>();
    /**
     * The index is chara_priority - 1, so a link with priority 0 stores -1, which matches no layer
     * index in draw.
     */
    IntMap<int[]> offsetPositionMap = new IntMap<>();   //int[] {レイヤー位置, x, y}
    /**
     * Seconds since the tap animation started. act adds each frame's delta, and setState starts it
     * at -0.25 so frame 0 holds while the character fades in.
     */
    float stateTime;
    Array<AnimationLink> links;

    private int state;
    private AnimationLink currentLink;
    private Action currentAction;
    private final TextureAtlas decoAtlas;
    private final TextureAtlas charaAtlas;

    @SuppressWarnings("ConstantConditions")
    public Effect4DecoImage(AssetManager assetManager, Shop shop) {
        super(assetManager, shop);
        this.func = FunctionDecoHolder.INSTANCE.findByShopId(shop.id);

        // Both atlases are fetched once here so getFrame can resolve every frame without repeated
        // AssetManager lookups.
        this.charaAtlas = assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
        this.decoAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
    }

    @Override
    public void setupImage() {
        final String idStr = Integer.toString(shop.id);

        final TextureAtlas decoAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
        TextureAtlas.AtlasRegion region = decoAtlas.findRegion(idStr);
        // Without a matching region the resting sprite stays null and size and origin are left
        // unchanged, so setState(0) would restore a null layer 0.
        if(region != null) {
            this.defaultImage = layers[0] = new TextureAtlas.AtlasSprite(region);
            setSize(layers[0].getWidth() * BASE_SCALE, layers[0].getHeight() * BASE_SCALE);
            setOrigin(layers[0].getOriginX(), layers[0].getOriginY());
        }
        this.setScale(BASE_SCALE);
        this.links = AnimationLinkHolder.INSTANCE.getCharas(shop.id);

        // Any failure while building frames is rethrown with the shop id attached, so the failing
        // shop shows in the stack trace.
        try {
            makeAnime(this.animeMap, false);
            makeAnime(this.animeFlipMap, true);
        } catch(RuntimeException e) {
            throw new RuntimeException("shop_id=" + shop.id, e);
        }
    }

    /**
     * Builds one set of up to five animations per link. The chara layer is inserted before
     * layer1..layer4 at chara_priority - 1, so priority 1 puts it at index 0. A layer with no
     * frames leaves its slot empty, so the chara layer stays at chara_priority - 1.
     */
    private void makeAnime(final IntMap<TextureRegionAnimation[]> target, final boolean isFlip) {
        if(this.links == null) {
            return;
        }
        for(AnimationLink link: this.links) {
            Array<String[]> shopLayers = new Array<>();
            shopLayers.add(link.layer1);
            shopLayers.add(link.layer2);
            shopLayers.add(link.layer3);
            shopLayers.add(link.layer4);
            if(link.chara_priority > 0) {
                if(isFlip) {
                    if(link.chara_layer_flip != null) {
                        shopLayers.insert(link.chara_priority - 1, link.chara_layer_flip);
                    } else {
                        shopLayers.insert(link.chara_priority - 1, link.chara_layer);
                    }
                } else {
                    shopLayers.insert(link.chara_priority - 1, link.chara_layer);
                }
            }
            // Every layer is filled to the first list's length times loop_num. For example, 4
            // frames with loop_num 2 gives 8 frames per layer.
            int frameCount = shopLayers.first().length * link.loop_num;
            TextureRegionAnimation[] animes = new TextureRegionAnimation[5];
            int index = 0;
            for(String[] layer: shopLayers) {
                Array<TextureAtlas.AtlasSprite> list = new Array<>();
                if(layer != null && layer.length > 0) {
                    // 少なくとも1フレームは追加する
                    int i = 0;
                    // Frames cycle through the layer, so a 3-frame layer filling 8 slots uses
                    // indices 0,1,2,0,1,2,0,1.
                    do {
                        String val = layer[i % layer.length];
                        list.add(getFrame(val));
                    } while (++i < frameCount);
                    // anime_speed is milliseconds per frame, so 40 becomes 0.04 s.
                    animes[index] = new TextureRegionAnimation(link.anime_speed / 1000f, list, Animation.PlayMode.NORMAL);
                }
                // index advances even for empty layers, so each animation keeps the slot number of
                // its source layer.
                index++;
            }
            target.put(link.id, animes);
            int[] offsetPosition = new int[3];
            offsetPosition[0] = link.chara_priority - 1;
            offsetPosition[1] = link.chara_position[0];
            offsetPosition[2] = link.chara_position[1];
            this.offsetPositionMap.put(link.id, offsetPosition);
        }
    }

    private TextureAtlas.AtlasSprite getFrame(String fileName) {
        if(fileName == null) {
            return null;
        }

        TextureAtlas.AtlasRegion region;
        // A leading "c" selects the character atlas with the prefix removed, so "c12" looks up
        // "12" there. Any other name is looked up unchanged in the deco atlas.
        if(fileName.startsWith("c")) {
            region = this.charaAtlas.findRegion(fileName.substring(1));
        } else {
            region = this.decoAtlas.findRegion(fileName);
        }
        if(region == null) {
            Logger.debug("[ERROR] texture not found " + "/region=" + fileName);
            // A missing region yields a null frame rather than an exception, so the layer shows
            // nothing on that frame.
            return null;
        }
        return new TextureAtlas.AtlasSprite(region);
    }


    @Override
    public void setState(final int state, final AnimationLink animationLink, final Runnable callback) {
        // Repeating the current state does nothing, and its callback is not run.
        if(this.state == state) {
            return;
        }
        this.state = state;

        if(animationLink != null) {
            this.currentLink = animationLink;
        } else {
            this.currentLink = null;
        }
        // Returning to state 0 stops the repeating action first, otherwise it would keep
        // overwriting the layers with animation frames.
        if(state == 0) {
            if(currentAction != null) {
                this.removeAction(currentAction);
                this.currentAction = null;
            }
            layers[0] = this.defaultImage;
            layers[1] = layers[2] = layers[3] = layers[4] = null;
            callback.run();
        } else {
            // Starting at -0.25 gives a quarter second in which refresh shows frame 0 while draw
            // raises the character layer's alpha from 0 to 1.
            stateTime = -0.25f;
            // Called immediately so the first frames appear now instead of after the action's
            // first 0.048 s delay.
            refresh();
            this.currentAction = this.createTapAction(callback);
            this.addAction(currentAction);
            Logger.debug("tap anime start");
        }
    }

    @Override
    public int getState() {
        return this.state;
    }


    @Override
    public void act(final float delta) {
        this.stateTime += delta;
        super.act(delta);
    }

    private Action createTapAction(final Runnable callback) {
        return Actions.forever(Actions.delay(0.048f,
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if(currentLink == null) {
                            return;
                        }

                        Effect4DecoImage.this.refresh();
                        // Draw's fade-out reaches zero 0.25 s after the end. The character
                        // therefore stays hidden another 0.25 s before setState(0) restores the
                        // resting sprite and runs the callback.
                        if(stateTime >= getAnimationTime(currentLink) + 0.5f) { //再生終了後に少し間をあけてから戻す
                            setState(0, null, callback);
                        }
                    }
                })));
    }

    /**
     * Uses the flipped set only when chara_layer_flip is present and has entries. Slot i goes
     * straight to layer i.
     */
    private void refresh() {
        TextureRegionAnimation[] animes;
        if(isFlip) {
            if(this.currentLink.chara_layer_flip != null && this.currentLink.chara_layer_flip.length > 0) {
                animes = this.animeFlipMap.get(currentLink.id);
            } else {
                animes = this.animeMap.get(currentLink.id);
            }
        } else {
            animes = this.animeMap.get(currentLink.id);
        }
        for(int i=0;i<5;i++) {
            if(animes[i] == null) {
                layers[i] = null;
            } else {
                // Negative stateTime is clamped to 0 so the first frame holds during the fade-in.
                TextureRegion region = animes[i].getKeyFrame(stateTime >= 0 ? stateTime : 0);
                if(region == null) {
                    layers[i] = null;
                } else {
                    layers[i] = (TextureAtlas.AtlasSprite) region;
                }
            }
        }
    }

    @Override
    public float getAnimationTime(AnimationLink link) {
        // Always measured on slot 0 of the unflipped set, so the flipped set's length is never
        // consulted.
        TextureRegionAnimation anime = this.animeMap.get(link.id)[0];
        return anime.getAnimationDuration();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        int targetLayer = 0;
        if(this.currentLink != null) {
            targetLayer = this.currentLink.id;
        }
        // With no current link, the entry for id 0 is looked up.
        int[] offsetPositions = this.offsetPositionMap.get(targetLayer);
        // Layers are drawn from slot 4 down to slot 0, so slot 0 ends up on top.
        for(int i=layers.length - 1;i>=0;i--) {
            if (layers[i] == null) {
                continue;
            }
            final TextureAtlas.AtlasSprite layer = layers[i];
            layer.setColor(getColor());
            layer.setScale(getScaleX(), getScaleY());
            layer.setOrigin(getOriginX(), getOriginY());

            // Each layer is centred horizontally on the actor's scaled width, and all layers share
            // the actor's bottom edge.
            float x = getX() + getWidth() / 2 * getScaleX() - (layer.getWidth() / 2 * layer.getScaleX());
            float y = getY();
            if (state == 1) {
                if (i == offsetPositions[0]) {
                    if(isFlip) {
                        x -= offsetPositions[1] * 0.7f;
                    } else {
                        x += offsetPositions[1] * 0.7f;
                    }
                    y += offsetPositions[2] * 0.7f;
                    // Fade-in uses alpha = 1 + 4t, so t = -0.1 gives 0.6, and alpha reaches 1 at t
                    // = 0.
                    if (stateTime < 0) {
                        float alpha = 1.0f + (stateTime * 4.0f);
                        if(alpha < 0) {
                            alpha = 0;
                        }
                        layer.setAlpha(alpha);
                    }
                    // Fade-out after the end: with a 0.8 s animation and stateTime 0.9, alpha = 1
                    // - 0.4 = 0.6, and it hits 0 at 1.05 s.
                    if(stateTime > getAnimationTime(this.currentLink)) {
                        float alpha = 1.0f - ((stateTime - getAnimationTime(this.currentLink)) * 4.0f);
                        if(alpha < 0) {
                            alpha = 0;
                        }
                        if(alpha > 1) {
                            alpha = 1;
                        }
                        layer.setAlpha(alpha);
                    }
                }
            }
            // When the link has mirrored character frames, the character layer is drawn unflipped
            // because refresh already picked those frames while flipped. The other layers follow
            // isFlip.
            if(this.currentLink != null && this.currentLink.chara_layer_flip != null && this.currentLink.chara_layer_flip.length != 0) {
                if(i == this.currentLink.chara_priority - 1) {
                    layer.setFlip(false, false);
                } else {
                    layer.setFlip(this.isFlip, false);
                }
            } else {
                layer.setFlip(this.isFlip, false);
            }
            layer.setPosition(x, y);
            layer.draw(batch, parentAlpha);
        }
    }
}
