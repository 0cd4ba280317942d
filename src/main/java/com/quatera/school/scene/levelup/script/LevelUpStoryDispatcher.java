/*
 * Chooses and starts the story tied to a newly reached level. dispatch reads the level's
 * tutorial_story_id and sends it to one of three dedicated starters or to a generic one. Each
 * starter builds a Runnable that adds a fresh StoryTalkLayer to the farm scene's content layer and
 * hands it to the scene's StoryManager together with a listener. Every starter passes through
 * storyStartInternal, which runs that Runnable at once or holds it until the home view has closed,
 * depending on whether home is shown and on the first script's room_id.
 */
package com.quatera.school.scene.levelup.script;

import com.badlogic.gdx.utils.Array;
import com.quatera.school.entity.staticdata.Level;
import com.quatera.school.entity.staticdata.LevelHolder;
import com.quatera.school.entity.staticdata.StoryScript;
import com.quatera.school.entity.staticdata.StoryScriptHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.StoryManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.PartyTutorialScriptListener;
import com.quatera.school.scene.farm.SecondTutorialScriptListener;
import com.quatera.school.scene.farm.farmlayer.StoryTalkLayer;

public class LevelUpStoryDispatcher {
    private final RootStage rootStage;
    private final FarmScene farmScene;

    public LevelUpStoryDispatcher(FarmScene farmScene) {
        this.rootStage = farmScene.rootStage;
        this.farmScene = farmScene;
    }

    /**
     * Story ids 0, 1 and 2 start nothing, while 5, 6 and 12 get their own listeners and any other
     * id is played as a plain story. For example, a level with tutorial_story_id 7 reaches the
     * default branch, which looks up the scripts for story 7 and starts them only if at least one
     * exists.
     */
    public void dispatch(int newLevel) {
        Level levelData = LevelHolder.INSTANCE.findById(newLevel);
        switch (levelData.tutorial_story_id) {
            case 0:
            case 1:
            case 2:
                break;
            case 5:
                startSecondTutorial(levelData);
                break;
            case 6:
                startLimitedStory(levelData);
                break;
            case 12:
                startPartyStory(levelData);
                break;
            default:

                Array<StoryScript> list = StoryScriptHolder.INSTANCE.findByStoryId(levelData.tutorial_story_id);
                // An id with no script rows is only logged, so that level-up shows no story.
                if (list.size == 0) {
                    Logger.debug("StoryScript not found id:" + levelData.tutorial_story_id);
                    return;
                }
                startCommonStory(levelData.tutorial_story_id);
        }
    }

    // セカンドチュートリアルのストーリー
    private void startSecondTutorial(final Level levelData) {
        storyStartInternal(StoryScriptHolder.INSTANCE.findByStoryId(levelData.tutorial_story_id).first(), new Runnable() {
            @Override
            public void run() {
                StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene);
                farmScene.contentLayer.addActor(storyTalkLayer);

                StoryManager.ScriptListener scriptListener = new SecondTutorialScriptListener(rootStage, farmScene);
                // Unlike the other starters, this one calls the four-argument start with false as
                // the last argument.
                farmScene.storyManager.start(storyTalkLayer, levelData.tutorial_story_id, scriptListener, false);
            }
        });
    }

    // 期間限定レベルに到達した場合のストーリー
    private void startLimitedStory(final Level levelData) {
        storyStartInternal(StoryScriptHolder.INSTANCE.findByStoryId(levelData.tutorial_story_id).first(), new Runnable() {
            @Override
            public void run() {
                StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene);
                farmScene.contentLayer.addActor(storyTalkLayer);
                StoryManager.ScriptListener scriptListener = new LimitedScriptListener(farmScene);
                farmScene.storyManager.start(storyTalkLayer, levelData.tutorial_story_id, scriptListener);
            }
        });
    }

    // パーティーレベルに到達した場合のストーリー
    private void startPartyStory(final Level levelData) {
        storyStartInternal(StoryScriptHolder.INSTANCE.findByStoryId(levelData.tutorial_story_id).first(), new Runnable() {
            @Override
            public void run() {
                StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene);
                farmScene.contentLayer.addActor(storyTalkLayer);
                StoryManager.ScriptListener scriptListener = new PartyTutorialScriptListener(rootStage, farmScene);
                farmScene.storyManager.start(storyTalkLayer, levelData.tutorial_story_id, scriptListener);
            }
        });
    }

    /**
     * Plain story: init saves progress 1, and every program step saves 100 and calls nextAction at
     * once. The script therefore plays straight through with no per-step handling, and the saved
     * value jumps to 100 on the first step.
     */
    private void startCommonStory(final int story_id) {
        storyStartInternal(StoryScriptHolder.INSTANCE.findByStoryId(story_id).first(), new Runnable() {
            @Override
            public void run() {
                StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene);
                farmScene.contentLayer.addActor(storyTalkLayer);
                farmScene.storyManager.start(storyTalkLayer, story_id, new StoryManager.ScriptListener() {
                    @Override
                    public void init() {
                        Logger.debug("story init");
                        UserDataManager.setStoryProgress(rootStage.gameData, story_id, 1);
                    }

                    @Override
                    public void onProgram(StoryScript currentProgram) {
                        UserDataManager.setStoryProgress(rootStage.gameData, story_id, 100);
                        farmScene.storyManager.nextAction();
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("story onComplete");
                    }
                });
            }
        });
    }

    /**
     * Takes the story's first script and the Runnable that builds its talk layer. When home is
     * shown and room_id is 0, the Runnable becomes the home scene's return-to-farm callback and
     * home is closed without animation, so the story starts only once the farm is back. The early
     * return keeps the story from also starting now. In every other case the Runnable runs right
     * away.
     */
    private void storyStartInternal(final StoryScript script, Runnable startStoryRunnable) {
        // 家が表示されている場合は家を閉じてからストーリーを始める
        if (isHomeShow(farmScene) && script.room_id == 0) {
            Logger.debug("LVUP story - home => farm/story_id=" + script.story_id);
            farmScene.homeScene.setOnReturnFarm(startStoryRunnable);
            farmScene.homeScene.useAnimation = false;
            farmScene.homeScene.closeScene();
            return;
        }
        // 家が表示されていない場合は自然にストーリー開始
        Logger.debug("LVUP story - farm/story_id=" + script.story_id);
        startStoryRunnable.run();
    }

    /**
     * Home counts as shown whenever the icon layer holds a home icon layer; null means it is not.
     */
    private boolean isHomeShow(FarmScene farmScene) {
        return farmScene.iconLayer.homeIconLayer != null;
    }
}
