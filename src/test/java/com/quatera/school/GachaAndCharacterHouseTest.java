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
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.dialog.ShortRubyDialog;
import com.quatera.school.scene.gacha.GachaActingDialog;
import com.quatera.school.scene.gacha.GachaDetailDialog;
import com.quatera.school.scene.gacha.GachaScene;
import com.quatera.school.scene.gacha.component.DuplicatedResultDialog;
import com.quatera.school.scene.gacha.component.GachaConfirmationDialog;
import com.quatera.school.scene.gacha.component.GachaResultWindow;
import com.quatera.school.scene.gacha.model.GachaType;
import com.quatera.school.scene.gacha.model.ItemModel;
import com.quatera.school.scene.gacha.model.presentation.GachaActingDialogModel;
import com.badlogic.gdx.utils.Array;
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
    private int repeated;

    @After
    public void stop() throws Exception {
        game.stopAll();
    }

    @Test
    public void theGachaTutorialThenOneAndTenDrawsAndTooFewRubies() throws Exception {
        final FarmScene farm = farmAfterGachaTutorial(game, 600);
        final GameData gameData = game.rootStage().gameData;

        // The trial draw gave the tutorial's character, which the story set in the house.
        assertTrue(gameData.userData.character_house_data.acquired_chara_set.contains(2008));
        assertTrue(CharacterHouseLogic.getFavoriteCharaIds(gameData).contains(2008, false));
        assertTrue("the farm shown again", farm.isVisible());

        FarmJobsTest.settle(game, farm);
        // The character roulette of the server's list: one draw, then ten, charged and received.
        game.tapWhenReachable(farm.iconLayer.farmIconLayer.gachaButton);
        final GachaScene gacha = game.awaitTop(GachaScene.class, 10);
        final GachaComponent card = card(gacha, GachaType.CHARA);
        game.tapWhenReachable(card.getGachaImage());
        final GachaDetailDialog detail = game.awaitTop(GachaDetailDialog.class, 5);
        final int ruby = gameData.coreData.ruby;
        final int first = card.getGachaModel().getNextUnit();
        assertReceived(draw(game, detail, "runSingleButton", () -> repeated++));
        assertEquals(ruby - first, gameData.coreData.ruby);
        assertEquals(gameData.coreData.ruby, game.server.savedCoreData(gameData.localSaveData.code).ruby);
        // Ten draws of a two-character roulette repeat a result, shown as transformed.
        repeated = 0;
        assertReceived(draw(game, detail, "runMultipleButton", () -> repeated++));
        assertTrue(repeated > 0);
        assertEquals(ruby - first - 9 * card.getGachaModel().unit, gameData.coreData.ruby);
        game.tapWhenReachable(GameHarness.field(detail, "runMultipleButton"));
        game.awaitTop(ShortRubyDialog.class, 5);
        // The story's end is saved with the next save, the one on pause.
        game.pause();
        assertEquals(100, new ObjectMapper().readTree(new String(ZlibUtils.inflate(game.server.savedUserData(
                gameData.localSaveData.code)), ApiConstants.UTF8)).path("storyProgress").path("19").asInt());
    }

    private void assertReceived(ItemModel[] items) {
        for (ItemModel item : items) {
            assertTrue(CharacterHouseLogic.isAcquiredChara(game.rootStage().gameData, item.id));
        }
    }

    /** The farm of a new player with the rubies, after the tutorial and the gacha's first visit (story 19). */
    static FarmScene farmAfterGachaTutorial(GameHarness game, int ruby) throws Exception {
        game.server.setNewPlayerRuby(ruby);
        final FarmScene farm = FarmJobsTest.farmAfterTutorial(game);
        game.tapWhenReachable(farm.iconLayer.farmIconLayer.gachaButton);
        game.awaitTop(GachaScene.class, 10);
        playGachaTutorial(game, farm);
        return farm;
    }

    /** The gacha's card of the type. */
    static GachaComponent card(GachaScene gacha, GachaType type) {
        GachaComponent card = null;
        for (GachaComponent component : GameHarness.<Array<GachaComponent>>field(gacha, "gachaComponents")) {
            if (component.getGachaModel().gachaType == type) {
                card = component;
            }
        }
        return card;
    }

    /**
     * Taps a run button and its confirmation, then closes each result as it shows (telling of the
     * repeated ones); returns the items drawn.
     */
    static ItemModel[] draw(GameHarness game, GachaDetailDialog detail, String runButton, Runnable onRepeated) {
        game.tapWhenReachable(GameHarness.field(detail, runButton));
        final GachaConfirmationDialog confirmation = game.awaitTop(GachaConfirmationDialog.class, 5);
        game.tapWhenReachable(GameHarness.field(confirmation, "okButton"));
        final GachaActingDialog acting = game.awaitTop(GachaActingDialog.class, 10);
        game.await("the results closed", 60, () -> {
            if (game.top() == detail) {
                return true;
            }
            final DuplicatedResultDialog duplicated = GameHarness.find(game.top(), DuplicatedResultDialog.class);
            final GachaResultWindow result = GameHarness.find(game.top(), GachaResultWindow.class);
            if (duplicated != null && game.reachable(GameHarness.find(duplicated, CommonSmallButton.class))) {
                onRepeated.run();
                game.tap(GameHarness.find(duplicated, CommonSmallButton.class));
            } else if (result != null && result.isVisible() && game.reachable(GameHarness.field(result, "closeButton"))) {
                game.tap(GameHarness.field(result, "closeButton"));
            }
            return false;
        });
        return GameHarness.<GachaActingDialogModel>field(acting, "model").getObtaindedItems();
    }

    /**
     * Follows story 19 as a player does, twice a second: the place its arrow points at (the card's
     * image; the house, scrolled into view), else the middle of the screen (talk balloons).
     */
    private static void playGachaTutorial(GameHarness game, FarmScene farm) {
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
