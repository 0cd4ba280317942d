/*
 * Robolectric tests that drive the game through a GameHarness as a player would, after the first
 * tutorial and the gacha's story 19: gacha draws are charged in rubies and checked against the
 * server's saved copy, and a later relaunch shows the gacha announcement. A second test unlocks a
 * character house door, picks characters, levels one up with warehouse items and collects its
 * timed present. Shared helpers build the starting farm, run a draw and close its results, tap
 * only the uncovered part of an actor, and walk back through scenes with the back key. The
 * instance field repeated is shared state: draw's onRepeated lambdas bump it, and a test resets it
 * before the draws it checks.
 */
package com.quatera.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.school.api.ApiConstants;
import com.quatera.school.entity.CharacterHouseData;
import com.quatera.school.entity.GameData;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.CharacterHouseLogic;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.logic.ZlibUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.component.AbstractButton;
import com.quatera.school.component.CloseButton;
import com.quatera.school.logic.WarehouseManager;
import com.quatera.school.scene.characterhouse.layout.powerup.PowerUpConfirmDialog;
import com.quatera.school.scene.characterhouse.layout.selection.BonusBoardComponent;
import com.quatera.school.scene.characterhouse.layout.selection.ItemShortageDialog;
import com.quatera.school.scene.characterhouse.layout.selection.PeriodBoardComponent;
import com.quatera.school.scene.characterhouse.layout.selection.SelectedCharaBoard;
import com.quatera.school.scene.characterhouse.model.CharacterHouseCharaModel;
import com.quatera.school.scene.characterhouse.view.LevelUpCharacterDialog;
import com.quatera.school.scene.characterhouse.view.LevelUpCompleteDialog;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.dialog.MessageDialog;
import com.quatera.school.entity.staticdata.SearchHouseHolder;
import com.quatera.school.scene.characterhouse.layout.CharacterHouseCommonDialog;
import com.quatera.school.scene.characterhouse.layout.house.CharacterHouseOpenDoorComponent;
import com.quatera.school.scene.characterhouse.layout.house.CharacterShortageDialog;
import com.quatera.school.scene.characterhouse.layout.selection.FavoriteSelectionCharaGridElement;
import com.quatera.school.scene.characterhouse.view.SelectionCharacterScene;
import com.quatera.school.scene.characterhouse.layout.house.ReleaseDoorButton;
import com.quatera.school.scene.characterhouse.view.CharacterHouseScene;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.TutorialArrow;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.dialog.ShortRubyDialog;
import com.quatera.school.scene.gacha.GachaActingDialog;
import com.quatera.school.scene.gacha.GachaAnnouncementDialog;
import com.quatera.school.scene.gacha.GachaDetailDialog;
import com.quatera.school.scene.gacha.GachaScene;
import com.quatera.school.scene.gacha.component.DuplicatedResultDialog;
import com.quatera.school.scene.gacha.component.GachaConfirmationDialog;
import com.quatera.school.scene.gacha.component.GachaResultWindow;
import com.quatera.school.scene.gacha.model.GachaModel;
import com.quatera.school.scene.gacha.model.GachaType;
import com.quatera.school.scene.gacha.model.presentation.GachaDetailDialogModel;
import com.quatera.school.scene.gacha.model.ItemModel;
import com.quatera.school.scene.gacha.model.presentation.GachaActingDialogModel;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.scene.gacha.component.GachaComponent;
import com.quatera.school.scene.purchase.PurchaseScene;
import com.quatera.school.scene.purchase.model.PurchaseModel;
import com.quatera.school.scene.purchase.model.PurchaseTabModel;

import java.util.Map;
import java.util.concurrent.TimeUnit;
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
    /**
     * JUnit makes a new instance per test method, so each test starts with its own harness; stop
     * tears it down afterwards.
     */
    final GameHarness game = new GameHarness();
    /**
     * Counts duplicate-result dialogs seen during draws. It is only raised by the onRepeated
     * lambdas given to draw, so a test must zero it before the draws it wants to measure.
     */
    private int repeated;

    @After
    public void stop() throws Exception {
        // Stops every game the harness started, so no running loop or server state reaches the
        // next test.
        game.stopAll();
    }

    @Test
    public void theGachaTutorialDrawsTooFewRubiesAndTheAnnouncement() throws Exception {
        // 600 is the ruby balance the server gives the new player before the tutorial is played.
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
        // Picks the character roulette's card out of the gacha scene's cards; its model also gives
        // the prices checked below.
        final GachaComponent card = card(gacha, GachaType.CHARA);
        game.tapWhenReachable(card.getGachaImage());
        final GachaDetailDialog detail = game.awaitTop(GachaDetailDialog.class, 5);
        final int ruby = gameData.coreData.ruby;
        // The next draw's price is read before drawing, because the balance after the single draw
        // is compared against it.
        final int first = card.getGachaModel().getNextUnit();
        assertReceived(draw(game, detail, "runSingleButton", () -> repeated++));
        assertEquals(ruby - first, gameData.coreData.ruby);
        // The local balance must equal the one in the server's saved core data, so the charge has
        // also reached the server.
        assertEquals(gameData.coreData.ruby, game.server.savedCoreData(gameData.localSaveData.code).ruby);
        // Ten draws of a two-character roulette repeat a result, shown as transformed.
        repeated = 0;
        assertReceived(draw(game, detail, "runMultipleButton", () -> repeated++));
        assertTrue(repeated > 0);
        // The ten draws are charged nine units, on top of the first single draw; with a unit of
        // 50, for example, they cost 450.
        assertEquals(ruby - first - 9 * card.getGachaModel().unit, gameData.coreData.ruby);
        // Another ten-draw press at the lowered balance is expected to bring up the short-ruby
        // dialog rather than a confirmation.
        game.tapWhenReachable(GameHarness.field(detail, "runMultipleButton"));
        // Its button opens the ruby shop on the rubies, with the billing stand-in's products.
        game.tapWhenReachable(game.awaitTop(ShortRubyDialog.class, 5).button);
        final PurchaseScene shop = game.awaitTop(PurchaseScene.class, 10);
        // The purchase scene's model is read by reflection to check that it opened on the ruby
        // tab.
        assertEquals(PurchaseTabModel.TabType.ruby, GameHarness.<PurchaseModel>field(shop, "model").currentTab.type);
        game.await("the billing's products", 10, () -> PurchaseTest.items(shop, 0).size > 0);
        // Product loading is asynchronous, so the list is awaited before its first product's price
        // text is checked.
        assertEquals("¥120", PurchaseTest.items(shop, 0).first().model.entity.getPriceText());
        // The story's end is saved with the next save, the one on pause.
        game.pause();
        // Saved user data is zlib-compressed JSON; it is inflated, decoded as UTF-8 and read for
        // storyProgress of story 19, which must be 100.
        assertEquals(100, new ObjectMapper().readTree(new String(ZlibUtils.inflate(game.server.savedUserData(
                gameData.localSaveData.code)), ApiConstants.UTF8)).path("storyProgress").path("19").asInt());

        // Level 10 (long play, set on the server's copy): the next start announces the gachas,
        // whose button opens a gacha's details.
        game.server.savedCoreData(gameData.localSaveData.code).lv = 10;
        game.stop();
        game.launch();
        NewPlayerTest.tapTitle(game);
        final SceneObject announcement = RankingEventAndWarehouseTest.popUp(game, GachaAnnouncementDialog.class);
        game.tapWhenReachable(GameHarness.find(announcement, CommonSmallButton.class));
        // The gacha scene opens its details while it is built, so they stand inside it.
        final GachaScene opened = game.awaitTop(GachaScene.class, 10);
        // The detail dialog is found inside the opened scene, and its gacha id must match the
        // gacha that the announcement was showing.
        assertEquals(GameHarness.<GachaModel>field(announcement, "gacha").id, GameHarness.<GachaDetailDialogModel>field(
                GameHarness.find(opened, GachaDetailDialog.class), "model").getGachaModel().id);
    }

    @Test
    public void theCharacterHouseDoorsCharactersLevelUpAndPresents() throws Exception {
        final FarmScene farm = farmAfterGachaTutorial(game, 600);
        final GameData gameData = game.rootStage().gameData;
        FarmJobsTest.settle(game, farm);

        final CharacterHouseScene house = openHouse(farm);
        final Array<CharacterHouseOpenDoorComponent> doors = GameHarness.field(house, "doors");
        // A fresh player starts with exactly one open door; the unlock below must raise the count
        // to two.
        assertEquals(1, doors.size);
        // The second door opens for rubies; its room has no character to choose yet.
        final int ruby = gameData.coreData.ruby;
        game.tapWhenReachable(GameHarness.find(house, ReleaseDoorButton.class));
        game.tapWhenReachable(GameHarness.field(game.awaitTop(MessageDialog.class, 5), "okButton"));
        game.await("the second door open", 5, () -> doors.size == 2);
        // The charge equals unlock_cost of search house 2, the record read for the second door.
        assertEquals(ruby - SearchHouseHolder.INSTANCE.findById(2).unlock_cost, gameData.coreData.ruby);
        game.tapWhenReachable(doors.get(1));
        game.tapWhenReachable(GameHarness.find(game.awaitTop(CharacterShortageDialog.class, 5), CloseButton.class));
        game.await("the house again", 5, () -> game.top() == house);

        // The house's gacha button: ten draws bring a second character and, repeated, level-up items.
        CommonButton gachaButton = null;
        // Only direct children of the content layer are checked, and the null test keeps the first
        // CommonButton found, which is taken as the gacha button.
        for (Actor actor : house.contentLayer.getChildren()) {
            if (gachaButton == null && actor instanceof CommonButton) {
                gachaButton = (CommonButton) actor;
            }
        }
        game.tapWhenReachable(gachaButton);
        final GachaScene gacha = game.awaitTop(GachaScene.class, 10);
        game.tapWhenReachable(card(gacha, GachaType.CHARA).getGachaImage());
        final GachaDetailDialog detail = game.awaitTop(GachaDetailDialog.class, 5);
        // The drawn items are not checked here; the ten draws are only needed to stock the new
        // character and the level-up items.
        draw(game, detail, "runMultipleButton", () -> repeated++);
        back(gacha);
        // One back press per scene: first the gacha closes, then the house is on top again.
        back(house);

        // The second door offers the new character, not yet set while its farm self is no close
        // friend; the first door's character is levelled up.
        final SelectionCharacterScene newcomer = openDoor(doors.get(1));
        // The grid is searched at every depth for the element whose model holds character 1005,
        // and that element is tapped.
        for (FavoriteSelectionCharaGridElement element : all(newcomer, FavoriteSelectionCharaGridElement.class)) {
            if (GameHarness.<CharacterHouseCharaModel>field(element, "model").chara.id == 1005) {
                tapShownPart(element);
            }
        }
        game.tapWhenReachable(GameHarness.find(game.awaitTop(CharacterHouseCommonDialog.class, 5), CloseButton.class));
        game.await("the selection again", 5, () -> game.top() == newcomer);
        back(house);
        final SelectionCharacterScene selection = openDoor(doors.get(0));
        final SelectedCharaBoard board = selection.selectedChara;
        // The first door's board shows character 2008, with exactly one period and one bonus
        // component anywhere below it.
        assertEquals(2008, board.model.chara.id);
        assertEquals(1, all(board, PeriodBoardComponent.class).size);
        assertEquals(1, all(board, BonusBoardComponent.class).size);
        game.tapWhenReachable(GameHarness.field(board, "levelUpButton"));
        final LevelUpCharacterDialog levelUp = game.awaitTop(LevelUpCharacterDialog.class, 5);
        // The block layer being hidden marks the end of the scene's opening, after which taps
        // reach the dialog.
        game.await("the level-up shown", 5, () -> !game.rootStage().blockLayer.isVisible());
        // The first level-up shows its help (story 20).
        FarmJobsTest.readHelp(game, farm);
        // No item of the first kind: the short-item dialog. The second kind, repeated draws gave.
        tapShownPart(GameHarness.field(levelUp, "button1"));
        game.tapWhenReachable(GameHarness.find(game.awaitTop(ItemShortageDialog.class, 5), CloseButton.class));
        game.await("the level-up again", 5, () -> game.top() == levelUp);
        // The count of item 20002 is taken before the level-up so that exactly one can be shown to
        // be used up.
        final int items = WarehouseManager.getWarehouse(gameData, 20002);
        tapShownPart(GameHarness.field(levelUp, "button2"));
        game.tapWhenReachable(GameHarness.find(game.awaitTop(PowerUpConfirmDialog.class, 5), CommonSmallButton.class));
        final LevelUpCompleteDialog complete = game.awaitTop(LevelUpCompleteDialog.class, 5);
        assertEquals(2, CharacterHouseLogic.getCurrentLevel(gameData, 2008));
        assertEquals(items - 1, WarehouseManager.getWarehouse(gameData, 20002));
        final Array<AbstractButton> completeButtons = all(complete, AbstractButton.class);
        // all walks depth first, so peek takes the last button found in that order to close the
        // complete dialog.
        game.tapWhenReachable(completeButtons.peek());
        game.await("the level-up again", 5, () -> game.top() == levelUp);
        // The third kind is not taken at level 2 (its cost is 0): its button levels nothing up.
        tapShownPart(GameHarness.field(levelUp, "button3"));
        // Sixty frames give any dialog time to appear; the level-up dialog must still be on top
        // and the level unchanged at 2.
        for (int i = 0; i < 60; i++) {
            game.frame();
        }
        assertSame(levelUp, game.top());
        assertEquals(2, CharacterHouseLogic.getCurrentLevel(gameData, 2008));
        game.tapWhenReachable(GameHarness.find(levelUp, CloseButton.class));
        game.await("the selection again", 5, () -> game.top() == selection);
        back(house);
        back(farm);
        assertTrue(farm.isVisible());

        // An hour later the favourite's present is ready: a balloon over the house pays it.
        final Map<Integer, Long> received = gameData.userData.character_house_data.reward_last_received_at;
        // Moving the last receipt time back one hour makes the present due without waiting in real
        // time.
        received.put(2008, received.get(2008) - TimeUnit.HOURS.toMillis(1));
        // The reward is read before the tap so the shells it grants can be checked afterwards.
        final CharacterHouseData.SearchCharaReward reward = CharacterHouseLogic.getGachaCharaReward(gameData, 2008);
        final int shell = gameData.coreData.shell;
        // await returns the balloon once the layer's field is non-null.
        final Actor balloon = game.await("the present balloon", 5, () -> GameHarness.field(farm.farmLayer.characterHouseDecoLayer, "balloon"));
        // The farm answers taps on the house's layer itself (FarmLayer.tap).
        farm.scrollToImmediate(84, 40, 0);
        game.frame();
        game.tap(balloon);
        assertTrue(reward.shell + reward.xp + reward.item_number > 0);
        assertEquals(shell + reward.shell, gameData.coreData.shell);
        // After collection the present is no longer enabled at the current time, because its
        // receipt time has been reset.
        assertFalse(CharacterHouseLogic.isRewardEnable(gameData, 2008, System.currentTimeMillis()));
    }

    /** Taps a point of the actor that nothing covers (neighbours in the placeholder art may overlap it). */
    private void tapShownPart(Actor actor) {
        // Probes a 25 by 5 grid of points (x from 0.02 in steps of 0.04, y at 0.1, 0.3, 0.5, 0.7
        // and 0.9 of the size) and returns the first point whose stage hit lands on the actor or a
        // descendant; await retries for up to 5 seconds while it returns null.
        final Vector2 shown = game.await("a part of " + actor + " shown", 5, () -> {
            for (float fx = 0.02f; fx < 1; fx += 0.04f) {
                for (float fy = 0.1f; fy < 1; fy += 0.2f) {
                    final Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() * fx, actor.getHeight() * fy));
                    // Passing true for touchable means only touchable actors count as hits, the
                    // same ones a real tap would reach.
                    final Actor hit = game.rootStage().hit(p.x, p.y, true);
                    if (hit != null && hit.isDescendantOf(actor)) {
                        return p;
                    }
                }
            }
            return null;
        });
        game.tapAt(shown.x, shown.y);
    }

    /**
     * Depth-first search below root, root itself excluded; a parent that matches is added before
     * any matching children.
     */
    private static <T extends Actor> Array<T> all(Group root, Class<T> type) {
        final Array<T> found = new Array<>();
        for (Actor child : root.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Group) {
                found.addAll(all((Group) child, type));
            }
        }
        return found;
    }

    private SelectionCharacterScene openDoor(Actor door) {
        game.tapWhenReachable(door);
        final SelectionCharacterScene selection = game.awaitTop(SelectionCharacterScene.class, 5);
        // The returned scene is ready for taps only once the block layer has been hidden.
        game.await("the selection shown", 5, () -> !game.rootStage().blockLayer.isVisible());
        return selection;
    }

    /** The back key, which closes the scene on top, until the given one is on top again. */
    void back(SceneObject to) {
        // Sends exactly one back press, then waits up to 5 seconds for the given scene to be on
        // top.
        game.controller.get().onBackPressed();
        game.await(to + " again", 5, () -> game.top() == to);
    }

    CharacterHouseScene openHouse(FarmScene farm) {
        // Scrolls to the same spot used before every house tap, so the house actor is on screen
        // before it is tapped.
        farm.scrollToImmediate(84, 40, 0);
        game.frame();
        // The house actor is private to the deco layer and is read by reflection.
        game.tap(GameHarness.<Actor>field(farm.farmLayer.characterHouseDecoLayer, "house"));
        final CharacterHouseScene house = game.awaitTop(CharacterHouseScene.class, 10);
        game.await("the house shown", 5, () -> !game.rootStage().blockLayer.isVisible());
        return house;
    }

    private void assertReceived(ItemModel[] items) {
        for (ItemModel item : items) {
            // Every drawn item id must already count as an acquired character.
            assertTrue(CharacterHouseLogic.isAcquiredChara(game.rootStage().gameData, item.id));
        }
    }

    /** The farm of a new player with the rubies, after the tutorial and the gacha's first visit (story 19). */
    static FarmScene farmAfterGachaTutorial(GameHarness game, int ruby) throws Exception {
        // Must be set before the tutorial creates the player, because the server grants this
        // balance to new players.
        game.server.setNewPlayerRuby(ruby);
        final FarmScene farm = FarmJobsTest.farmAfterTutorial(game);
        // Opening the gacha scene is what starts story 19, which playGachaTutorial then plays
        // through.
        game.tapWhenReachable(farm.iconLayer.farmIconLayer.gachaButton);
        game.awaitTop(GachaScene.class, 10);
        playGachaTutorial(game, farm);
        return farm;
    }

    /** The gacha's card of the type. */
    static GachaComponent card(GachaScene gacha, GachaType type) {
        GachaComponent card = null;
        // Any later matching card replaces an earlier one, so the last card of the type is
        // returned; null if none matches.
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
        // Each poll either ends once the detail dialog is back on top or closes one result, then
        // returns false to poll again, for up to 60 seconds.
        game.await("the results closed", 60, () -> {
            if (game.top() == detail) {
                return true;
            }
            // The duplicate dialog is checked first, so a repeat notice is closed and counted
            // before the result window below it is closed.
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
        // The items are read from the acting dialog's model, which is why that dialog is captured
        // before its results are closed.
        return GameHarness.<GachaActingDialogModel>field(acting, "model").getObtaindedItems();
    }

    /**
     * Follows story 19 as a player does, twice a second: the place its arrow points at (the card's
     * image; the house, scrolled into view), else the middle of the screen (talk balloons).
     */
    private static void playGachaTutorial(GameHarness game, FarmScene farm) {
        // Done only when story 19's progress has reached 100, the story manager is idle and the
        // farm is back on top.
        final BooleanSupplier done = () -> UserDataManager.getStoryProgress(game.rootStage().gameData, 19) >= 100
                && !farm.storyManager.isActive() && game.top() == farm;
        // Up to 60 steps of 30 frames each; the loop stops early once done holds.
        for (int step = 0; step < 60 && !done.getAsBoolean(); step++) {
            for (int i = 0; i < 30; i++) {
                game.frame();
            }
            final TutorialArrow arrow = GameHarness.find(game.rootStage().getRoot(), TutorialArrow.class);
            // The arrow is attached to the actor it points at, so its parent is the tap target.
            Actor target = arrow == null ? null : arrow.getParent();
            if (target instanceof GachaComponent) {
                target = ((GachaComponent) target).getGachaImage();
            } else if (target != null && target.isDescendantOf(farm.farmLayer.characterHouseDecoLayer)) {
                // The house may be off screen, so the view is scrolled to it and one frame is run
                // before the tap.
                farm.scrollToImmediate(84, 40, 0);
                game.frame();
            }
            if (target != null) {
                game.tap(target);
            } else {
                game.tapAt(RootStage.GAME_WIDTH / 2f, RootStage.GAME_HEIGHT / 2f);
            }
        }
        // Fails the test if 60 steps were not enough to finish the story.
        assertTrue("story 19 played to its end", done.getAsBoolean());
    }
}
