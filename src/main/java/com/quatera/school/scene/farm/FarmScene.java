package com.quatera.school.scene.farm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.FarmBgDeco;
import com.quatera.school.entity.FarmBgDecoHolder;
import com.quatera.school.entity.FarmMode;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.Award;
import com.quatera.school.entity.staticdata.AwardHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.AutomaticDisplayManager;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.logic.QuestManager;
import com.quatera.school.logic.StoryManager;
import com.quatera.school.scene.collection.component.award.AwardClearScene;
import com.quatera.school.scene.farm.home.HomeScene;
import com.quatera.school.scene.quest.QuestClearScene;
import com.quatera.school.scene.title.QuitDialog;

/**
 * The main screen and root scene of the game: the scrolling farm (FarmLayer in a FarmScroll) with
 * the HUD above it. Every other screen is opened from here, and the rooms open as HomeScene over
 * it.
 */
public class FarmScene extends SceneObject {
    /**
     * Room 1 is a deco on the tile grid, at tiles[51][41] (PartyBalloonScene reads it there).
     */
    private static final int ROOM1_TILE_X = 51;
    private static final int ROOM1_TILE_Y = 41;

    public StoryManager storyManager;
    public MainStatus mainStatus;
    public IconLayer iconLayer;
    public FarmLayer farmLayer;
    /**
     * Set only while a room is open.
     */
    public HomeScene homeScene;
    public MoveTool moveTool;
    public FarmScroll scroll;
    public FarmLogic farmLogic;
    private TemporalAction scrollAction;

    public FarmScene(RootStage rootStage) {
        super(rootStage, false);
        // RootStage.zoomChildren finds the farm by this name.
        setName("FarmScene");
    }

    /**
     * Runs in setRootScene, so every public part exists before the popups of that frame.
     */
    @Override
    protected void init(final Group parent) {
        fill.setVisible(false);
        final Color plain = ColorConstants.PLAIN;
        final FillRectObject bgcolor = new FillRectObject(plain.r, plain.g, plain.b, 1);
        bgcolor.setSize(getWidth(), getHeight());
        parent.addActor(bgcolor);

        farmLogic = new FarmLogic(rootStage, this);
        storyManager = new StoryManager(rootStage, this);

        farmLayer = new FarmLayer(rootStage, this);
        // farmLayer is disposed through autoDisposables.
        autoDisposables.add(farmLayer);
        scroll = new FarmScroll(farmLayer);
        scroll.setSize(parent.getWidth(), parent.getHeight());
        parent.addActor(scroll);
        farmLayer.showFarm();

        iconLayer = new IconLayer(rootStage, this);
        parent.addActor(iconLayer);
        moveTool = new MoveTool(rootStage, this);
        parent.addActor(moveTool);
        // The status bar lives above the popups, so the scenes opened over the farm keep it.
        mainStatus = new MainStatus(rootStage, this);
        rootStage.mainStatusLayer.addActor(mainStatus);

        final GameData gameData = rootStage.gameData;
        // The icon layer sets the farm badges itself; the room shop badge waits for a room.
        if (gameData.homeData != null) {
            iconLayer.showRoomShopBadge(gameData.homeData.new_home_deco.size());
        }

        rootStage.bgmManager.play("home");

        // A save loaded from the server catches up the quests of work done before they unlocked.
        QuestManager.patch(gameData);
        // While the farm or a room is shown, what changed goes to the server every
        // updateIntervalSec seconds; the answer brings the new mails.
        addAction(Actions.forever(Actions.delay(gameData.sessionData.updateIntervalSec, Actions.run(new Runnable() {
            @Override
            public void run() {
                if (IconLayer.isFarmTop(rootStage, FarmScene.this)) {
                    rootStage.saveDataManager.sendSaveData(rootStage);
                }
            }
        }))));

        // GameStarter starts the tutorial right after this below progress 100; the automatic
        // popups (and with them the level-up, quest and award checks) wait for a plain start.
        if (gameData.coreData.tutorial_progress >= 100) {
            AutomaticDisplayManager.autoDisplay(rootStage, this, new Runnable() {
                @Override
                public void run() {
                    Logger.debug("FarmScene: automatic displays done");
                }
            });
        }
    }

    /**
     * The farm atlases go with the scene; the status bar lives outside it and is removed here. A
     * deco placement cut short (return to the title) ends with the farm.
     */
    @Override
    protected void dispose() {
        // A room open inside the farm goes with it (it is not a scene of the root layer).
        if (homeScene != null) {
            homeScene.disposeInternal();
        }
        ResourceManager.INSTANCE.disposeFarm();
        mainStatus.remove();
        rootStage.gameData.sessionData.setFarmMode(FarmMode.NORAML);
    }

    /**
     * The root scene never closes: back asks whether to quit, as the title does.
     */
    @Override
    protected boolean onBack() {
        if (rootStage.loadingLayer.isVisible()) {
            return false;
        }
        if (rootStage.popupLayer.getQueueSize() == 0) {
            new QuitDialog(rootStage).showQueue();
        }
        return true;
    }

    /**
     * The first tutorial runs while tutorial_progress is below 100.
     */
    public boolean isTutorial() {
        return rootStage.gameData.coreData.tutorial_progress < 100;
    }

    public boolean isSecondTutorial() {
        final int progress = rootStage.gameData.userData.second_tutorial_progress;
        return 0 < progress && progress < 100;
    }

    /**
     * A travel has added a room quest whose room is still to be shown.
     */
    public boolean isAddSubmapQuest() {
        return rootStage.gameData.sessionData.addQuestSubmapId != 0;
    }

    /**
     * Queues the clear scene of one cleared quest. It runs only while the farm is idle, so the
     * one-second check does not queue a scene twice.
     */
    public void checkQuestClear() {
        if (!isIdle()) {
            return;
        }
        QuestManager.checkQuestClear(rootStage.gameData, new QuestManager.QuestListener() {
            @Override
            public void questClear(int questId) {
                new QuestClearScene(rootStage, FarmScene.this, questId).showQueue();
            }
        });
    }

    /**
     * Queues the clear scene of one award whose next task is done, under the same rule as quests.
     */
    public void checkAwardClear() {
        if (!isIdle()) {
            return;
        }
        for (final Award award : AwardHolder.INSTANCE.findAll()) {
            if (CollectionManager.isAwardClear(rootStage.gameData, award.id)) {
                new AwardClearScene(rootStage, this, award.id).showQueue();
                return;
            }
        }
    }

    /**
     * Nothing over the farm (or the room open on it), no story, no deco being placed.
     */
    private boolean isIdle() {
        return IconLayer.isFarmTop(rootStage, this)
                && !storyManager.isActive()
                && rootStage.gameData.sessionData.getFarmMode() == FarmMode.NORAML;
    }

    /**
     * Same contract as ViewFarmScene.farmZoom: a negative initialDistance starts a pinch.
     */
    public void farmZoom(final int initialDistance, final float distance) {
        if (farmLayer == null) {
            return;
        }
        farmLayer.farmZoom(initialDistance, distance);
    }

    /**
     * The front tile {x, y} of a room's building: room 1 on the tile grid, the others from
     * FarmBgDecoHolder.
     */
    public int[] getSubmapTilePosition(int roomId) {
        if (roomId == 1) {
            return new int[]{ROOM1_TILE_X, ROOM1_TILE_Y};
        }
        final FarmBgDeco deco = FarmBgDecoHolder.INSTANCE.findById(roomId);
        return new int[]{deco.tileX, deco.tileY};
    }

    /**
     * Moves the view over sec seconds so that the tile is in the centre (as far as the farm edge
     * allows).
     */
    public void scrollTo(int tileX, int tileY, int sec) {
        final float[] to = getScrollTarget(tileX, tileY);
        scroll.removeAction(scrollAction);
        scroll.updateVisualScroll();
        final float fromX = scroll.getScrollX();
        final float fromY = scroll.getScrollY();
        scrollAction = new TemporalAction(sec, Interpolation.fade) {
            @Override
            protected void update(float percent) {
                scroll.setScrollX(fromX + (to[0] - fromX) * percent);
                scroll.setScrollY(fromY + (to[1] - fromY) * percent);
                scroll.updateVisualScroll();
            }
        };
        scroll.addAction(scrollAction);
    }

    /**
     * Centres the tile at once; sec is not used.
     */
    public void scrollToImmediate(int tileX, int tileY, int sec) {
        final float[] target = getScrollTarget(tileX, tileY);
        scroll.removeAction(scrollAction);
        scroll.setScrollX(target[0]);
        scroll.setScrollY(target[1]);
        scroll.updateVisualScroll();
    }

    /**
     * Scroll amounts that centre the tile. The scroll pane counts y from the top of the farm.
     */
    private float[] getScrollTarget(int tileX, int tileY) {
        final float scale = farmLayer.farmScale;
        final float[] pos = PositionUtil.getFarmPosition(tileX, tileY);
        scroll.layout();
        return new float[]{
                pos[0] * scale - scroll.getWidth() / 2,
                (PositionUtil.FARM_SIZE_HEIGHT - pos[1]) * scale - scroll.getHeight() / 2};
    }

    public void setFarmTouchEnabled(boolean enabled) {
        scroll.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
    }

    public void startDeployDeco(int id, boolean fromShop, Runnable onSuccess, Runnable onCancel, boolean commitOnConfirm) {
        moveTool.startDeploy(id, fromShop, onSuccess, onCancel, commitOnConfirm);
    }

    public void startTutorial() {
        TutorialScriptListener.start(rootStage, this);
    }

    public void startRouletteTicketTutorial() {
        RouletteTicketScriptListener.start(rootStage, this);
    }
}
