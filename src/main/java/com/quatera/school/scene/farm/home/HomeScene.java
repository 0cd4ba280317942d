package com.quatera.school.scene.farm.home;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.component.dialog.MessageDialog;
import com.quatera.school.constant.Lang;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.HomeRoomData;
import com.quatera.school.entity.HomeTileData;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.RoomQuest;
import com.quatera.school.entity.staticdata.RoomQuestHolder;
import com.quatera.school.entity.staticdata.RoomShop;
import com.quatera.school.entity.staticdata.RoomShopHolder;
import com.quatera.school.entity.staticdata.StoryScript;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.logic.HomeDataManager;
import com.quatera.school.logic.HomeStoryManager;
import com.quatera.school.logic.RoomQuestManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.FarmScroll;
import com.quatera.school.scene.farm.IconLayer;
import com.quatera.school.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.school.scene.travel.UnlockSubMapDecoScene;

/**
 * One room (sub-map) shown over the farm: the room in a scroll pane (HomeLayer), the move tool
 * for its decos, room quests and room stories. While it is open farmScene.homeScene points at it
 * and the IconLayer shows the home buttons; closing it switches back and then runs the runnable
 * given to setOnReturnFarm.
 */
public class HomeScene extends SceneObject {
    public FarmScene farmScene;
    public HomeLayer homeLayer;
    public HomeMoveTool homeMoveTool;
    public HomeRoomData currentRoom;
    public FarmScroll scroll;
    public HomeStoryManager storyManager;

    private final int roomId;
    private Runnable onReturnFarm;

    public HomeScene(RootStage rootStage, FarmScene farmScene, int roomId) {
        super(rootStage, false);
        setName("HomeScene");
        this.farmScene = farmScene;
        this.roomId = roomId;
        this.storyManager = new HomeStoryManager(rootStage, this);
        setOnClose(new Runnable() {
            @Override
            public void run() {
                if (onReturnFarm != null) {
                    final Runnable runnable = onReturnFarm;
                    onReturnFarm = null;
                    runnable.run();
                }
            }
        });
    }

    @Override
    protected void init(Group parent) {
        // By name: the set TextureAtlasSet.HOME_DECO kept the downloaded file's name from before the download.
        rootStage.assetManager.load(TextureAtlasConstants.HOME_DECO, TextureAtlas.class);
        // beginHome waits for the whole queue, so the deco atlases are ready too.
        ResourceManager.INSTANCE.beginHome();
        fill.setVisible(false);

        currentRoom = HomeDataManager.initRoomData(rootStage.gameData, roomId);
        setupTiles();

        final FillRectObject background = new FillRectObject(0, 0, 0, 1);
        background.setSize(getWidth(), getHeight());
        parent.addActor(background);

        homeLayer = new HomeLayer(rootStage, this);
        scroll = new FarmScroll(homeLayer);
        scroll.setSize(getWidth(), getHeight());
        parent.addActor(scroll);
        homeLayer.showRoom(currentRoom.wallpaperId, currentRoom.floorId);
        homeLayer.refresh();
        // The last zoom is kept in sessionData.homeScale; the view starts at the floor.
        homeLayer.setHomeScale(rootStage.gameData.sessionData.homeScale);
        scroll.setScrollPercentX(0.5f);
        scroll.setScrollPercentY(1f);
        scroll.updateVisualScroll();

        homeMoveTool = new HomeMoveTool(rootStage, this);
        parent.addActor(homeMoveTool);
        homeMoveTool.setSize(getWidth(), getHeight());

        // currentRoom is set first, so the home buttons may read it.
        farmScene.homeScene = this;
        farmScene.iconLayer.setMode(IconLayer.Mode.HOME);
        farmScene.iconLayer.showRoomShopBadge(rootStage.gameData.homeData.new_home_deco.size());
        // Keeps the HUD above the room when both share a parent.
        if (farmScene.iconLayer.getParent() == getParent()) {
            farmScene.iconLayer.toFront();
        }

        updateRoomQuestProgress();
        addAction(Actions.forever(Actions.delay(1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                checkRoomQuestClear();
            }
        }))));

        if (rootStage.gameData.userData.second_tutorial_progress == HomeTutorialScriptListener.PROGRESS_START) {
            startStory(HomeTutorialScriptListener.STORY_ID, new HomeTutorialScriptListener(rootStage, this));
        } else {
            startRoomQuestEvents();
        }
    }

    /**
     * Saved rooms may hold stale blockers and decos of an earlier visit, so every tile gets a new
     * deco and the blockers are written again from the deco sizes.
     */
    private void setupTiles() {
        HomeDataManager.clearBlocker(currentRoom);
        final Array<HomeTileData> tiles = new Array<>();
        for (HomeTileData[] row : currentRoom.deco) {
            for (HomeTileData td : row) {
                if (td != null) {
                    td.deco = null;
                    tiles.add(td);
                }
            }
        }
        for (HomeTileData td : tiles) {
            td.refresh(rootStage, this, td);
            HomeTileUtil.putTile(currentRoom.deco, td);
        }
    }

    @Override
    public void onCloseAnimation() {
        super.onCloseAnimation();
        farmScene.iconLayer.setMode(IconLayer.Mode.FARM);
        farmScene.homeScene = null;
    }

    @Override
    protected void dispose() {
        homeLayer.dispose();
        rootStage.assetManager.unload(TextureAtlasConstants.HOME_DECO);
        ResourceManager.INSTANCE.endHome();
    }

    /**
     * Back is refused while a story runs or a deco is being placed.
     */
    @Override
    protected boolean onBack() {
        if (storyManager.isActive() || homeMoveTool.isVisible()) {
            return false;
        }
        return super.onBack();
    }

    /**
     * Runs after the scene has closed and been removed, once.
     */
    public void setOnReturnFarm(Runnable onReturnFarm) {
        this.onReturnFarm = onReturnFarm;
    }

    public void defaultCamera() {
        homeLayer.defaultCamera();
    }

    /**
     * Same arguments as FarmScene.farmZoom: a negative initialDistance starts a zoom gesture.
     */
    public void homeZoom(int initialDistance, float distance) {
        if (homeLayer == null) {
            return;
        }
        homeLayer.homeZoom(initialDistance, distance);
    }

    /**
     * Places a room deco with the move tool; same contract as FarmScene.startDeployDeco.
     */
    public void startDeployDeco(int id, boolean isNew, Runnable onSuccess, Runnable onCancel, boolean commitOnConfirm) {
        homeMoveTool.startDeploy(id, isNew, onSuccess, onCancel, commitOnConfirm);
    }

    /**
     * Lifts a placed deco to move it (long press on the deco).
     */
    public void startMoveDeco(HomeTileData td) {
        homeMoveTool.startMove(td);
    }

    public void previewFloor(int id, boolean fromShop, HomePreviewCallback callback) {
        homeMoveTool.startPreview(id, currentRoom.wallpaperId, id, fromShop, callback);
    }

    public void previewWallPaper(int id, boolean fromShop, HomePreviewCallback callback) {
        homeMoveTool.startPreview(id, id, currentRoom.floorId, fromShop, callback);
    }

    /**
     * The old floor goes back to storage (HomeDataManager.updateRoomFloor); taking the new one out
     * of storage is the caller's part.
     */
    public void swapFloor(int id) {
        HomeDataManager.updateRoomFloor(rootStage.gameData, currentRoom, id);
        RoomQuestManager.progressQuestType202(rootStage.gameData, currentRoom.id);
        homeLayer.showRoom(currentRoom.wallpaperId, currentRoom.floorId);
    }

    public void swapWallPaper(int id) {
        HomeDataManager.updateRoomWallPaper(rootStage.gameData, currentRoom, id);
        RoomQuestManager.progressQuestType203(rootStage.gameData, currentRoom.id);
        homeLayer.showRoom(currentRoom.wallpaperId, currentRoom.floorId);
    }

    /**
     * Called by the move tool after an item went into the room: during the second tutorial's
     * shopping steps this moves the story on.
     */
    void onTutorialItemPlaced() {
        final int progress = rootStage.gameData.userData.second_tutorial_progress;
        if (storyManager.isActive() && (progress == HomeTutorialScriptListener.PROGRESS_FLOOR
                || progress == HomeTutorialScriptListener.PROGRESS_DECO)) {
            storyManager.removeArrow();
            storyManager.nextAction();
        }
    }

    private void startStory(int storyId, HomeStoryManager.HomeScriptListener listener) {
        final StoryTalkLayer talkLayer = new StoryTalkLayer(rootStage, farmScene);
        contentLayer.addActor(talkLayer);
        storyManager.startHome(talkLayer, storyId, listener, true);
    }

    /**
     * A room quest's own story (story id = its chara id + 100) plays the first time the room is
     * opened after the quest is enabled, one story per visit. Once none is left and the room's quest
     * set has just been added (sessionData.addQuestSubmapId), the decos the quests ask for are shown.
     */
    private void startRoomQuestEvents() {
        final GameData gameData = rootStage.gameData;
        final Array<RoomQuest> quests = RoomQuestManager.enableCurrentRoomQuest(gameData, roomId);
        for (RoomQuest quest : quests) {
            if (!RoomQuestManager.completeTutorial(gameData, quest)) {
                final int storyId = quest.required_character_id + 100;
                startStory(storyId, new HomeStoryManager.HomeScriptListener() {
                    @Override
                    public void init() {
                        UserDataManager.setStoryProgress(gameData, storyId, 1);
                    }

                    @Override
                    public void onProgram(StoryScript script) {
                        storyManager.nextAction();
                    }

                    @Override
                    public void onComplete() {
                        UserDataManager.setStoryProgress(gameData, storyId, 100);
                        showUnlockedQuestDecos(quests);
                    }
                });
                return;
            }
        }
        showUnlockedQuestDecos(quests);
    }

    private void showUnlockedQuestDecos(Array<RoomQuest> quests) {
        if (rootStage.gameData.sessionData.addQuestSubmapId != roomId) {
            return;
        }
        final Array<RoomShop> decos = new Array<>();
        for (RoomQuest quest : quests) {
            final RoomShop shop = RoomShopHolder.INSTANCE.findById(quest.id_specified);
            if (shop != null && !decos.contains(shop, true)) {
                decos.add(shop);
            }
        }
        if (decos.size > 0) {
            new UnlockSubMapDecoScene(rootStage, decos, this).showQueue();
        } else {
            rootStage.gameData.sessionData.addQuestSubmapId = 0;
        }
    }

    /**
     * Records what the room already satisfies, so quests enabled while their items were already
     * in place can clear.
     */
    private void updateRoomQuestProgress() {
        final GameData gameData = rootStage.gameData;
        RoomQuestManager.progressQuestType202(gameData, roomId);
        RoomQuestManager.progressQuestType203(gameData, roomId);
        for (RoomQuest quest : RoomQuestManager.enableCurrentRoomQuest(gameData, roomId)) {
            if (quest.quest_type == RoomQuest.QUEST_TYPE_FLOOR_DECO) {
                RoomQuestManager.progressQuestType201(gameData, roomId, quest.id_specified);
            }
        }
    }

    /**
     * Runs every second outside stories and placement: each newly met quest is cleared (its heart
     * reward goes to the chara) and announced.
     */
    private void checkRoomQuestClear() {
        if (storyManager.isActive() || homeMoveTool.isVisible()) {
            return;
        }
        RoomQuestManager.checkClear(rootStage.gameData, roomId, new RoomQuestManager.RoomQuestListener() {
            @Override
            public void questClear(int questId) {
                final RoomQuest quest = RoomQuestHolder.INSTANCE.findById(questId);
                Logger.debug("room quest clear:id=" + questId);
                RoomQuestManager.clearQuest(rootStage.gameData, quest);
                showRoomQuestClear(quest);
            }
        });
    }

    private void showRoomQuestClear(RoomQuest quest) {
        final Lang lang = rootStage.gameData.sessionData.lang;
        final String charaName = CharaHolder.INSTANCE.findById(quest.required_character_id).getName(lang);
        final String title = LocalizeHolder.INSTANCE.getText("room_quest_text3");
        final String content = LocalizeHolder.INSTANCE.getText("room_quest_text4", quest.getName(lang), charaName, quest.reward_heart);
        new MessageDialog(rootStage, title, content) {
            @Override
            public void onOk() {
                // The heart reward may have raised the chara's status, which adds collection stars.
                if (CollectionManager.getTotalStarNotDisplay(rootStage.gameData) > 0) {
                    farmScene.iconLayer.showMenuBadge(true);
                }
            }
        }.showQueue();
    }
}
