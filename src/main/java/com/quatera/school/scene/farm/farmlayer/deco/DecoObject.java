package com.quatera.school.scene.farm.farmlayer.deco;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.DecoImage;
import com.quatera.school.entity.FarmMode;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.staticdata.FunctionDeco;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.StoryManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.FarmLayer;
import com.quatera.school.scene.levelup.script.LimitedScriptListener;

/**
 * One placed deco. The group takes the size of its image and stands with its bottom centre on the
 * tile; the image itself is kept in the layer's coordinates and drawn by this group before its
 * children, so decoFront and effects added as children lie above it. On the farm (farmLayer not
 * null) a tap on the group calls onTap; in view mode (farmLayer null) nothing listens.
 */
public class DecoObject extends Group {
    /**
     * Tile of the building that leads to room 1 (PartyBalloonScene and FarmScene read it there).
     */
    static final int ROOM1_TILE_X = 51;
    static final int ROOM1_TILE_Y = 41;

    protected RootStage rootStage;
    protected FarmLayer farmLayer;
    protected TileData td;
    protected DecoImage decoImage;
    protected Shop shop;
    protected FunctionDeco func;
    protected Group decoFront;
    protected float baseScale;
    protected float[] xy = new float[2];

    public DecoObject(RootStage rootStage, FarmLayer farmLayer, TileData td, DecoImage decoImage) {
        this.rootStage = rootStage;
        this.farmLayer = farmLayer;
        this.td = td;
        this.decoImage = decoImage;
        this.shop = decoImage.shop;
        this.func = decoImage.func;
        setTransform(false);
        setSize(decoImage.getWidth(), decoImage.getHeight());
        baseScale = decoImage.getScaleX();

        decoFront = new Group();
        decoFront.setSize(getWidth(), getHeight());
        decoFront.setTouchable(Touchable.disabled);
        addActor(decoFront);

        if (farmLayer != null) {
            addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    onTap();
                }

                @Override
                public boolean longPress(Actor actor, float x, float y) {
                    return onLongPress();
                }
            });
        }
    }

    public void setFlip(boolean flip) {
        decoImage.setFlip(flip);
    }

    /**
     * Brings the object in line with its tile data: flip and position.
     */
    public void refresh() {
        setFlip(td.is_flip);
        setTilePosition(td.x, td.y);
    }

    public void setTilePosition(int x, int y) {
        PositionUtil.getFarmPosition(xy, x, y);
        setPosition(xy[0], xy[1], Align.bottom);
        decoImage.setPosition(xy[0], xy[1], Align.bottom);
    }

    public void startTouchAnime() {
        decoImage.setOrigin(Align.bottom);
        decoImage.addAction(
                Actions.sequence(
                        Actions.scaleTo(baseScale * 1.1f, baseScale * 1.1f, 0.1f, Interpolation.circle),
                        Actions.scaleTo(baseScale, baseScale, 0.1f, Interpolation.circle)
                )
        );
    }

    /**
     * Tap entry. Ignored outside the normal farm mode and while a story runs. The building on the
     * room-1 tile opens that room once it is unlocked; everything else goes to onTapDeco.
     */
    public void onTap() {
        if (isLimitedStoryTarget()) {
            // The limited-deco story waits at this step for a tap on the deco it points at.
            startTouchAnime();
            getFarmScene().storyManager.removeArrow();
            getFarmScene().storyManager.nextAction();
            return;
        }
        if (!isTouchEnabled()) {
            return;
        }
        if (td.x == ROOM1_TILE_X && td.y == ROOM1_TILE_Y) {
            startTouchAnime();
            if (farmLayer.farmLogic.isRoomUnlocked(rootStage.gameData, 1)) {
                farmLayer.gotoSubMap(1, false);
            }
            return;
        }
        onTapDeco();
    }

    /**
     * A long press picks a movable deco (Shop.move_flag) up with the move tool.
     */
    protected boolean onLongPress() {
        if (!isTouchEnabled() || shop.move_flag == 0 || getFarmScene().isTutorial()) {
            return false;
        }
        getFarmScene().moveTool.startMove(td);
        return true;
    }

    /**
     * Taps count only in the normal farm mode (not while a deco is deployed or moved) with no
     * story running.
     */
    private boolean isTouchEnabled() {
        return rootStage.gameData.sessionData.getFarmMode() == FarmMode.NORAML
                && !getFarmScene().storyManager.isActive();
    }

    private boolean isLimitedStoryTarget() {
        final StoryManager storyManager = getFarmScene().storyManager;
        return td.id == LimitedScriptListener.TUTORIAL_DECO_ID && storyManager.isActive()
                && storyManager.story_id == LimitedScriptListener.UNLOCK_LIMITED_LV
                && UserDataManager.getStoryProgress(rootStage.gameData, LimitedScriptListener.UNLOCK_LIMITED_LV)
                == LimitedScriptListener.PROGRESS_TAP_DECO;
    }

    /**
     * What a tap does with this deco; a plain deco only bounces.
     */
    protected void onTapDeco() {
        startTouchAnime();
    }

    protected FarmScene getFarmScene() {
        return farmLayer.farmScene;
    }

    /**
     * Centre of this deco in the effect layer's coordinates, where the get effects start.
     */
    protected Vector2 getEffectPosition() {
        return rootStage.effectLayer.stageToLocalCoordinates(localToStageCoordinates(new Vector2(getWidth() / 2, getHeight() / 2)));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        decoImage.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (decoImage.isVisible()) {
            decoImage.draw(batch, parentAlpha * getColor().a);
        }
        super.draw(batch, parentAlpha);
    }
}
