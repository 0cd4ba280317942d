package com.quatera.school.scene.farm;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.school.entity.staticdata.StoryScript;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.StoryManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.party.PartyBalloonScene;
import com.quatera.school.scene.party.PartyManager;

/**
 * Drives the party tutorial, story 12. The target_id of each program row is saved as the story's
 * progress. The party screens react to those values and advance the story themselves: PartyScene
 * at 20 and 30, PartyCharaSelectScene at 35, CollectionScene at 40 and 50, PartyResultScene at 60,
 * and PartyResultScene closes the party once 100 is saved.
 */
public class PartyTutorialScriptListener implements StoryManager.ScriptListener {
    /**
     * Story id of the party tutorial.
     */
    public static final int STORY_ID = 12;

    public static final int PROGRESS_START = 1;
    /**
     * Shows the balloon of the party room.
     */
    public static final int PROGRESS_OPEN_PARTY = 20;
    public static final int PROGRESS_END = 100;

    private final RootStage rootStage;
    private final FarmScene farmScene;

    public PartyTutorialScriptListener(RootStage rootStage, FarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
    }

    /**
     * The tutorial party opens now, in the next party room.
     */
    @Override
    public void init() {
        Logger.debug("party story init");
        UserDataManager.setStoryProgress(rootStage.gameData, STORY_ID, PROGRESS_START);
        PartyManager.createTutorialPartyData(rootStage.gameData, System.currentTimeMillis());
    }

    /**
     * Only the final row advances the story here; every other row waits for its party screen.
     */
    @Override
    public void onProgram(StoryScript currentProgram) {
        UserDataManager.setStoryProgress(rootStage.gameData, STORY_ID, currentProgram.target_id);
        if (currentProgram.target_id == PROGRESS_OPEN_PARTY) {
            showPartyBalloon();
        } else if (currentProgram.target_id == PROGRESS_END) {
            rootStage.gameData.sessionData.isModifySaveData = true;
            farmScene.storyManager.nextAction();
        }
    }

    @Override
    public void onComplete() {
        Logger.debug("party story onComplete");
        UserDataManager.setStoryProgress(rootStage.gameData, STORY_ID, PROGRESS_END);
    }

    /**
     * As the farm does for a newly opened party: the view moves next to the party room, then its
     * balloon opens. The balloon's button leads to the room.
     */
    private void showPartyBalloon() {
        int[] topPosition = farmScene.getSubmapTilePosition(PartyManager.getOpenPartyRoom(rootStage.gameData));
        farmScene.scrollTo(topPosition[0] + 1, topPosition[1] - 1, 1);
        farmScene.addAction(Actions.delay(1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                new PartyBalloonScene(rootStage, farmScene, PartyBalloonScene.Mode.OPEN, false).showQueue();
            }
        })));
    }
}
