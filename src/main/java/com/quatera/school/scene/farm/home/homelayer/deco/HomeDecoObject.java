package com.quatera.school.scene.farm.home.homelayer.deco;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.home.HomeDecoImage;
import com.quatera.school.component.home.HomeEffect3Interface;
import com.quatera.school.component.home.HomeEffect4Interface;
import com.quatera.school.entity.FarmMode;
import com.quatera.school.entity.HomeTileData;
import com.quatera.school.entity.staticdata.AnimationLink2;
import com.quatera.school.entity.staticdata.AnimationLink2Holder;
import com.quatera.school.entity.staticdata.RoomShop;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.farm.home.HomeScene;

/**
 * One placed room deco. It wraps a HomeDecoImage, drawn at the group's bottom-left, and is sized
 * like the scaled image. A tap plays the image's tap animation (effect 3 and 4 images) or a small
 * bounce; a long press starts moving the deco unless its tile is locked.
 */
public class HomeDecoObject extends Group {
    public RoomShop home;
    protected final RootStage rootStage;
    protected final HomeScene homeScene;
    protected final HomeTileData td;
    protected final HomeDecoImage decoImage;
    /**
     * Scale the touch bounce returns to.
     */
    protected final float baseScale;

    private final Runnable onTapAnimationEnd = new Runnable() {
        @Override
        public void run() {
            Logger.debug("home deco tap animation end/id=" + td.id);
        }
    };

    /**
     * The image comes from HomeDecoImage.createHomeDecoImage, so an unknown id gives an empty image
     * and a null home.
     */
    public static HomeDecoObject createHomeDecoObject(RootStage rootStage, HomeScene homeScene, HomeTileData td) {
        final HomeDecoImage image = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, td.id);
        return new HomeDecoObject(rootStage, homeScene, td, image);
    }

    public HomeDecoObject(RootStage rootStage, HomeScene homeScene, HomeTileData td, HomeDecoImage decoImage) {
        this.rootStage = rootStage;
        this.homeScene = homeScene;
        this.td = td;
        this.decoImage = decoImage;
        this.home = decoImage.home;
        this.baseScale = decoImage.getScaleX();
        setTransform(false);
        setSize(decoImage.getWidth() * decoImage.getScaleX(), decoImage.getHeight() * decoImage.getScaleY());
        addActor(decoImage);
        decoImage.setPosition(0, 0);

        addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                onTap();
            }

            @Override
            public boolean longPress(Actor actor, float x, float y) {
                if (!isTouchEnabled() || td.lock_flag) {
                    return false;
                }
                homeScene.startMoveDeco(td);
                return true;
            }
        });
    }

    public void setFlip(boolean flip) {
        decoImage.setFlip(flip);
    }

    /**
     * Taps count only in normal mode with no story running.
     */
    private boolean isTouchEnabled() {
        return !homeScene.storyManager.isActive()
                && rootStage.gameData.sessionData.getFarmMode() == FarmMode.NORAML;
    }

    /**
     * Effect 3 images play their tap animation, effect 4 images play it with one of the owned
     * charas linked to the deco; anything else, or an effect 4 deco with no owned chara, bounces.
     */
    public void onTap() {
        if (!isTouchEnabled()) {
            return;
        }
        if (decoImage instanceof HomeEffect3Interface) {
            final HomeEffect3Interface effect = (HomeEffect3Interface) decoImage;
            if (effect.getState() == 0) {
                effect.setState(1, onTapAnimationEnd);
            }
            return;
        }
        if (decoImage instanceof HomeEffect4Interface) {
            final HomeEffect4Interface effect = (HomeEffect4Interface) decoImage;
            if (effect.getState() != 0) {
                return;
            }
            final AnimationLink2 link = findOwnedCharaLink();
            if (link != null) {
                effect.setState(1, link, onTapAnimationEnd);
                return;
            }
        }
        startTouchAnime();
    }

    /**
     * A random chara link of this deco whose chara the player owns (progress of 100 or more, as the
     * farm counts owned charas), or null.
     */
    private AnimationLink2 findOwnedCharaLink() {
        final Array<AnimationLink2> links = AnimationLink2Holder.INSTANCE.getCharas(td.id);
        final Array<AnimationLink2> owned = new Array<>();
        for (AnimationLink2 link : links) {
            final Integer progress = rootStage.gameData.userData.collection_data.chara_progress.get(link.chara_id);
            if (progress != null && progress >= 100) {
                owned.add(link);
            }
        }
        return owned.random();
    }

    /**
     * Scales the image to 110% and back around its bottom centre, 0.1 s each way.
     */
    public void startTouchAnime() {
        decoImage.setOrigin(Align.bottom);
        decoImage.addAction(Actions.sequence(
                Actions.scaleTo(baseScale * 1.1f, baseScale * 1.1f, 0.1f, Interpolation.circle),
                Actions.scaleTo(baseScale, baseScale, 0.1f, Interpolation.circle)));
    }
}
