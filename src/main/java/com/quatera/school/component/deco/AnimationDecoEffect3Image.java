/*
 * Adds a one-shot tap animation on top of the looping decoration inherited from
 * AnimationDecoImage. setupImage builds the loop through the superclass first, then builds
 * tapAnimes from the tap link. setState(1, ...) swaps the loop action for a timed action that
 * copies tap frames into layers. When slot 0 has run its length, that action calls setState(0,
 * ...), which restores the loop and runs onFinish. stateTime, advanced by the superclass act, is
 * the shared clock and is reset to 0 on each switch.
 */
package com.quatera.school.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.TextureRegionAnimation;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.AnimationLink;
import com.quatera.school.entity.staticdata.AnimationLinkHolder;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.framework.Logger;

public class AnimationDecoEffect3Image extends AnimationDecoImage implements Effect3Interface {
    /**
     * Filled from index 0 by makeAnime, one entry per non-empty layer, so at most four of the five
     * slots are used and the rest stay null.
     */
    TextureRegionAnimation[] tapAnimes = new TextureRegionAnimation[5];
    private Action currentAction;
    int frameCount;
    private int state;
    TextureAtlas.AtlasSprite baseSprite = null;
    private final TextureAtlas decoAtlas;

    public AnimationDecoEffect3Image(AssetManager assetManager, Shop shop) {
        super(assetManager, shop);
        decoAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
    }

    @Override
    public void setupImage() {
        super.setupImage();
        final AnimationLink al = AnimationLinkHolder.INSTANCE.findTap(shop.id);
        if (al == null) {
            return;
        }
        makeAnime(al, tapAnimes);
    }

    @Override
    public void setState(int state, final Runnable onFinish) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        // Removes whichever per-frame action is running, loop or tap, so only one of them writes
        // into layers at a time.
        clearActions();
        if (state == 0) {
            stateTime = 0;
            addNormalAction();
            // onFinish is run directly here, so it must not be null when switching to state 0.
            onFinish.run();
        } else {
            stateTime = 0;
            addAction(currentAction = createTapAction(onFinish));
            Logger.debug("tap anime start");
        }
    }

    @Override
    public int getState() {
        return state;
    }

    private void makeAnime(AnimationLink al, TextureRegionAnimation[] animes) {
        Array<String[]> tempArray = new Array<>();
        tempArray.add(al.layer1);
        tempArray.add(al.layer2);
        tempArray.add(al.layer3);
        tempArray.add(al.layer4);
        // Every layer is repeated or cut to this many frames: with layer1 of 3 names and loop_num
        // 2, frameCount is 6.
        frameCount = tempArray.first().length * al.loop_num; // 単一frame数からのループ回数
        int index = 0;
        // Null or empty layers are skipped without advancing index, so the animations are packed:
        // if only layer1 and layer3 are set, they land in slots 0 and 1.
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
                // anime_speed is milliseconds per frame, so 100 becomes 0.1 s; NORMAL mode is used
                // because the tap plays once before handing back to the loop.
                animes[index] = new TextureRegionAnimation(al.anime_speed / 1000f, regionList, Animation.PlayMode.NORMAL);
                index++;
            }
        }
    }

    private TextureAtlas.AtlasSprite getFrame(String name) {
        // A null name or a region missing from the deco atlas yields a null frame, which still
        // takes its place in the sequence and keeps the timing of later frames.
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

    private Action createTapAction(final Runnable onFinish) {
        // Every 0.05 s, copies the current tap frame of each slot into layers and clears slots
        // that have no animation.
        return Actions.forever(Actions.delay(0.05f, Actions.run(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 5; i++) {
                    if (tapAnimes[i] == null) {
                        layers[i] = null;
                        continue;
                    }
                    TextureRegion region = tapAnimes[i].getKeyFrame(stateTime);
                    if (region == null) {
                        layers[i] = null;
                    } else {
                        layers[i] = (TextureAtlas.AtlasSprite) region;
                    }
                }
                // Slot 0's length decides the end; the action removes itself first so it cannot
                // fire again, then setState(0) restores the loop and calls onFinish.
                if (stateTime >= tapAnimes[0].getAnimationDuration()) {
                    removeAction(currentAction);
                    currentAction = null;
                    setState(0, onFinish);// 終了
                }
            }
        })));
    }
}
