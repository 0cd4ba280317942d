package com.quatera.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quatera.school.entity.CoreData;
import com.quatera.school.entity.GameData;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.school.scene.title.TitleScene;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A player who has finished the first tutorial: the pause saves to the server, the next start
 * (the local save holds the code) opens the farm without download or tutorial, and coming back
 * after two hours shows the title.
 */
@RunWith(RobolectricTestRunner.class)
public class ReturningPlayerTest {
    private final GameHarness game = new GameHarness();

    @After
    public void stop() throws Exception {
        game.stopAll();
    }

    @Test
    public void savesOnPauseStartsWithoutDownloadOrTutorialAndGoesToTheTitleAfterTwoHours() throws Exception {
        game.start();
        final FarmScene firstFarm = NewPlayerTest.startNewGame(game);
        NewPlayerTest.playTutorial(game, () -> game.rootStage().gameData.coreData.tutorial_progress >= 100
                && !firstFarm.storyManager.isActive());
        final GameData gameData = game.rootStage().gameData;
        final String code = gameData.localSaveData.code;
        assertTrue("nothing is saved during the tutorial", game.server.savedCoreData(code).tutorial_progress < 100);

        // Pause: c/user/update brings the player's data to the server; a short absence keeps the farm.
        game.pause();
        final CoreData saved = game.await("the save on pause", 10, () -> {
            final CoreData c = game.server.savedCoreData(code);
            return c.tutorial_progress == 100 ? c : null;
        });
        assertEquals(gameData.coreData.lv, saved.lv);
        assertEquals(gameData.coreData.xp, saved.xp);
        assertEquals(gameData.coreData.shell, saved.shell);
        game.controller.resume();
        for (int i = 0; i < 30; i++) {
            game.frame();
        }
        assertTrue(firstFarm.getStage() != null && !(game.top() instanceof TitleScene));

        // Next start: the files on the device are current, and the tutorial is done.
        game.stop();
        game.launch();
        NewPlayerTest.tapTitle(game);
        final Class<?> downloadDialog = Class.forName("com.quatera.school.scene.title.DownloadConfirmDialog");
        final FarmScene farm = game.await("the farm", 60, () -> {
            assertFalse("no download", downloadDialog.isInstance(game.top()));
            return GameHarness.find(game.rootStage().rootLayer, FarmScene.class);
        });
        for (int i = 0; i < 120; i++) {
            game.frame();
        }
        assertEquals(100, game.rootStage().gameData.coreData.tutorial_progress);
        assertFalse(farm.storyManager.isActive());
        assertNull(GameHarness.find(farm, StoryTalkLayer.class));

        // Two hours away (SchoolGame.resume compares the clock with the pause time): back to the title.
        game.pause();
        game.rootStage().gameData.sessionData.pauseTime -= TimeUnit.HOURS.toMillis(2);
        game.controller.resume();
        game.awaitTop(TitleScene.class, 5);
    }
}
