/*
 * Builds an icon actor from two layers: init adds a base image from the emo atlas, sizes the
 * component to it, and then calls refresh, which places an icon image chosen by emoType on top.
 * startAnimation and stopAnimation run scale actions on the whole component. For SUN, HEART and
 * NOTE, startAnimation also cycles the icon through a set of frames. setEmoType swaps the icon in
 * place. init must run before startAnimation or addItemBlinkAction, because both use the emoImage
 * that refresh creates.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class EmoObject extends AbstractComponent {
    public enum EmoType {
        NEW, BUILD, EXCLAMATION, LIGHT, NOTE, SUN, HEART, BAD, XP, COIN
    }

    private final RootStage rootStage;
    /**
     * Scale that the animations settle on. stopAnimation restores it so an icon halted mid-pulse
     * does not stay shrunk.
     */
    private float baseScale = 1f;
    private EmoType emoType;
    /**
     * Icon drawn above the base. The first refresh that reaches a case creates it, and later
     * refreshes only retarget its region, so it keeps its place in the child order.
     */
    AtlasImage emoImage;
    /**
     * Applied to the base image only; nothing here flips the icon on top.
     */
    private boolean flip;

    /**
     * No atlas is read here. Assets are fetched in init, so the emo atlas must be loaded in the
     * asset manager by the time init runs.
     */
    public EmoObject(RootStage rootStage, EmoType type) {
        this.rootStage = rootStage;
        this.emoType = type;
    }

    public EmoObject(RootStage rootStage, EmoType type, boolean flip) {
        this.rootStage = rootStage;
        this.emoType = type;
        this.flip = flip;
    }

    @Override
    public void init() {
        TextureAtlas emoAtlas = rootStage.assetManager.get(TextureAtlasConstants.EMO);
        String baseImage = "emo_icon_base";
        // XP and COIN use a second base region; every other type uses the default one.
        if(emoType == EmoType.XP || emoType == EmoType.COIN) {
            baseImage = "emo_icon_base2";
        }
        TextureAtlas.AtlasRegion baseRegion = emoAtlas.findRegion(baseImage);
        AtlasImage emoBase = new AtlasImage(baseRegion);
        emoBase.setFlip(flip);
        addActor(emoBase);
        // The component's size comes from the base alone; the icon does not change it.
        this.setSize(emoBase.getWidth(), emoBase.getHeight());

        this.refresh();
    }

    /**
     * Records baseScale and starts one of two animations. SUN, HEART and NOTE grow in from a tenth
     * of the scale over 0.75 s and then swap the icon's region every 0.2 s. All other types pulse
     * forever between baseScale and 75 % of it. Existing actions are not cleared here;
     * stopAnimation does that.
     */
    public void startAnimation(float baseScale) {
        this.baseScale = baseScale;
        if(this.emoType == EmoType.SUN || this.emoType == EmoType.HEART || this.emoType == EmoType.NOTE) {
            //アイコンがアニメーションするように置き換え
            String atlasKey = "emo_icon-2";
            switch(emoType){
                case SUN: atlasKey = "emo_icon-1";break;
                case HEART: atlasKey = "emo_icon-5";break;
                case NOTE: atlasKey = "emo_icon-2";break;
            }
            TextureAtlas emoAtlas = rootStage.assetManager.get(TextureAtlasConstants.EMO);

            // Every region in the atlas stored under this key becomes one animation frame; the
            // loop below expects at least one.
            final Array<TextureAtlas.AtlasRegion> regions = emoAtlas.findRegions(atlasKey);
            // The animation starts at 10 % of baseScale so the sequence below grows the icon into
            // view. For example, a baseScale of 2 starts at 0.2.
            setScale(baseScale * 0.1f);
            Actions.rotateTo(-30f, 0.5f, Interpolation.fade).setActor(emoImage);
            Actions.rotateTo(5f, 0.5f, Interpolation.fade).setActor(emoImage);
            // The frame loop begins only after the 0.75 s grow-in finishes. Each tick shows
            // regions[index] and wraps to 0 at regions.size, so with 3 frames it shows 0, 1, 2, 0,
            // and so on, every 0.2 s.
            addAction(sequence(scaleTo(baseScale, baseScale, 0.75f, Interpolation.fade), forever(delay(0.2f, run(new Runnable() {
                int index = 0;

                @Override
                public void run() {
                    TextureAtlas.AtlasRegion emoRegion = regions.get(index);
                    emoImage.updateAtlasRegion(emoRegion);
                    index += 1;
                    if (index >= regions.size) {
                        index = 0;
                    }
                }
            })))

            ));
        } else {
            setScale(baseScale);
            // For example, a baseScale of 1.2 pulses between 1.2 and 0.9, with each half taking
            // 0.75 s.
            float smallScale = baseScale * 0.75f;
            addAction(forever(sequence(scaleTo(smallScale, smallScale, 0.75f, Interpolation.fade), scaleTo(baseScale, baseScale, 0.75f, Interpolation.fade))));
        }
    }

    /**
     * Removes every action on this component, including the frame loop, and snaps back to the last
     * baseScale. The icon keeps whatever frame it was showing. Actions on child images, such as
     * those from addItemBlinkAction, keep running.
     */
    public void stopAnimation() {
        clearActions();
        setScale(baseScale);
    }

    public void setEmoType(EmoType emoType) {
        // Setting the same type returns early, so the region is not fetched again.
        if(emoType == this.emoType) {
            return;
        }

        this.emoType = emoType;
        this.refresh();
    }

    /**
     * Each case looks up one region from the common, product_1 or emo atlas and either creates
     * emoImage or retargets the existing one. BAD has no case: it returns before recentering,
     * leaving emoImage as it was, which is still null if refresh has never created it.
     */
    public void refresh() {
        switch (emoType) {
            case NEW: {
                TextureAtlas emoAtlas = rootStage.assetManager.get("image/common.txt");
                TextureAtlas.AtlasRegion emoRegion = emoAtlas.findRegion("shop_icon_new1");
                if (this.emoImage == null) {
                    this.emoImage = new AtlasImage(emoRegion);
                    addActor(this.emoImage);
                } else {
                    this.emoImage.updateAtlasRegion(emoRegion);
                }
            } break;
            case BUILD: {
                TextureAtlas emoAtlas = rootStage.assetManager.get("image/product_1.txt");
                TextureAtlas.AtlasRegion emoRegion = emoAtlas.findRegion("product_icon_clean");
                if (this.emoImage == null) {
                    this.emoImage = new AtlasImage(emoRegion);
                    addActor(this.emoImage);
                } else {
                    this.emoImage.updateAtlasRegion(emoRegion);
                }
            } break;
            case XP: {
                TextureAtlas emoAtlas = rootStage.assetManager.get("image/common.txt");
                TextureAtlas.AtlasRegion emoRegion = emoAtlas.findRegion("common_icon_XP");
                if (this.emoImage == null) {
                    this.emoImage = new AtlasImage(emoRegion);
                    addActor(this.emoImage);
                } else {
                    this.emoImage.updateAtlasRegion(emoRegion);
                }
            } break;
            case COIN: {
                TextureAtlas emoAtlas = rootStage.assetManager.get("image/common.txt");
                TextureAtlas.AtlasRegion emoRegion = emoAtlas.findRegion("common_icon_money1");
                if (this.emoImage == null) {
                    this.emoImage = new AtlasImage(emoRegion);
                    addActor(this.emoImage);
                } else {
                    this.emoImage.updateAtlasRegion(emoRegion);
                }
            } break;
            case EXCLAMATION: {
                TextureAtlas emoAtlas = rootStage.assetManager.get(TextureAtlasConstants.EMO);
                // Cases that read the emo atlas pick a region by index under the shared "emo_icon"
                // name, not by a distinct name.
                TextureAtlas.AtlasRegion emoRegion = emoAtlas.findRegion("emo_icon", 3);
                if (this.emoImage == null) {
                    this.emoImage = new AtlasImage(emoRegion);
                    addActor(this.emoImage);
                } else {
                    this.emoImage.updateAtlasRegion(emoRegion);
                }
            } break;
            case SUN: {
                TextureAtlas emoAtlas = rootStage.assetManager.get(TextureAtlasConstants.EMO);
                TextureAtlas.AtlasRegion emoRegion = emoAtlas.findRegion("emo_icon", 1);
                if (this.emoImage == null) {
                    this.emoImage = new AtlasImage(emoRegion);
                    addActor(this.emoImage);
                } else {
                    this.emoImage.updateAtlasRegion(emoRegion);
                }
            } break;
            case LIGHT: {
                TextureAtlas emoAtlas = rootStage.assetManager.get(TextureAtlasConstants.EMO);
                TextureAtlas.AtlasRegion emoRegion = emoAtlas.findRegion("emo_icon", 7);
                if (this.emoImage == null) {
                    this.emoImage = new AtlasImage(emoRegion);
                    addActor(this.emoImage);
                } else {
                    this.emoImage.updateAtlasRegion(emoRegion);
                }
            } break;
            case HEART: {
                TextureAtlas emoAtlas = rootStage.assetManager.get(TextureAtlasConstants.EMO);
                TextureAtlas.AtlasRegion emoRegion = emoAtlas.findRegion("emo_icon", 5);
                if (this.emoImage == null) {
                    this.emoImage = new AtlasImage(emoRegion);
                    addActor(this.emoImage);
                } else {
                    this.emoImage.updateAtlasRegion(emoRegion);
                }
            } break;
            case NOTE: {
                TextureAtlas emoAtlas = rootStage.assetManager.get(TextureAtlasConstants.EMO);
                TextureAtlas.AtlasRegion emoRegion = emoAtlas.findRegion("emo_icon", 2);
                if (this.emoImage == null) {
                    this.emoImage = new AtlasImage(emoRegion);
                    addActor(this.emoImage);
                } else {
                    this.emoImage.updateAtlasRegion(emoRegion);
                }
            } break;
            default:
                return;
        }
        // The icon is repositioned after every swap, because the new region may have a different
        // size.
        PositionUtil.setCenter(this.emoImage, 0, 0);
    }

    /**
     * Cross-fades the icon with an item image forever. emoImage fades from 1 to 0 while the item
     * image, added at 40 % scale and fully transparent, fades from 0 to 1 over the same 1.5 s, and
     * then they swap back. The region name is built from the id, so itemId 12 looks up "item12".
     * Each call adds another item image and another loop on emoImage.
     */
    public void addItemBlinkAction(int itemId) {
        this.emoImage.addAction(forever(sequence(alpha(0f, 1.5f, Interpolation.fade), alpha(1f, 1.5f, Interpolation.fade))));
        TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
        AtlasImage item = new AtlasImage(itemAtlas.findRegion("item" + itemId));
        item.setScale(0.4f);
        item.setColor(1, 1, 1, 0);
        this.addActor(item);
        PositionUtil.setCenter(item, 0, 0);
        item.addAction(forever(sequence(alpha(1f, 1.5f, Interpolation.fade), alpha(0f, 1.5f, Interpolation.fade))));
    }
}
