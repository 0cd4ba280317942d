/*
 * Draws a home decoration that can play one of several animations, each combining deco layers with
 * a character layer from the chara atlas. setupImage loads the still sprite and, for each link
 * returned for the home id, builds a plain set and a flipped set of up to five layer animations,
 * plus the character's slot and offset. setState with a link starts a repeating action that
 * refreshes layers every 0.048 s while act advances stateTime. draw then places each layer,
 * shifting and fading the character layer; state 0 restores the still image.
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

public class HomeEffect4DecoImage extends HomeDecoImage implements HomeEffect4Interface {
    private final TextureAtlas charaAtlas;
    private final TextureAtlas decoAtlas;
    Array<AnimationLink2> links;
    TextureAtlas.AtlasSprite defaultImage;
    private Action currentAction;
    private AnimationLink2 currentLink;
    private int state;
    /**
     * Maps each link id to its five layer animations in slot order. animeFlipMap holds the same,
     * using the flipped character layer where one exists.
     */
    IntMap<TextureRegionAnimation[]> animeMap = new IntMap<>();
    IntMap<TextureRegionAnimation[]> animeFlipMap = new IntMap<>();
    /**
     * Maps each link id to the character slot index (chara_priority - 1), then the x and y pixel
     * offsets.
     */
    IntMap<int[]> offsetPositionMap = new IntMap<>();
    /**
     * Playback time in seconds. It starts at -0.25, so the character can fade in before the frames
     * advance.
     */
    float stateTime;

    public HomeEffect4DecoImage(final AssetManager assetManager, final RoomShop home) {
        super(assetManager, home);
        this.charaAtlas = assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
        this.decoAtlas = assetManager.get(TextureAtlasConstants.HOME_DECO, TextureAtlas.class);
    }

    @Override
    public void setupImage() {
        String key = String.valueOf(home.id);
        {
            TextureAtlas.AtlasRegion region = decoAtlas.findRegion(key);
            if (region != null) {
                defaultImage = layers[0] = new TextureAtlas.AtlasSprite(region);
                setSize(layers[0].getWidth(), layers[0].getHeight());
                setOrigin(layers[0].getOriginX(), 0);
            }
        }
        setScale(BASE_SCALE);
        this.links = AnimationLink2Holder.INSTANCE.getCharas(home.id);
        // Any RuntimeException thrown while building is rethrown with the home id attached, so the
        // failing home can be identified.
        try {
            makeAnime(animeMap, false);
            makeAnime(animeFlipMap, true);
        } catch (RuntimeException e) {
            throw new RuntimeException("home_id=" + home.id, e);
        }
    }

    private void makeAnime(IntMap<TextureRegionAnimation[]> callback, boolean isFlip) {
        if (links == null) return;
        for (AnimationLink2 animationLink2 : links) {
            Array<String[]> files = new Array<>();
            files.add(animationLink2.layer1);
            files.add(animationLink2.layer2);
            files.add(animationLink2.layer3);
            files.add(animationLink2.layer4);
            // The character layer goes before layer chara_priority. For example, priority 2 gives
            // layer1, chara, layer2, layer3, layer4. A priority of 0 or less adds no character
            // layer.
            if (animationLink2.chara_priority > 0) {
                // The flipped set uses the dedicated flipped character layer when present, and
                // otherwise the plain one.
                if (isFlip) {
                    if (animationLink2.chara_layer_flip != null) {
                        files.insert(animationLink2.chara_priority - 1, animationLink2.chara_layer_flip);
                    } else {
                        files.insert(animationLink2.chara_priority - 1, animationLink2.chara_layer);
                    }
                } else {
                    files.insert(animationLink2.chara_priority - 1, animationLink2.chara_layer);
                }
            }
            // files.first() is whichever list ends up at index 0, which is the character layer
            // when priority is 1.
            int frameCount = files.first().length * animationLink2.loop_num;
            TextureRegionAnimation[] animes = new TextureRegionAnimation[5];
            int i = 0;
            outer:
            for (final String[] array : files) {
                final Array<TextureRegion> frames = new Array<>();
                // Empty slots still advance i, so each animation keeps the same index as its entry
                // in files. draw relies on this to find the character slot.
                if (array == null || array.length == 0) {
                    i++;
                    continue;
                }
                if (array.length > 0) {
                    int j = 0;
                    // repeat the layer's frames until the first layer's total frame count is reached
                    while (true) {
                        for (final String file : array) {
                            TextureAtlas.AtlasSprite frame = getFrame(file);
                            frames.add(frame);
                            j++;
                            if (j >= frameCount) {
                                // Every layer is cycled up to frameCount frames, e.g. 8 frames ×
                                // loop_num 2 = 16, with anime_speed milliseconds per frame.
                                animes[i] = new TextureRegionAnimation(animationLink2.anime_speed / 1000F, frames, Animation.PlayMode.NORMAL);
                                i++;
                                continue outer;
                            }
                        }
                    }
                }
            }
            callback.put(animationLink2.id, animes);
            int[] offsetPosition = {animationLink2.chara_priority - 1, animationLink2.chara_position[0], animationLink2.chara_position[1]};
            offsetPositionMap.put(animationLink2.id, offsetPosition);
        }
    }

    private TextureAtlas.AtlasSprite getFrame(String region) {
        if (region == null) return null;
        TextureAtlas.AtlasRegion ret;
        // names prefixed with "c" are looked up in the chara atlas
        if (region.startsWith("c")) {
            // The prefix is removed before the lookup, so "cabc" looks up "abc" in the chara
            // atlas.
            ret = charaAtlas.findRegion(region.substring(1));
        } else {
            ret = decoAtlas.findRegion(region);
        }
        if (ret == null) {
            Logger.debug("[ERROR] texture not found /region=" + region);
            return null;
        }
        return new TextureAtlas.AtlasSprite(ret);
    }

    @Override
    public void setState(final int type, final AnimationLink2 link2, final Runnable onFinished) {
        if (state == type) return;
        state = type;
        if (link2 != null) {
            currentLink = link2;
        } else {
            currentLink = null;
        }
        if (type == 0) {
            if (currentAction != null) {
                removeAction(currentAction);
                currentAction = null;
            }
            layers[0] = defaultImage;
            layers[1] = layers[2] = layers[3] = layers[4] = null;
            // onFinished must be non-null whenever state 0 is entered.
            onFinished.run();
            return;
        }
        // Starting at -0.25 s gives draw a quarter second of fade-in. refresh runs now, so the
        // first frame shows without waiting 0.048 s for the action.
        stateTime = -0.25F;
        refresh();
        currentAction = createTapAction(onFinished);
        addAction(currentAction);
        Logger.debug("tap anime start");
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void act(float delta) {
        stateTime += delta;
        super.act(delta);
    }

    private Action createTapAction(final Runnable onFinished) {
        return Actions.forever(Actions.delay(0.048F, Actions.run(new Runnable() {
            @Override
            public void run() {
                if (currentLink == null) return;
                refresh();
                // Ends 0.5 s after the clip's length, which leaves room for the 0.25 s fade-out in
                // draw. setState(0) removes this action and runs onFinished.
                if (stateTime >= getAnimationTime(currentLink) + 0.5F) {
                    setState(0, null, onFinished);
                }
            }
        })));
    }

    private void refresh() {
        // The flipped set is used only when the image is mirrored and the link has a non-empty
        // flipped character layer; otherwise the plain set is used.
        TextureRegionAnimation[] currentAnimes = isFlip ? ((currentLink.chara_layer_flip != null && currentLink.chara_layer_flip.length > 0) ? animeFlipMap.get(currentLink.id) : animeMap.get(currentLink.id)) : animeMap.get(currentLink.id);
        for (int index = 0; index < 5; index++) {
            if (currentAnimes[index] == null) {
                layers[index] = null;
            } else {
                // Negative stateTime is clamped to 0, so the first frame is held during the
                // fade-in.
                TextureRegion frame = currentAnimes[index].getKeyFrame(stateTime < 0 ? 0 : stateTime);
                if (frame == null) {
                    layers[index] = null;
                } else {
                    layers[index] = (TextureAtlas.AtlasSprite) frame;
                }
            }
        }
    }

    @Override
    public float getAnimationTime(AnimationLink2 link2) {
        // Returns the length of slot 0 in the plain set. Every slot is stretched to the same frame
        // count and speed, so this covers the whole clip.
        return animeMap.get(link2.id)[0].getAnimationDuration();
    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        final int linkId = (currentLink != null) ? currentLink.id : 0;
        final int[] offsetPosition = offsetPositionMap.get(linkId);
        // Walks from slot 4 down to 0, so lower slots are drawn last and appear in front.
        for (int index = layers.length - 1; index >= 0; index--) {
            if (layers[index] == null) continue;
            TextureAtlas.AtlasSprite sprite = layers[index];
            {
                sprite.setColor(getColor());
                sprite.setScale(getScaleX(), getScaleY());
                sprite.setOrigin(getOriginX(), getOriginY());
                // Centres the sprite horizontally on the actor: the actor's scaled centre minus
                // half the sprite's scaled width. y stays at the actor's bottom.
                float x = getX() + getWidth() / 2F * getScaleX() - sprite.getWidth() / 2F * sprite.getScaleX();
                float y = getY();
                // While playing, only the character slot is shifted by its pixel offset. The
                // offset is scaled by the two constant factors and mirrored in x when flipped.
                if ((state == 1) && (index == offsetPosition[0])) {
                    if (isFlip) {
                        x -= offsetPosition[1] * 0.7F * 0.73170733F;
                    } else {
                        x += offsetPosition[1] * 0.7F * 0.73170733F;
                    }
                    y += offsetPosition[2] * 0.7F * 0.73170733F;
                    // fade in before the animation starts, fade out after it ends
                    if (stateTime < 0) {
                        // Alpha rises linearly: stateTime -0.25 gives 0, -0.125 gives 0.5, and 0
                        // gives 1.
                        float a = 1F + (stateTime * 4F);
                        if (a < 0) a = 0;
                        sprite.setAlpha(a);
                    }
                    if (stateTime > getAnimationTime(currentLink)) {
                        // Alpha falls by 4 per second past the end, e.g. 0.125 s after gives 0.5
                        // and 0.25 s after gives 0. It stays at 0 until the reset at 0.5 s.
                        float a = 1F - ((stateTime - getAnimationTime(currentLink)) * 4F);
                        if (a < 0) a = 0;
                        if (a > 1) a = 1;
                        sprite.setAlpha(a);
                    }
                }
                // A dedicated flipped character layer is already mirrored, so only that slot skips
                // the flip; the other layers follow isFlip.
                if ((currentLink == null || currentLink.chara_layer_flip == null || currentLink.chara_layer_flip.length == 0)) {
                    sprite.setFlip(isFlip, false);
                } else if (index == (currentLink.chara_priority - 1)) {
                    sprite.setFlip(false, false);
                } else {
                    sprite.setFlip(isFlip, false);
                }

                sprite.setPosition(x, y);
                sprite.draw(batch, parentAlpha);
            }
        }
    }
}
