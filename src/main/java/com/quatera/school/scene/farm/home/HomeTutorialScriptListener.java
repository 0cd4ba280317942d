package com.quatera.school.scene.farm.home;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.StoryScript;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.HomeStoryManager;
import com.quatera.school.scene.collection.CollectionScene;
import com.quatera.school.scene.farm.BlinkButton;

/**
 * Home half of the second tutorial: story STORY_ID, started by HomeScene when the farm half has
 * left second_tutorial_progress at PROGRESS_START. Each PROGRAM row's target_id is stored as the
 * new progress, which ShopScene, ShopModel, CollectionScene and HomeScene react to.
 */
class HomeTutorialScriptListener implements HomeStoryManager.HomeScriptListener {
    static final int STORY_ID = 50;
    static final int PROGRESS_START = 70;
    /** Buy and use floor pattern TUTORIAL_ROOM_DECO1 (the shop opens its floor pattern tab). */
    static final int PROGRESS_FLOOR = 75;
    /** Buy and place deco TUTORIAL_ROOM_DECO2 (the shop opens its deco tab). */
    static final int PROGRESS_DECO = 78;
    /** The chara's collection page opens; it advances the story after its pop-ups. */
    static final int PROGRESS_COLLECTION = 80;
    /** Waits for the collection page's close button, which advances the story. */
    static final int PROGRESS_COLLECTION_CLOSE = 82;
    /**
     * The chara CollectionScene raises to close friend at PROGRESS_COLLECTION.
     */
    private static final int COLLECTION_CHARA = 4;

    private final RootStage rootStage;
    private final HomeScene homeScene;

    HomeTutorialScriptListener(RootStage rootStage, HomeScene homeScene) {
        this.rootStage = rootStage;
        this.homeScene = homeScene;
    }

    @Override
    public void init() {
        Logger.debug("second tutorial home story init");
    }

    @Override
    public void onProgram(StoryScript script) {
        rootStage.gameData.userData.second_tutorial_progress = script.target_id;
        rootStage.gameData.sessionData.isModifySaveData = true;
        switch (script.target_id) {
            case PROGRESS_FLOOR:
            case PROGRESS_DECO:
                // HomeScene.onTutorialItemPlaced advances the story once the item is in the room.
                pointShopButton();
                break;
            case PROGRESS_COLLECTION:
                homeScene.storyManager.removeArrow();
                new CollectionScene(rootStage, Array.with(CharaHolder.INSTANCE.findById(COLLECTION_CHARA)), homeScene.farmScene).showQueue();
                break;
            case PROGRESS_COLLECTION_CLOSE:
                Logger.debug("second tutorial: waiting for the collection to close");
                break;
            default:
                homeScene.storyManager.nextAction();
                break;
        }
    }

    @Override
    public void onComplete() {
        Logger.debug("second tutorial home story complete");
        rootStage.gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Blinks the room shop button and puts the story arrow on it, through an untouchable anchor so
     * taps still reach the button.
     */
    private void pointShopButton() {
        final BlinkButton shopButton = homeScene.farmScene.iconLayer.homeIconLayer.shopButton;
        shopButton.setBlink(true);
        final Group anchor = new Group();
        anchor.setTouchable(Touchable.disabled);
        anchor.setSize(shopButton.getWidth(), shopButton.getHeight());
        shopButton.addActor(anchor);
        PositionUtil.setCenter(anchor, 0, 0);
        homeScene.storyManager.addArrow(anchor);
        if (rootStage.environment.getContentAreaMargin().hasSideMargin()) {
            anchor.setRotation(90);
            PositionUtil.setCenter(homeScene.storyManager.currentArrow, -10, 100);
        } else {
            homeScene.storyManager.currentArrow.setPosition(90, 100, Align.bottom);
        }
    }
}
