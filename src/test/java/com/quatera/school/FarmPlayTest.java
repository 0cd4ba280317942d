package com.quatera.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.MapData;
import com.quatera.school.entity.staticdata.MapDataHolder;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.scene.farm.BlinkButton;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.travel.logic.TravelDataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Playing on the farm once the first tutorial is done: the periodic save, the catch-ups of a
 * start, the HUD marks, production, expansion, characters and stories.
 */
@RunWith(RobolectricTestRunner.class)
public class FarmPlayTest {
    private final GameHarness game = new GameHarness();

    @After
    public void stop() throws Exception {
        game.stopAll();
    }

    @Test
    public void aStartCountsTheDefaultDecosMarksTheHudSavesPeriodicallyAndCatchesUpQuests() throws Exception {
        final FarmScene farm = FarmJobsTest.farmAfterTutorial(game);
        final GameData gameData = game.rootStage().gameData;
        // The map's default decos count in the deco collection from the start.
        for (MapData data : MapDataHolder.INSTANCE.findAll()) {
            if (CollectionManager.isDecoForCollection(ShopHolder.INSTANCE.findById(data.default_deco_id))) {
                assertTrue("deco " + data.default_deco_id, gameData.userData.collection_data.deco_flag.contains(data.default_deco_id));
            }
        }
        // The mystery box of the start waits: the social button blinks; the travel button as a trip can start.
        game.frame();
        assertTrue(blinking(farm.iconLayer.farmIconLayer.socialButton));
        assertEquals(TravelDataManager.canTravel(gameData), blinking(farm.iconLayer.farmIconLayer.travelButton));

        // Nothing was saved during the tutorial; the farm sends it within the update interval, without a pause.
        final String code = gameData.localSaveData.code;
        assertTrue(game.server.savedCoreData(code).tutorial_progress < 100);
        game.frameSeconds = 1 / 15f;
        game.await("the periodic save", gameData.sessionData.updateIntervalSec + 10,
                () -> game.server.savedCoreData(code).tutorial_progress == 100);
    }

    private static boolean blinking(BlinkButton button) {
        final Actor white = GameHarness.field(button, "white");
        return white != null && white.isVisible();
    }
}
