/*
 * Shows a still decoration image and, on tap, plays a one-shot layered animation before returning
 * to the still. setupImage loads the still from the deco region named after the shop id and builds
 * the tap animations. setState(1, ...) resets stateTime and starts a timed action that copies
 * frames into layers. Once frameCount frames have played, that action calls setState(0, ...),
 * which restores the still and runs onFinish. This class adds no looping action of its own.
 */
package com.quatera.school.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.TextureRegionAnimation;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.AnimationLink;
import com.quatera.school.entity.staticdata.AnimationLinkHolder;
import com.quatera.school.entity.staticdata.FunctionDecoHolder;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.framework.Logger;

public class Effect3DecoImage extends DecoImage implements Effect3Interface {
    private final TextureAtlas decoAtlas;
    TextureRegionAnimation[] animes = new TextureRegionAnimation[5];
    float stateTime;
    /**
     * Kept so state 0 can put the still back into slot 0 after a tap.
     */
    TextureAtlas.AtlasSprite defaultImage;
    private int state;
    private Action currentAction;
    AnimationLink animationLink;
    int frameCount;

    public Effect3DecoImage(AssetManager assetManager, Shop shop) {
        super(assetManager, shop);
        func =FunctionDecoHolder.INSTANCE.findByShopId(shop.id);
        decoAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
    }

    /**
     * アニメーションをセットします.
     */
    @Override
    public void setupImage() {
        String id = Integer.toString(shop.id);

        TextureAtlas deco = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
        TextureAtlas.AtlasRegion region = deco.findRegion(id);
        // If the region is missing, size and origin are left as they were, but the scale is still
        // set.
        if (region != null) {
            defaultImage = layers[0] = new TextureAtlas.AtlasSprite(region);
            setSize(layers[0].getWidth() * BASE_SCALE, layers[0].getHeight() * BASE_SCALE);
            setOrigin(layers[0].getOriginX(), layers[0].getOriginY());
        }
        setScale(BASE_SCALE);

        animationLink = AnimationLinkHolder.INSTANCE.findTap(shop.id);
        if (animationLink == null) {
            return;
        }
        // Same frame building as AnimationDecoEffect3Image: layers are packed from slot 0, and
        // each is repeated or cut to frameCount frames.
        Array<String[]> tempArray = new Array<>();
        tempArray.add(animationLink.layer1);
        tempArray.add(animationLink.layer2);
        tempArray.add(animationLink.layer3);
        tempArray.add(animationLink.layer4);
        // With layer1 of 4 names and loop_num 3, every non-empty layer gets 12 frames.
        frameCount = tempArray.first().length * animationLink.loop_num; // 単一frame数からの数
        int index = 0;
        for (String[] layer : tempArray) {
            Array<TextureRegion> regionList = new Array<>();
            if (layer != null && layer.length > 0) {
                int i = 0;
                outerLoop:
                while (true) {
                    for (String s : layer) {
                        regionList.add(getFrame(s));
                        i++;
                        if (i >= frameCount) {
                            break outerLoop;
                        }
                    }
                }
                animes[index] = new TextureRegionAnimation(animationLink.anime_speed / 1000f, regionList, Animation.PlayMode.NORMAL);
                index++;
            }
        }
    }

    private TextureAtlas.AtlasSprite getFrame(String name) {
        if (name == null) {
            return null;
        }
        TextureAtlas.AtlasRegion region = decoAtlas.findRegion(name);
        if (region == null) {
            Logger.debug("[ERROR] texture not found /region=" + name);
            return null;
        }
        return new TextureAtlas.AtlasSprite(region);
    }

    @Override
    public void setState(int mode, final Runnable onFinish) {
        if (this.state == mode) {
            return;
        }
        this.state = mode;
        if (mode == 0) { // normal
            // Removes the tap action if one is running; the still then replaces whatever frame the
            // tap left in slot 0.
            if (currentAction != null) {
                removeAction(currentAction);
            }
            layers[0] = defaultImage;
            // Slots 1 to 4 are cleared so no tap layer stays drawn over the still.
            layers[1] = layers[2] = layers[3] = layers[4] = null;
            // onFinish is called directly, so it must not be null.
            onFinish.run();
        } else {
            // Restarting the clock makes the tap play from its first frame; act keeps advancing
            // stateTime in every state.
            stateTime = 0;
            addAction(currentAction = createTapAction(onFinish));
        }
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void act(float delta) {
        // Advances the clock before actions run, so the tap action reads a time that includes this
        // frame.
        stateTime += delta;
        super.act(delta);
    }

    private Action createTapAction(final Runnable onFinish) {
        // Runs every 0.048 s, so frames and the end check advance at that step.
        return Actions.forever(Actions.delay(0.048f, Actions.run(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 5; i++) {
                    if (animes[i] == null) {
                        layers[i] = null;
                        continue;
                    }
                    TextureRegion region = animes[i].getKeyFrame(stateTime);
                    if (region == null) {
                        layers[i] = null;
                    } else {
                        layers[i] = (TextureAtlas.AtlasSprite) region;
                    }
                }
                int frameCount = Effect3DecoImage.this.frameCount;
                // End time is frameCount times the frame duration: 12 frames at 100 ms end at 1.2
                // s, once the last frame has had its full time.
                if (stateTime >= frameCount * animationLink.anime_speed / 1000f) {
                    // The action removes itself before setState(0) so it cannot fire again.
                    removeAction(currentAction);
                    currentAction = null;
                    setState(0, onFinish);// 終了
                }
            }
        })));
    }

}
