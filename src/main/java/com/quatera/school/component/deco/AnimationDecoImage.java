/*
 * Base for decorations that loop a multi-layer frame animation. The constructor looks up the
 * shop's link. setupImage turns each of its four layers into a looping animation and sizes the
 * actor from the first frame found. addNormalAction then refreshes layers from stateTime every
 * 0.05 s. stateTime and animes are protected, so subclasses can reset the clock and fall back to
 * this loop after their own animations.
 */
package com.quatera.school.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.TextureRegionAnimation;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.AnimationLink;
import com.quatera.school.entity.staticdata.AnimationLinkHolder;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.framework.Logger;

public class AnimationDecoImage extends DecoImage {
    private final TextureAtlas decoAtlas;
    private final TextureAtlas charaAtlas;
    /**
     * Indexed by layer number, not packed: layer3 always goes to slot 2, even if layer2 is empty.
     */
    protected TextureRegionAnimation[] animes = new TextureRegionAnimation[4];
    protected float stateTime;
    private final AnimationLink animationLink;

    public AnimationDecoImage(AssetManager assetManager, Shop shop) {
        super(assetManager, shop);
        decoAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
        charaAtlas = assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
        animationLink = AnimationLinkHolder.INSTANCE.findAnimationDeco(shop.id);
    }

    /**
     * アニメーションをセットします.
     */
    @Override
    public void setupImage() {
        // Without a link nothing is built and no action is added here.
        if (animationLink == null) {
            return;
        }
        Array<TextureAtlas.AtlasSprite> regionList = new Array<TextureAtlas.AtlasSprite>();
        TextureAtlas.AtlasSprite baseImage = null;
        for (int i = 0; i < 4; i++) {
            String[] links;
            switch (i) {
                case 1:
                    links = animationLink.layer2;
                    break;
                case 2:
                    links = animationLink.layer3;
                    break;
                case 3:
                    links = animationLink.layer4;
                    break;
                default:
                    links = animationLink.layer1;
                    break;
            }
            regionList.clear();
            if (links != null) {
                for (String link : links) {
                    // A null name is kept as a null frame so later frames keep their timing.
                    if (link == null) {
                        regionList.add(null);
                        continue;
                    }
                    TextureAtlas atlas = decoAtlas;
                    // Names prefixed with c come from the character atlas with the prefix removed;
                    // all others come from the deco atlas.
                    if (link.startsWith("c")) {
                        link = link.substring(1); // 先頭のcを除いてfindする
                        atlas = charaAtlas;
                    }
                    TextureAtlas.AtlasRegion region = atlas.findRegion(link);
                    if (region == null) {
                        Logger.debug("[ERROR] texture not found /region=" + link);
                        regionList.add(null);
                    } else {
                        TextureAtlas.AtlasSprite sprite = new TextureAtlas.AtlasSprite(region);
                        regionList.add(sprite);
                        // The first frame actually found, in layer order, sets the actor's size
                        // and origin.
                        if (baseImage == null) {
                            baseImage = sprite;
                        }
                    }
                }
            }
            // A layer with any names, even if none resolved, still gets an animation; a null or
            // empty layer leaves its slot null.
            if (regionList.size > 0) {
                animes[i] = new TextureRegionAnimation(animationLink.anime_speed / 1000f, regionList, Animation.PlayMode.LOOP);
            }
        }
        layers[0] = (TextureAtlas.AtlasSprite) animes[0].getKeyFrame(0);
        if (baseImage != null) {
            setSize(baseImage.getWidth() * BASE_SCALE, baseImage.getHeight() * BASE_SCALE);
            setOrigin(baseImage.getOriginX(), baseImage.getOriginY());
            setScale(BASE_SCALE);
        }
        addNormalAction();
    }

    @Override
    public void act(float delta) {
        // Advancing the clock before super.act lets the actions run in this call read the new
        // time.
        stateTime += delta;
        super.act(delta);
    }

    protected void addNormalAction() {
        // Slot 4 is cleared too, though only slots 0 to 3 are refilled, so a fifth layer left by a
        // subclass tap animation disappears.
        for (int i = 0; i < 5; i++) {
            layers[i] = null;
        }
        // Frames are set immediately so the loop shows before the first 0.05 s delay has elapsed.
        for (int i = 0; i < 4; i++) {
            if (animes[i] == null) {
                continue;
            }
            TextureRegion region = animes[i].getKeyFrame(0);
            if (region != null) {
                layers[i] = (TextureAtlas.AtlasSprite) region;
            }

        }
        addAction(Actions.forever(Actions.delay(0.05f, Actions.run(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 5; i++) {
                    layers[i] = null;
                }
                for (int i = 0; i < 4; i++) {
                    if (animes[i] == null) {
                        continue;
                    }
                    // LOOP mode wraps stateTime, so the clock may keep growing between resets.
                    TextureRegion region = animes[i].getKeyFrame(stateTime);
                    if (region != null) {
                        layers[i] = (TextureAtlas.AtlasSprite) region;
                    }
                }
            }
        }))));
    }

}
