package com.quatera.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.SquareButton;
import com.quatera.school.component.dialog.ShortItemDialog;
import com.quatera.school.entity.GameData;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.scene.collection.CollectionScene;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.levelup.LevelUpScene;
import com.quatera.school.scene.levelup.layout.ReceiveButton;
import com.quatera.school.scene.travel.TravelCancelDialog;
import com.quatera.school.scene.travel.TravelLetterScene;
import com.quatera.school.scene.travel.TravelMeetScene;
import com.quatera.school.scene.travel.TravelScene;
import com.quatera.school.scene.travel.layout.TravelDestination;
import com.quatera.school.scene.travel.model.TravelDestinationModel;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Travel, party and the menu, used as a player uses them once the first tutorial is done.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelPartyMenuTest {
    /** Ivy: met on every trip while she is a friend (her meeting safety line is 0). */
    private static final int IVY = 5;
    private final GameHarness game = new GameHarness();

    @After
    public void stop() throws Exception {
        game.stopAll();
    }

    @Test
    public void aCancelledDestinationWaitsAndAMeetingThenALetterMakeAFriendWhoseRoomOpens() throws Exception {
        final FarmScene farm = FarmJobsTest.farmAfterTutorial(game);
        final GameData gameData = game.rootStage().gameData;
        // A player of level 3 (second tutorial not begun): a level up on the way brings no story,
        // and the ranking event (from level 5) stays out of the trips.
        gameData.coreData.lv = 3;
        gameData.coreData.xp = 0;
        cancelAndHurry(openTravel(farm));

        final int shell = gameData.coreData.shell;
        final int xp = gameData.coreData.xp;
        Set<String> seen = travel(farm, openTravel(farm));
        assertTrue(seen.toString(), seen.contains("TravelMeetScene") && seen.contains("TravelResultScene"));
        assertTrue(gameData.coreData.shell > shell && gameData.coreData.xp > xp);
        final int progress = CollectionManager.getCharaProgress(gameData, IVY);
        assertTrue("Ivy met: " + progress, progress > 0 && progress < CollectionManager.CharaStatus.GOOD_FRIEND.threshold);

        // A letter to Ivy: she comes on the next trip and becomes a good friend.
        final TravelScene travel = openTravel(farm);
        final int ruby = gameData.coreData.ruby;
        game.tapWhenReachable(GameHarness.<Actor>field(GameHarness.field(travel, "letter"), "button"));
        final TravelLetterScene letter = game.awaitTop(TravelLetterScene.class, 5);
        game.await("the letter shown", 5, () -> GameHarness.<Actor>field(letter, "sendButton").getParent() != null);
        game.tapWhenReachable(GameHarness.field(letter, "sendButton"));
        assertEquals(IVY, gameData.userData.travel_data.letter_chara);
        assertTrue(gameData.coreData.ruby < ruby);
        game.tapWhenReachable(GameHarness.find(GameHarness.field(letter, "sendLayer"), CommonButton.class));
        game.await("the letter closed", 5, () -> game.top() == travel);

        seen = travel(farm, travel);
        assertTrue(seen.toString(), seen.contains("CollectionScene") && seen.contains("UnlockRoomDialog") && seen.contains("NewRoomQuestWindow"));
        assertEquals(CollectionManager.CharaStatus.GOOD_FRIEND, CollectionManager.getCharaStatus(gameData, IVY));
    }

    /** The first destination is cancelled; its wait is cut short with rubies and a new destination comes. */
    private void cancelAndHurry(TravelScene travel) {
        final TravelDestination destination = GameHarness.<Array<TravelDestination>>field(travel, "destinations").first();
        final Group card = GameHarness.field(destination, "activeGroup");
        Actor cancel = null;
        for (Actor child : card.getChildren()) {
            if (child instanceof SquareButton && child != GameHarness.field(card, "okExecButton") && child != GameHarness.field(card, "ngExecButton")) {
                cancel = child;
            }
        }
        game.tapWhenReachable(cancel);
        final TravelCancelDialog dialog = game.awaitTop(TravelCancelDialog.class, 5);
        game.tapWhenReachable(GameHarness.find(dialog, CommonButton.class));
        game.await("the destination waiting", 5, () -> game.top() == travel && !game.rootStage().blockLayer.isVisible());
        final Object waiting = GameHarness.field(destination, "waitGroup");
        final TravelDestinationModel model = GameHarness.field(destination, "model");
        assertTrue(model.isWaiting() && model.getRestTime() > 0);
        final int ruby = game.rootStage().gameData.coreData.ruby;
        game.tapWhenReachable(GameHarness.find(GameHarness.field(destination, "waitGroup"), SquareButton.class));
        final SceneObject confirm = game.await("the ruby confirmation", 5, () -> game.top() != travel ? game.top() : null);
        game.tapWhenReachable(GameHarness.find(confirm, CommonButton.class));
        game.await("a new destination", 5, () -> game.top() == travel && !game.rootStage().blockLayer.isVisible()
                && !GameHarness.<Actor>field(destination, "waitGroup").isVisible());
        assertFalse(model.isWaiting() || model.isCanceled());
        assertTrue(game.rootStage().gameData.coreData.ruby < ruby);
    }

    private TravelScene openTravel(FarmScene farm) {
        if (game.top() instanceof TravelScene) {
            return (TravelScene) game.top();
        }
        final int[] frames = {0};
        game.await("the travel button", 60, () -> {
            if (++frames[0] % 60 == 0 && game.top() != farm && !game.rootStage().blockLayer.isVisible()) {
                game.controller.get().onBackPressed();
            }
            return game.top() == farm && game.reachable(farm.iconLayer.farmIconLayer.travelButton);
        });
        game.tap(farm.iconLayer.farmIconLayer.travelButton);
        final TravelScene travel = game.awaitTop(TravelScene.class, 10);
        game.await("the scene shown", 5, () -> !game.rootStage().blockLayer.isVisible());
        return travel;
    }

    /**
     * A trip to the first destination: chosen, its short items bought, the walk tapped short, then
     * each scene it brings closed as a player does, until travel is ready again or the farm is back.
     * Returns the names of the scenes met.
     */
    private Set<String> travel(FarmScene farm, TravelScene travel) {
        final Actor card = GameHarness.field(GameHarness.<Array<TravelDestination>>field(travel, "destinations").first(), "activeGroup");
        // The card's top (its name): the execute and cancel buttons sit at its foot.
        final Vector2 top = card.localToStageCoordinates(new Vector2(card.getWidth() / 2, card.getHeight() * 0.9f));
        game.tapAt(top.x, top.y);
        final Actor ok = GameHarness.field(card, "okExecButton");
        game.tapWhenReachable(ok.isVisible() ? ok : GameHarness.<Actor>field(card, "ngExecButton"));
        if (game.top() instanceof ShortItemDialog) {
            game.tapWhenReachable(((ShortItemDialog) game.top()).button);
        }
        final Set<String> seen = new LinkedHashSet<>();
        final int[] frames = {0};
        game.await("the trip over", 60, () -> {
            final SceneObject scene = game.top();
            seen.add(scene.getClass().getSimpleName().isEmpty() ? scene.getClass().getSuperclass().getSimpleName() : scene.getClass().getSimpleName());
            if (++frames[0] % 60 != 0 || game.rootStage().blockLayer.isVisible()) {
                return false;
            }
            if (scene == travel) {
                if (GameHarness.<Actor>field(travel, "iconLayer").isVisible()) {
                    return true;
                }
                game.tapAt(top.x, top.y);
            } else if (scene == farm) {
                return game.rootStage().popupLayer.getQueueSize() == 0 && game.reachable(farm.iconLayer.farmIconLayer.travelButton);
            } else if (scene instanceof TravelMeetScene) {
                game.tapAt(640, 360);
            } else if (scene instanceof CollectionScene) {
                game.tap(GameHarness.field(scene, "closeButton"));
            } else {
                final Actor button = scene instanceof LevelUpScene ? GameHarness.find(scene, ReceiveButton.class)
                        : GameHarness.find(scene, CommonSmallButton.class);
                if (button != null) {
                    game.tap(button);
                } else {
                    game.tapAt(640, 360);
                }
            }
            return false;
        });
        return seen;
    }
}
