package com.quatera.school.scene.farm;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.entity.staticdata.StoryScript;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.AutomaticDisplayManager;
import com.quatera.school.logic.StoryManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.school.scene.levelup.LevelUpScene;
import com.quatera.school.scene.levelup.model.LevelUp;
import com.quatera.school.scene.travel.TravelScene;

/**
 * Drives the first tutorial, story 1. The target_id of each program row is the tutorial_progress
 * value it stores; the screens react to those values and advance the story themselves (travel 33,
 * collection 35/38, quest 40, shop 50/53, level up 60/63). The story starts from its first row
 * whenever the game starts with the tutorial unfinished.
 */
public class TutorialScriptListener implements StoryManager.ScriptListener {
    public static final int STORY_ID = 1;

    public static final int PROGRESS_START = 1;
    /**
     * Opens the travel scene.
     */
    public static final int PROGRESS_OPEN_TRAVEL = 30;
    /**
     * Start the travel (TravelDestination puts its arrow and moves on to 34).
     */
    public static final int PROGRESS_TRAVEL = 33;
    /**
     * Waits for the collection page.
     */
    public static final int PROGRESS_COLLECTION = 35;
    /**
     * Waits for the collection close button.
     */
    public static final int PROGRESS_CLOSE_COLLECTION = 38;
    /**
     * Tap the quest button (QuestScene moves on to 42).
     */
    public static final int PROGRESS_QUEST = 40;
    /**
     * Tap the shop button (ShopScene moves on to 53).
     */
    public static final int PROGRESS_SHOP = 50;
    /**
     * Place the crop field from storage.
     */
    public static final int PROGRESS_DEPLOY = 53;
    /**
     * Opens the level-up scene.
     */
    public static final int PROGRESS_LEVEL_UP = 60;
    /**
     * Receive the level-up rewards.
     */
    public static final int PROGRESS_RECEIVE = 63;
    public static final int PROGRESS_END = 100;

    private final RootStage rootStage;
    private final FarmScene farmScene;

    /**
     * Loads the tutorial assets and starts story 1 on a new talk layer. The screen is still covered
     * by the fade that preceded the farm; the story's fade-in row uncovers it.
     */
    public static void start(RootStage rootStage, FarmScene farmScene) {
        ResourceManager.INSTANCE.beforeTutorial();
        StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene);
        farmScene.contentLayer.addActor(storyTalkLayer);
        farmScene.storyManager.start(storyTalkLayer, STORY_ID, new TutorialScriptListener(rootStage, farmScene));
    }

    private TutorialScriptListener(RootStage rootStage, FarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
    }

    @Override
    public void init() {
        Logger.debug("tutorial story init");
        setProgress(PROGRESS_START);
    }

    /**
     * Only the final row advances the story here; every other row waits for the screen it opens or
     * points at.
     */
    @Override
    public void onProgram(StoryScript currentProgram) {
        switch (currentProgram.target_id) {
            case PROGRESS_OPEN_TRAVEL:
                setProgress(PROGRESS_OPEN_TRAVEL);
                // The travel scene advances the story once its destinations exist.
                new TravelScene(rootStage, farmScene).showQueue();
                break;
            case PROGRESS_QUEST:
                setProgress(PROGRESS_QUEST);
                addArrowOnButton(farmScene.iconLayer.farmIconLayer.questButton);
                break;
            case PROGRESS_SHOP:
                progress50();
                break;
            case PROGRESS_LEVEL_UP:
                progress60();
                break;
            case PROGRESS_TRAVEL:
            case PROGRESS_COLLECTION:
            case PROGRESS_CLOSE_COLLECTION:
            case PROGRESS_DEPLOY:
            case PROGRESS_RECEIVE:
                setProgress(currentProgram.target_id);
                break;
            case PROGRESS_END:
                setProgress(PROGRESS_END);
                rootStage.gameData.sessionData.isModifySaveData = true;
                farmScene.storyManager.nextAction();
                break;
            default:
                Logger.debug("tutorial story: unknown program " + currentProgram.target_id);
        }
    }

    /**
     * The tutorial assets are released and the farm's automatic pop-ups and checks start, as they
     * do when the farm opens outside the tutorial.
     */
    @Override
    public void onComplete() {
        Logger.debug("tutorial story onComplete");
        ResourceManager.INSTANCE.afterTutorial();
        AutomaticDisplayManager.autoDisplay(rootStage, farmScene, new Runnable() {
            @Override
            public void run() {
                Logger.debug("tutorial: automatic display finished");
            }
        });
    }

    /**
     * Blinks the shop button and points at it. ShopScene points at the crop field (10001) in the storage tab, so
     * one is put into storage when there is none.
     */
    private void progress50() {
        if (UserDataManager.getStorage(rootStage.gameData, UserDataManager.HATAKE_ID) == 0) {
            UserDataManager.addStorage(rootStage.gameData, UserDataManager.HATAKE_ID, 1);
        }
        setProgress(PROGRESS_SHOP);
        farmScene.iconLayer.farmIconLayer.shopButton.setBlink(true);
        addArrowOnButton(farmScene.iconLayer.farmIconLayer.shopButton);
    }

    /**
     * LevelUpScene advances the story one second after it has opened at progress 60. The tutorial
     * travel gives the experience for the next level.
     */
    private void progress60() {
        setProgress(PROGRESS_LEVEL_UP);
        UserDataManager.checkLvUp(rootStage.gameData, new UserDataManager.LvUpListener() {
            @Override
            public void onLvUp(int lv) {
                new LevelUpScene(rootStage, farmScene, LevelUp.to(rootStage, lv)).showQueue();
            }
        });
    }

    /**
     * Same placement as LimitedScriptListener's arrow on the shop button: an untouchable child the
     * size of the button carries the arrow, so taps still reach the button.
     */
    private void addArrowOnButton(Group button) {
        final Group touchArea = new Group();
        touchArea.setTouchable(Touchable.disabled);
        touchArea.setSize(button.getWidth(), button.getHeight());
        button.addActor(touchArea);
        PositionUtil.setCenter(touchArea, 0, 0);
        farmScene.storyManager.addArrow(touchArea);
        if (rootStage.environment.getContentAreaMargin().hasSideMargin()) {
            touchArea.setRotation(90);
            PositionUtil.setCenter(farmScene.storyManager.currentArrow, -10, 100);
        } else {
            farmScene.storyManager.currentArrow.setPosition(90, 100, Align.bottom);
        }
    }

    private void setProgress(int progress) {
        rootStage.gameData.coreData.tutorial_progress = progress;
    }
}
