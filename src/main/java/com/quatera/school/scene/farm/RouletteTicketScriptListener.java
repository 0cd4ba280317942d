package com.quatera.school.scene.farm;

import com.quatera.school.constant.TicketType;
import com.quatera.school.entity.staticdata.StoryScript;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.StoryManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.farm.farmlayer.StoryTalkLayer;

/**
 * Explains the roulette ticket once the player has one, story 23. The story may start over the
 * recycle shop, so its script uses help text only and the talk layer closes without a fade.
 */
public class RouletteTicketScriptListener implements StoryManager.ScriptListener {
    /**
     * Story id of the roulette-ticket story.
     */
    public static final int STORY_ID = 23;
    public static final int PROGRESS_START = 1;
    public static final int PROGRESS_END = 100;

    private final RootStage rootStage;
    private final FarmScene farmScene;

    /**
     * Starts the story only when the ticket is unlocked, the story has not been finished and no
     * other story is running; callers call this after every ticket they give.
     */
    public static void start(RootStage rootStage, FarmScene farmScene) {
        if (farmScene.storyManager.isActive()) {
            return;
        }
        if (!UserDataManager.isTicketUnlocked(rootStage.gameData, TicketType.roulette)) {
            return;
        }
        if (UserDataManager.getStoryProgress(rootStage.gameData, STORY_ID) >= PROGRESS_END) {
            return;
        }
        StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene) {
            @Override
            public void fadeIn(Runnable callback) {
                callback.run();
            }
        };
        farmScene.contentLayer.addActor(storyTalkLayer);
        farmScene.storyManager.start(storyTalkLayer, STORY_ID, new RouletteTicketScriptListener(rootStage, farmScene));
    }

    private RouletteTicketScriptListener(RootStage rootStage, FarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
    }

    @Override
    public void init() {
        Logger.debug("roulette ticket story init");
        UserDataManager.setStoryProgress(rootStage.gameData, STORY_ID, PROGRESS_START);
    }

    /**
     * Saves the row's target_id as the progress; nothing is waited for.
     */
    @Override
    public void onProgram(StoryScript currentProgram) {
        UserDataManager.setStoryProgress(rootStage.gameData, STORY_ID, currentProgram.target_id);
        rootStage.gameData.sessionData.isModifySaveData = true;
        farmScene.storyManager.nextAction();
    }

    @Override
    public void onComplete() {
        Logger.debug("roulette ticket story onComplete");
        UserDataManager.setStoryProgress(rootStage.gameData, STORY_ID, PROGRESS_END);
    }
}
