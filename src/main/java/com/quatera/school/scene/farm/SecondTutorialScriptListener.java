package com.quatera.school.scene.farm;

import com.quatera.school.entity.staticdata.StoryScript;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.StoryManager;

/**
 * Drives the farm half of the second tutorial, story 5. It ends with second_tutorial_progress at
 * 70 and opens the player's room, whose scene starts the home half (steps 75 to 100) when it sees
 * that value.
 */
public class SecondTutorialScriptListener implements StoryManager.ScriptListener {
    /**
     * Story id of the second tutorial.
     */
    public static final int STORY_ID = 5;

    public static final int PROGRESS_START = 1;
    /**
     * Go to the room.
     */
    public static final int PROGRESS_GO_HOME = 70;
    /**
     * The player's room.
     */
    public static final int HOME_ROOM_ID = 1;

    private final RootStage rootStage;
    private final FarmScene farmScene;

    public SecondTutorialScriptListener(RootStage rootStage, FarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
    }

    @Override
    public void init() {
        Logger.debug("second tutorial story init");
        setProgress(PROGRESS_START);
    }

    @Override
    public void onProgram(StoryScript currentProgram) {
        if (currentProgram.target_id == PROGRESS_GO_HOME) {
            setProgress(PROGRESS_GO_HOME);
            farmScene.storyManager.nextAction();
        } else {
            Logger.debug("second tutorial story: unknown program " + currentProgram.target_id);
        }
    }

    /**
     * The room opens only after the farm story has ended, so the farm and home stories never run
     * together.
     */
    @Override
    public void onComplete() {
        Logger.debug("second tutorial story onComplete");
        farmScene.farmLayer.gotoSubMap(HOME_ROOM_ID, false);
    }

    private void setProgress(int progress) {
        rootStage.gameData.userData.second_tutorial_progress = progress;
        rootStage.gameData.sessionData.isModifySaveData = true;
    }
}
