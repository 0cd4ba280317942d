package com.quatera.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.school.api.ApiConstants;
import com.quatera.school.entity.GameData;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CharacterHouseLogic;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.logic.ZlibUtils;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.TutorialArrow;
import com.quatera.school.scene.gacha.GachaScene;
import com.quatera.school.scene.gacha.component.GachaComponent;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The gacha and the character house, used as a player uses them once the first tutorial is done.
 */
@RunWith(RobolectricTestRunner.class)
public class GachaAndCharacterHouseTest {
    private final GameHarness game = new GameHarness();

    @After
    public void stop() throws Exception {
        game.stopAll();
    }

    @Test
    public void theFirstGachaVisitPlaysItsTutorialThroughTheCharacterHouseAndSaves() throws Exception {
        final FarmScene farm = FarmJobsTest.farmAfterTutorial(game);
        final GameData gameData = game.rootStage().gameData;
        game.tapWhenReachable(farm.iconLayer.farmIconLayer.gachaButton);
        game.awaitTop(GachaScene.class, 10);
        playGachaTutorial(farm);

        // The trial draw gave the tutorial's character, which the story set in the house.
        assertTrue(gameData.userData.character_house_data.acquired_chara_set.contains(2008));
        assertTrue(CharacterHouseLogic.getFavoriteCharaIds(gameData).contains(2008));
        game.pause();
        assertEquals(100, new ObjectMapper().readTree(new String(ZlibUtils.inflate(game.server.savedUserData(
                gameData.localSaveData.code)), ApiConstants.UTF8)).path("storyProgress").path("19").asInt());
    }

    /**
     * Follows story 19 as a player does, twice a second: the place its arrow points at (the card's
     * image; the house, scrolled into view), else the middle of the screen (talk balloons).
     */
    private void playGachaTutorial(FarmScene farm) {
        final BooleanSupplier done = () -> UserDataManager.getStoryProgress(game.rootStage().gameData, 19) >= 100
                && !farm.storyManager.isActive() && game.top() == farm;
        for (int step = 0; step < 60 && !done.getAsBoolean(); step++) {
            for (int i = 0; i < 30; i++) {
                game.frame();
            }
            final TutorialArrow arrow = GameHarness.find(game.rootStage().getRoot(), TutorialArrow.class);
            Actor target = arrow == null ? null : arrow.getParent();
            if (target instanceof GachaComponent) {
                target = ((GachaComponent) target).getGachaImage();
            } else if (target != null && target.isDescendantOf(farm.farmLayer.characterHouseDecoLayer)) {
                farm.scrollToImmediate(84, 40, 0);
                game.frame();
            }
            if (target != null) {
                game.tap(target);
            } else {
                game.tapAt(RootStage.GAME_WIDTH / 2f, RootStage.GAME_HEIGHT / 2f);
            }
        }
        assertTrue("story 19 played to its end", done.getAsBoolean());
    }
}
