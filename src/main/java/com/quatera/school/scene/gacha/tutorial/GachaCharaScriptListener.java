/*
 * Drives the tutorial story with id 19 by storing each reported step as that story's progress in
 * the user data. At some step values it also changes the screen: it shows the tutorial arrow on
 * the gacha, or shows or hides the arrow on the character house decoration. At the end step it
 * either closes the scene given through setClosedSceneAtEnd or moves the farm scene's story
 * manager to its next action. init stores progress 1; onComplete stores 100 and marks the save
 * data as modified.
 */
package com.quatera.school.scene.gacha.tutorial;

import com.quatera.school.entity.staticdata.StoryScript;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.StoryManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.gacha.GachaScene;

public class GachaCharaScriptListener implements StoryManager.ScriptListener {

    private final RootStage rootStage;
    private final FarmScene farmScene;
    private final GachaScene gachaScene;
    /**
     * Optional; while it stays null, END_PHASE moves the farm story manager on instead of closing
     * a scene.
     */
    private SceneObject closedSceneAtEnd;

    public GachaCharaScriptListener(RootStage rootStage, final FarmScene farmScene, final GachaScene gachaScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.gachaScene = gachaScene;
    }

    public void setClosedSceneAtEnd(SceneObject closedSceneAtEnd) {
        this.closedSceneAtEnd = closedSceneAtEnd;
    }


    @Override
    public void init() {
        UserDataManager.setStoryProgress(this.rootStage.gameData, 19, GachaCharaStoryProgramPhase.INIT_PHASE.progress);
        Logger.debug("gacha character story init");
    }

    /**
     * onProgram matches a script's target_id against these progress values; QUIT_FROM_GACHA_PHASE
     * (30) and INIT_PHASE (1) have no branch there, so they are only stored.
     */
    public enum GachaCharaStoryProgramPhase {
        INIT_PHASE(1),
        RUN_GACHA(20),
        QUIT_FROM_GACHA_PHASE(30),
        ENTER_CHARA_HOUSE_PHASE(40),
        CONFIGURE_CHARA_PHASE(50),
        END_PHASE(100);

        public final int progress;

        GachaCharaStoryProgramPhase(int progress) {
            this.progress = progress;
        }
    }

    @Override
    public void onProgram(StoryScript script) {
        // The script's target_id is used directly as the progress value, and it is stored before
        // the branches so that values with no matching phase are still recorded.
        int progress = script.target_id;
        UserDataManager.setStoryProgress(this.rootStage.gameData, 19, progress);
        if (progress == GachaCharaStoryProgramPhase.RUN_GACHA.progress) {
            gachaScene.showTutorialArrowOnGacha();
        } else if (progress == GachaCharaStoryProgramPhase.ENTER_CHARA_HOUSE_PHASE.progress) {
            farmScene.farmLayer.characterHouseDecoLayer.showArrowOnDeco();
        } else if (progress == GachaCharaStoryProgramPhase.CONFIGURE_CHARA_PHASE.progress) {
            farmScene.farmLayer.characterHouseDecoLayer.hideArrowOnDeco();
        } else if (progress == GachaCharaStoryProgramPhase.END_PHASE.progress) {
            // With no scene set, the story continues in the farm scene; otherwise closing the
            // given scene takes the place of calling nextAction.
            if (closedSceneAtEnd == null) {
                farmScene.storyManager.nextAction();
            } else {
                closedSceneAtEnd.closeScene();
            }
        }
    }


    @Override
    public void onComplete() {
        Logger.debug("gacha character story onComplete");
        // 100 is the same value as END_PHASE.progress, so the story counts as finished even if the
        // end step was never reached through onProgram.
        UserDataManager.setStoryProgress(this.rootStage.gameData, 19, 100);
        this.rootStage.gameData.sessionData.isModifySaveData = true;
    }
}
