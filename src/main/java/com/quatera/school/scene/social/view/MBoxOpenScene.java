/*
 * Full-screen reward scene. It shows a dimming fill, a light effect and a box animation; when the
 * animation hides itself, it reveals the reward and only then adds the tap area that closes the
 * scene. The reward view is a ribbon naming the box, an item icon that pops in and, for quantities
 * above one, an "x" count bar. onBack returns false and dispose is empty, so the text objects are
 * released through autoDisposables.
 */
package com.quatera.school.scene.social.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.effect.LightEffectObject;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.BoxList;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.ShadowUtils;

public class MBoxOpenScene extends SceneObject {
    private final RootStage rootStage;
    private final BoxList boxList;

    public MBoxOpenScene(final RootStage rootStage, final BoxList boxList) {
        super(rootStage);
        this.rootStage = rootStage;
        this.boxList = boxList;
    }

    protected void init(Group root) {
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        FillRectObject filler = new FillRectObject(0, 0, 0, 0.25f);
        filler.setSize(getWidth() / RootStage.WIDE_SCALE, getHeight() / RootStage.WIDE_SCALE);
        root.addActor(filler);
        PositionUtil.setCenter(filler, 0, 0);

        LightEffectObject lightEffectObject = new LightEffectObject(rootStage);
        root.addActor(lightEffectObject);
        PositionUtil.setCenter(lightEffectObject, 0, 0);

        // Hooks the end of the box animation, so the reward and the close area appear only after
        // the opening frames and the 1.5 s hold.
        final AnimationBox animationBox = new AnimationBox(rootStage) {
            @Override
            public void onHide() {
                super.onHide();
                showReward();
                // Added after the reward, so the full-screen catcher sits above the reward actors
                // in contentLayer.
                addTouchArea();
            }
        };
        // Draws the animation at half size.
        animationBox.setScale(0.5f);
        root.addActor(animationBox);
        PositionUtil.setCenter(animationBox, 0, 0);
    }

    private void showReward() {
        TextureAtlas atlas1 = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        TextureAtlas atlas2 = rootStage.assetManager.get("image/social/social.txt", TextureAtlas.class);

        Group group = new Group();
        AtlasImage ribon = new AtlasImage(atlas1.findRegion("common_window_ribon"));
        // Sizes the group to the ribbon's scaled size so the text can be centred against it.
        group.setSize(ribon.getWidth() * ribon.getScaleX(), ribon.getHeight() * ribon.getScaleY());
        group.addActor(ribon);
        PositionUtil.setCenter(ribon, 0, 0);
        // The box name is taken in the session language and inserted into the localized template.
        final String name = boxList.getName(rootStage.gameData.sessionData.lang);
        String str = LocalizeHolder.INSTANCE.getText("s_text23", name);
        final TextObject textObject = new TextObject(rootStage, 512, 64);
        // Registered for automatic disposal because this scene's dispose releases nothing itself.
        autoDisposables.add(textObject);
        textObject.setFont(1);
        textObject.setText(str, 30, 0, Color.WHITE, -1);
        group.addActor(textObject);
        PositionUtil.setCenter(textObject, 0, 22);
        contentLayer.addActor(group);
        PositionUtil.setAnchor(group, 2, 0, -10);

        {
            AtlasImage itemImage = getItemImage();
            // Kept hidden until the sequence has set its scale to 0, so it is never drawn at full
            // size first.
            itemImage.setVisible(false);
            contentLayer.addActor(itemImage);
            PositionUtil.setCenter(itemImage, 0, 0);

            // Pops the icon from 0 to 1.4 and back to 1 over 0.4 s in total; this replaces the
            // scale of 2 set by getItemImage.
            itemImage.addAction(Actions.sequence(
                    Actions.scaleTo(0, 0),
                    Actions.show(),
                    Actions.scaleTo(1.4f, 1.4f, 0.2f, Interpolation.exp10),
                    Actions.scaleTo(1, 1, 0.2f, Interpolation.exp10)
            ));
        }
        // The count bar only appears for quantities above one, e.g. value 3 shows "x3".
        if (boxList.value > 1) {
            Group bar = new Group();
            AtlasImage atlasImage = new AtlasImage(atlas2.findRegion("social_bar")) {
                @Override
                public void draw(final Batch batch, final float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2.0f, -2.0f);
                    super.draw(batch, parentAlpha);
                }
            };
            atlasImage.setScale(0.8f);
            bar.setSize(atlasImage.getWidth(), atlasImage.getHeight());
            bar.addActor(atlasImage);
            PositionUtil.setCenter(atlasImage, 0, 0);

            String text2 = "x" + boxList.value;
            TextObject third = new TextObject(rootStage, 128, 64);
            autoDisposables.add(third);
            third.setFont(2);
            third.setText(text2, 30, 0, new Color(0xba853bff), -1);
            bar.addActor(third);
            PositionUtil.setCenter(third, 0, 0);

            contentLayer.addActor(bar);
            // Placed 100 right of and 100 below the centre, beside the icon.
            PositionUtil.setCenter(bar, 100, -100);
        }
    }

    /**
     * An actor with no drawing covers the game area, so a tap anywhere closes the scene.
     */
    private void addTouchArea() {
        Actor actor = new Actor();
        actor.addListener(new ActorGestureListener() {
            @Override
            public void tap(final InputEvent event, final float x, final float y, final int count, final int button) {
                super.tap(event, x, y, count, button);
                closeScene();
            }
        });
        actor.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        contentLayer.addActor(actor);
        PositionUtil.setCenter(actor, 0, 0);
    }

    /**
     * Item type 1 and 2 use the two currency icons, and any other type looks up "item" plus
     * id_specified in the item atlas, e.g. id 12 becomes "item12"; the icon is scaled by 2.
     */
    private AtlasImage getItemImage() {
        final AtlasImage atlasImage;
        switch (boxList.item_type) {
            case 1: {
                TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
                atlasImage = new AtlasImage(atlas.findRegion("common_icon_money1"));
                break;
            }
            case 2: {
                TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
                atlasImage = new AtlasImage(atlas.findRegion("common_icon_money2"));
                break;
            }
            default: {
                TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
                atlasImage = new AtlasImage(atlas.findRegion("item" + boxList.id_specified));
                break;
            }
        }
        atlasImage.setScale(2f);
        return atlasImage;
    }

    /**
     * Flip-book of the "box_big" atlas frames that hides itself after the last frame and then
     * calls onHide.
     */
    private static class AnimationBox extends AbstractComponent {
        private AtlasImage atlasImage;
        private int index;
        private Array<TextureAtlas.AtlasSprite> atlasSprites = new Array<>();
        private final RootStage rootStage;

        public AnimationBox(final RootStage rootStage) {
            this.rootStage = rootStage;
        }

        @Override
        public void init() {
            TextureAtlas atlas = rootStage.assetManager.get("image/social/social.txt", TextureAtlas.class);
            // findRegions returns the frames ordered by their atlas index, which gives the
            // playback order.
            Array<TextureAtlas.AtlasRegion> regions = atlas.findRegions("box_big");
            for (final TextureAtlas.AtlasRegion region : regions) {
                atlasSprites.add(new TextureAtlas.AtlasSprite(region));
            }
            index = 0;
            // Shows the first frame at once; this needs at least one region, because Array.get
            // fails on an empty array.
            addActor(atlasImage = new AtlasImage(atlasSprites.get(index)));
            PositionUtil.setCenter(atlasImage, 0, 0);

            // Advances one frame every 0.15 s for size − 1 steps, then holds for 1.5 s, hides and
            // calls onHide; five frames take 0.6 s plus the hold.
            addAction(Actions.sequence(
                    Actions.repeat(regions.size - 1, Actions.delay(0.15f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            ++index;
                            atlasImage.updateAtlasSprite(atlasSprites.get(index));
                        }
                    }))),
                    Actions.delay(1.5f, Actions.hide()),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            onHide();
                        }
                    })
            ));
        }

        /**
         * Empty hook that the owning scene overrides to continue after the animation.
         */
        public void onHide() {
        }
    }

    /**
     * Returns false for the back action.
     */
    @Override
    protected boolean onBack() {
        return false;
    }

    @Override
    protected void dispose() {
    }
}
