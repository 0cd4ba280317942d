/*
 * Plays character-interaction animations on a decoration: each AnimationLink from getCharas
 * inserts a character layer among the decoration's layers, built once for normal facing and once
 * for the flipped side. setState(1, link, ...) selects the link and starts a timed action that
 * refreshes layers from stateTime. Meanwhile draw places the character layer at its offset and
 * fades it in and out. Half a second after the animation ends, the action calls setState(0, null,
 * ...), which clears the link, restores the inherited loop and runs onFinish. animeMap,
 * animeFlipMap and offsetPositionMap are all keyed by link id.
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
import com.quatera.school.component.TextureRegionAnimation;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.AnimationLink;
import com.quatera.school.entity.staticdata.AnimationLinkHolder;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.framework.Logger;

public class AnimationDecoEffect4Image extends AnimationDecoImage implements Effect4Interface {
    private final TextureAtlas charaAtlas;
    private final TextureAtlas decoAtlas;
    private int state;
    /**
     * Per link id, up to five packed animations: the four decoration layers plus the inserted
     * character layer.
     */
    IntMap<TextureRegionAnimation[]> animeMap = new IntMap<>();
    IntMap<TextureRegionAnimation[]> animeFlipMap = new IntMap<>();
    /**
     * Per link id: [slot of the character layer among the packed animations, x offset, y offset].
     */
    IntMap<int[]> offsetPositionMap = new IntMap<>();

    Array<AnimationLink> links;

    private AnimationLink currentLink;

    public AnimationDecoEffect4Image(AssetManager assetManager, Shop shop) {
        super(assetManager, shop);
        charaAtlas = assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
        decoAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
    }

    @Override
    public void setupImage() {
        super.setupImage();
        links = AnimationLinkHolder.INSTANCE.getCharas(shop.id);
        makeAnime(animeMap, false);
        makeAnime(animeFlipMap, true);
    }

    private void makeAnime(IntMap<TextureRegionAnimation[]> animeMap, boolean isFlip) {
        if (links == null) {
            return;
        }
        for (AnimationLink al : links) {
            Array<String[]> tempArray = new Array<>();
            tempArray.add(al.layer1);
            tempArray.add(al.layer2);
            tempArray.add(al.layer3);
            tempArray.add(al.layer4);
            // chara_priority is 1-based: priority 2 inserts the character layer after layer1,
            // pushing layer2 to layer4 back one place; 0 or less adds no character layer.
            if (al.chara_priority > 0) {
                if (isFlip) {
                    // The flipped set uses dedicated flipped character frames when the link has
                    // them, otherwise the same frames, which draw then mirrors.
                    if (al.chara_layer_flip != null) {
                        tempArray.insert(al.chara_priority - 1, al.chara_layer_flip);
                    } else {
                        tempArray.insert(al.chara_priority - 1, al.chara_layer);
                    }
                } else {
                    tempArray.insert(al.chara_priority - 1, al.chara_layer);
                }
            }
            // With priority 1 the first entry is the character layer, so its length sets the frame
            // count for every layer.
            int frameCount = tempArray.first().length * al.loop_num; // 単一frame数からの数
            TextureRegionAnimation[] animes = new TextureRegionAnimation[5];
            int index = 0;
            for (String[] layer : tempArray) {
                Array<TextureRegion> regionList = new Array<>();
                if (layer != null && layer.length > 0) {
                    int i = 0;
                    outerLoop:
                    while (true) {
                        for (String region : layer) {
                            regionList.add(getFrame(region));
                            i++;
                            if (i >= frameCount) {
                                break outerLoop;
                            }
                        }
                    }
                    animes[index] = new TextureRegionAnimation(al.anime_speed / 1000f, regionList, Animation.PlayMode.NORMAL);
                    index++;
                }
            }
            animeMap.put(al.id, animes);

            int xOffset = 0;
            int yOffset = 0;
            // A chara_position shorter than two values leaves the offset at 0, 0.
            if (al.chara_position.length >= 2) {
                xOffset = al.chara_position[0];
                yOffset = al.chara_position[1];
            }
            int[] offsetValue = new int[3];
            // Example: priority 3 with layer1 set and layer2 null puts the character at list index
            // 2 but in slot 1. With priority 0 the value is -1, which matches no slot, so draw
            // applies no offset or fade.
            offsetValue[0] = al.chara_priority - 1;
            // Empty layers take no slot, so count only the non-empty ones before the character layer.
            for (int j = 0; j < al.chara_priority - 1; j++) {
                if (tempArray.get(j) == null || tempArray.get(j).length == 0) {
                    offsetValue[0]--;
                }
            }
            offsetValue[1] = xOffset;
            offsetValue[2] = yOffset;
            offsetPositionMap.put(al.id, offsetValue);
        }
    }

    private TextureAtlas.AtlasSprite getFrame(String name) {
        if (name == null) {
            return null;
        }
        TextureAtlas.AtlasRegion region;
        // A leading c selects the character atlas, as in AnimationDecoImage; every other name is
        // looked up in the deco atlas.
        if (name.startsWith("c")) {
            region = charaAtlas.findRegion(name.substring(1)); // 先頭のcを除いてfindする
        } else {
            region = decoAtlas.findRegion(name);
        }
        if (region == null) {
            Logger.debug("[ERROR] texture not found /region=" + name);
            return null;
        }
        return new TextureAtlas.AtlasSprite(region);
    }

    @Override
    public void setState(int state, AnimationLink link, final Runnable onFinish) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        if (link != null) {
            currentLink = link;
        } else {
            currentLink = null;
        }
        // Removes the inherited loop action or a running tap action before the new one is added.
        clearActions();
        if (state == 0) {
            stateTime = 0;
            addNormalAction();
            onFinish.run();
        } else {
            // Starting at -0.25 gives a quarter-second lead in which refresh holds frame 0 while
            // draw fades the character in.
            stateTime = -0.25f;
            // Fills layers right away so the first draw after the switch shows the link's frames,
            // not the loop's.
            refresh();
            addAction(createTapAction(onFinish));
            Logger.debug("tap anime start");
        }
    }

    @Override
    public float getAnimationTime(AnimationLink al) {
        // Uses slot 0 of the unflipped set; every non-empty slot has frameCount frames at the same
        // speed, so slot 0 gives the whole length.
        return animeMap.get(al.id)[0].getAnimationDuration();
    }

    @Override
    public int getState() {
        return state;
    }

    private Action createTapAction(final Runnable onFinish) {
        return Actions.forever(Actions.delay(0.048f, Actions.run(new Runnable() {
            @Override
            public void run() {
                refresh();
                // The tap runs half a second past the animation: a quarter second of fade out,
                // then a quarter second with the character at alpha 0. For example, a 1.2 s
                // animation ends at 1.7 s.
                if (stateTime >= getAnimationTime(currentLink) + 0.5f) {
                    setState(0, null, onFinish);// 終了
                }
            }
        })));
    }

    private void refresh() {
        TextureRegionAnimation[] animes;
        // Flipped display uses the flipped set only if the link has its own flipped character
        // frames; otherwise the normal set is used and draw mirrors it.
        if (isFlip) {
            if (currentLink == null) {
                return;
            }
            if (currentLink.chara_layer_flip != null && currentLink.chara_layer_flip.length > 0) {
                animes = animeFlipMap.get(currentLink.id);
            } else {
                animes = animeMap.get(currentLink.id);
            }
        } else {
            animes = animeMap.get(currentLink.id);
        }
        // All five slots are cleared first so slots left by the loop or by an earlier link draw
        // nothing.
        for (int i = 0; i < 5; i++) {
            layers[i] = null;
        }
        for (int i = 0; i < 5; i++) {
            if (animes[i] == null) {
                continue;
            }
            // Negative time from the fade-in lead is clamped to frame 0.
            TextureRegion region = animes[i].getKeyFrame(stateTime < 0 ? 0 : stateTime);
            if (region != null) {
                layers[i] = (TextureAtlas.AtlasSprite) region;
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // With no link, which is also the case after a tap ends, the inherited draw is used.
        if (currentLink == null) {
            super.draw(batch, parentAlpha);
            return;
        }
        int[] offsetValue = offsetPositionMap.get(currentLink.id);
        for (int i = layers.length - 1; i >= 0; i--) { // 前後関係のpriorityがある場合は大きい方から描画
            if (layers[i] != null) {
                TextureAtlas.AtlasSprite sprite = layers[i];
                // Colour and alpha are reset from the actor on every draw, so alpha set during a
                // fade does not carry over to the next frame.
                sprite.setColor(getColor());
                sprite.setScale(getScaleX(), getScaleY());
                sprite.setOrigin(getOriginX(), getOriginY());
                // Centres each sprite horizontally on the actor's scaled width and aligns its
                // bottom with getY().
                float targetX = getX() + (getWidth() / 2 * getScaleX()) - (sprite.getWidth() / 2 * sprite.getScaleX());
                float targetY = getY();
                // アニメーション中の画像のオフセットとfade処理
                if (state == 1) {
                    if (i == offsetValue[0]) {
                        if (isFlip) {
                            // Offsets are applied at 0.7 scale, with x mirrored when the
                            // decoration is flipped.
                            targetX -= offsetValue[1] * 0.7f;
                        } else {
                            targetX += offsetValue[1] * 0.7f;
                        }
                        targetY += offsetValue[2] * 0.7f;
                        // fade in
                        if (stateTime < 0) {
                            // Fade in over the 0.25 s lead: at -0.25 alpha is 0, at -0.125 it is
                            // 0.5, at 0 it is 1.
                            float a = stateTime * 4f + 1f;
                            if (a < 0) {
                                a = 0;
                            }
                            sprite.setAlpha(a);
                        }
                        // fade out
                        if (stateTime > getAnimationTime(currentLink)) {
                            // Fade out over 0.25 s past the end: 0.1 s past gives 0.6, and 0.25 s
                            // or more gives 0.
                            float a = 1f - (stateTime - getAnimationTime(currentLink)) * 4f;
                            if (a < 0f) {
                                a = 0;
                            }
                            if (a > 1f) {
                                a = 1f;
                            }
                            sprite.setAlpha(a);
                        }
                    }
                }
                // Without dedicated flipped frames every layer is mirrored; with them the
                // character slot is left unmirrored because the flipped set already supplies its
                // frames.
                if (currentLink.chara_layer_flip == null || currentLink.chara_layer_flip.length == 0) {
                    sprite.setFlip(isFlip, false);
                } else {
                    if (i == offsetValue[0]) { // chara_layerが指定した画像はフリップさせない
                        sprite.setFlip(false, false);
                    } else {
                        sprite.setFlip(isFlip, false);
                    }
                }
                sprite.setPosition(targetX, targetY);
                sprite.draw(batch, parentAlpha);
            }
        }
    }
}
