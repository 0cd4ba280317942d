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
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.PartyData;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.logic.WarehouseManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.home.HomeScene;
import com.quatera.school.scene.levelup.LevelUpScene;
import com.quatera.school.scene.levelup.layout.ReceiveButton;
import com.quatera.school.scene.party.PartyBalloonScene;
import com.quatera.school.scene.party.PartyCancelDialog;
import com.quatera.school.scene.party.PartyScene;
import com.quatera.school.scene.party.PartyUnlockRoomDecoDialog;
import com.quatera.school.scene.party.model.PartyModel;
import com.quatera.school.scene.travel.UnlockSubMapDecoScene;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The party after its tutorial, and the decos a room's new quests unlock, as a player meets them.
 */
@RunWith(RobolectricTestRunner.class)
public class PartyAndSubMapTest {
    private static final int NORA = 3;
    /** Ivy: her room (5, the tower) opens when she becomes a good friend; its quest asks for the small table. */
    private static final int IVY = 5;
    private static final int IVY_ROOM = 5;
    private static final int SMALL_TABLE = 7;
    /** The room deco a party unlocks: the only room-shop row with party_sp_reward_flag that a room shop sells. */
    private static final int PARTY_GARLAND = 8;
    private final GameHarness game = new GameHarness();

    @After
    public void stop() throws Exception {
        game.stopAll();
    }

    @Test
    public void aPartyOpenedEarlyForRubiesRewardsTheChosenGuestAndUnlocksARoomDecoAndTheNextFromTheFarmBalloonIsCancelled() throws Exception {
        FarmScene farm = FarmJobsTest.farmAfterTutorial(game);
        GameData gameData = game.rootStage().gameData;
        PartyTest.playTutorial(game, farm);
        // The tutorial ends in its party room (room 1); the player goes back to the farm.
        leaveRoom(farm);
        final PartyData party = gameData.userData.party_data;
        assertEquals(2, party.room_id);
        assertEquals(PARTY_GARLAND, party.unlock_room_deco_id);
        // Nora and Ivy are close friends as well as Tom (now a best friend): three guests to choose from.
        gameData.userData.collection_data.chara_progress.put(NORA, CollectionManager.CharaStatus.CLOSE_FRIEND.threshold);
        gameData.userData.collection_data.chara_progress.put(IVY, CollectionManager.CharaStatus.CLOSE_FRIEND.threshold);
        // The dishes the party asks for, made on the farm (their own jobs), and no more.
        final Map<Integer, Integer> dishes = new HashMap<>(party.required);
        for (Map.Entry<Integer, Integer> item : dishes.entrySet()) {
            WarehouseManager.addWarehouse(gameData, item.getKey(), item.getValue() - WarehouseManager.getWarehouse(gameData, item.getKey()));
        }
        // The garland comes with a party 3 to 5 parties on (party_sp_reward_num_min/max, at random), each an
        // hour apart: this player has held all but the last of them.
        party.unlock_room_deco_count = party.total_party_count + 1;

        // In the party's room (2), before it opens: the party button shows the balloon of the wait,
        // whose button opens the party at once for party_next_price rubies.
        enterRoom(farm, 2);
        final int ruby = gameData.coreData.ruby;
        game.tapWhenReachable(farm.iconLayer.homeIconLayer.partyButton);
        final PartyBalloonScene balloon = game.awaitTop(PartyBalloonScene.class, 5);
        assertEquals(PartyBalloonScene.Mode.PREPARATION, GameHarness.field(balloon, "mode"));
        game.tapWhenReachable(GameHarness.find(balloon, CommonSmallButton.class));
        PartyScene partyScene = game.awaitTop(PartyScene.class, 5);
        assertEquals(ruby - 5, gameData.coreData.ruby);

        // Ivy, the second of the close friends, is chosen; the party's effect and result follow.
        final int shell = gameData.coreData.shell;
        game.tapWhenReachable(GameHarness.<Group>field(partyScene, "buttonGrp").getChildren().first());
        final SceneObject select = FarmJobsTest.awaitTopNamed(game, "PartyCharaSelectScene");
        final Array<Actor> cards = GameHarness.field(select, "charas");
        for (int i = 0; i < cards.size; i++) {
            if (GameHarness.<Chara>field(cards.get(i), "chara").id == IVY) {
                game.tapWhenReachable(cards.get(i));
            }
        }
        game.tapWhenReachable(GameHarness.field(select, "btn"));
        final Set<String> seen = playUntilRoom(farm);
        assertTrue(seen.toString(), seen.contains("PartyEffectScene") && seen.contains("PartyResultScene")
                && seen.contains("PartyUnlockRoomDecoDialog"));
        final int heart = GameHarness.<PartyModel>field(partyScene, "model").openInfo.reward.heart;
        assertTrue(heart > 0);
        assertEquals(CollectionManager.CharaStatus.CLOSE_FRIEND.threshold + heart, CollectionManager.getCharaProgress(gameData, IVY));
        assertEquals(CollectionManager.CharaStatus.CLOSE_FRIEND.threshold, CollectionManager.getCharaProgress(gameData, NORA));
        assertTrue(gameData.coreData.shell > shell);
        for (Map.Entry<Integer, Integer> item : dishes.entrySet()) {
            assertEquals(0, WarehouseManager.getWarehouse(gameData, item.getKey()));
        }
        assertTrue(party.unlocked_room_deco.contains(PARTY_GARLAND) && gameData.homeData.new_home_deco.contains(PARTY_GARLAND));
        assertEquals(3, party.room_id);

        // An hour later the next party opens in room 3; on the next start the farm shows its
        // balloon by the room's building, whose button leads into the room and its party.
        party.open_party_millis = System.currentTimeMillis();
        leaveRoom(farm);
        game.pause();
        game.stop();
        game.launch();
        NewPlayerTest.tapTitle(game);
        farm = game.await("the farm", 60, () -> GameHarness.find(game.rootStage().rootLayer, FarmScene.class));
        gameData = game.rootStage().gameData;
        settle(scene -> scene instanceof PartyBalloonScene);
        assertEquals(PartyBalloonScene.Mode.OPEN, GameHarness.field(game.top(), "mode"));
        game.tapWhenReachable(GameHarness.find(game.top(), CommonSmallButton.class));
        partyScene = game.awaitTop(PartyScene.class, 10);
        assertEquals(3, farm.homeScene.currentRoom.id);

        // The party is cancelled: the next one is set an hour on, in the next room.
        final long now = System.currentTimeMillis();
        game.tapWhenReachable(GameHarness.<Group>field(partyScene, "buttonGrp").getChildren().get(1));
        final PartyCancelDialog cancel = game.awaitTop(PartyCancelDialog.class, 5);
        game.tapWhenReachable(GameHarness.find(cancel, CommonButton.class));
        final FarmScene farmScene = farm;
        game.await("the room again", 5, () -> game.top() == farmScene.homeScene && !game.rootStage().blockLayer.isVisible());
        assertEquals(4, gameData.userData.party_data.room_id);
        assertTrue(gameData.userData.party_data.open_party_millis > now);
        assertFalse(farm.iconLayer.homeIconLayer.partyButton.isVisible());
    }

    @Test
    public void aTripThatMakesIvyAGoodFriendOpensHerTowerWhoseQuestStoryShowsTheDecosItsQuestsAskFor() throws Exception {
        final FarmScene farm = FarmJobsTest.farmAfterTutorial(game);
        final GameData gameData = game.rootStage().gameData;
        // A player of level 3 who played its story, the second tutorial (it leaves Tom a close friend,
        // out of the random meetings). Ivy, met on earlier trips, is a step short of a good friend:
        // this trip's meeting makes her one.
        gameData.coreData.lv = 3;
        gameData.coreData.xp = 0;
        gameData.userData.second_tutorial_progress = 100;
        gameData.userData.collection_data.chara_progress.put(4, CollectionManager.CharaStatus.CLOSE_FRIEND.threshold);
        gameData.userData.collection_data.chara_progress.put(IVY, CollectionManager.CharaStatus.GOOD_FRIEND.threshold - 1);
        final Set<String> seen = TravelPartyMenuTest.travel(game, farm, TravelPartyMenuTest.openTravel(game, farm), 0);
        assertTrue(seen.toString(), seen.contains("UnlockRoomDialog") && seen.contains("NewRoomQuestWindow"));
        assertEquals(IVY_ROOM, gameData.sessionData.addQuestSubmapId);
        settle(scene -> scene == farm);

        // In her tower: her quest's story (story 105) first, then the decos its quests ask for.
        final HomeScene tower = enterRoom(farm, IVY_ROOM);
        NewPlayerTest.playTutorial(game, () -> game.top() instanceof UnlockSubMapDecoScene);
        assertEquals(100, UserDataManager.getStoryProgress(gameData, IVY + 100));
        assertTrue(gameData.homeData.new_home_deco.contains(SMALL_TABLE));
        game.tapWhenReachable(GameHarness.find(game.top(), CommonButton.class));
        game.await("the tower", 5, () -> game.top() == tower && !game.rootStage().blockLayer.isVisible());
        assertEquals(0, gameData.sessionData.addQuestSubmapId);
    }

    /** Back from the room to the farm with the room's back button. */
    private void leaveRoom(FarmScene farm) {
        settle(scene -> scene == farm.homeScene && !farm.homeScene.storyManager.isActive());
        game.tapWhenReachable(farm.iconLayer.homeIconLayer.backButton);
        settle(scene -> scene == farm);
    }

    /**
     * Pop-ups (a level up, a ranking event's milestone, the offers of a start) are closed as a player
     * does, the level up with its receive button and the others with back, until the scene wanted
     * stays on top with nothing queued behind it.
     */
    private void settle(Predicate<SceneObject> wanted) {
        final int[] quiet = {0};
        game.await("the pop-ups closed", 60, () -> {
            final SceneObject top = game.top();
            final boolean settled = !game.rootStage().fadeLayer.isVisible() && !game.rootStage().blockLayer.isVisible();
            if (!FarmJobsTest.receiveLevelUp(game) && settled && !wanted.test(top)) {
                game.controller.get().onBackPressed();
            }
            quiet[0] = settled && wanted.test(top) && (game.rootStage().popupLayer.getQueueSize() == 0
                    || top.getParent() == game.rootStage().popupLayer) ? quiet[0] + 1 : 0;
            return quiet[0] > 90;
        });
    }

    /** The farm scrolled to the room's building, which a finger taps: the room opens. */
    private HomeScene enterRoom(FarmScene farm, int roomId) {
        final int[] tile = farm.getSubmapTilePosition(roomId);
        farm.scrollToImmediate(tile[0], tile[1], 0);
        game.frame();
        // The building is part of the ground (the view stops at the farm's edge, so it need not be
        // in the middle); a walking character over it may take the tap, and the player taps again.
        final Actor building = farm.farmLayer.bgLayer.bgGroup7.getFarmBgSubMapDecoObject(roomId);
        final Vector2 centre = building.localToStageCoordinates(new Vector2(building.getWidth() / 2, building.getHeight() / 2));
        final int[] frames = {0};
        return game.await("the room", 20, () -> {
            if (farm.homeScene != null) {
                return game.top() == farm.homeScene && farm.homeScene.currentRoom.id == roomId ? farm.homeScene : null;
            }
            if (frames[0]++ % 60 == 0 && game.top() == farm) {
                game.tapAt(centre.x, centre.y);
            }
            return null;
        });
    }

    /**
     * Each scene of the party closed as a player does, until the room is back with nothing over it.
     * Returns the names of the scenes met.
     */
    private Set<String> playUntilRoom(FarmScene farm) {
        final Set<String> seen = new LinkedHashSet<>();
        final int[] frames = {0};
        game.await("the party over", 90, () -> {
            final SceneObject scene = game.top();
            seen.add(scene.getClass().getSimpleName().isEmpty() ? scene.getClass().getSuperclass().getSimpleName() : scene.getClass().getSimpleName());
            if (++frames[0] % 60 != 0 || game.rootStage().blockLayer.isVisible() || game.rootStage().fadeLayer.isVisible()) {
                return false;
            }
            if (scene == farm.homeScene) {
                return game.rootStage().popupLayer.getQueueSize() == 0;
            }
            // The result closes (0.5 s) as the room deco's dialog opens over the effect, and its
            // closing takes the dialog's place at the top of the back stack: the player taps what is shown.
            final PartyUnlockRoomDecoDialog unlocked = GameHarness.find(game.rootStage().getRoot(), PartyUnlockRoomDecoDialog.class);
            final Actor button = unlocked != null ? GameHarness.<Actor>field(unlocked, "button")
                    : scene instanceof LevelUpScene ? GameHarness.find(scene, ReceiveButton.class)
                    : GameHarness.find(scene, CommonSmallButton.class);
            if (button != null && !(scene instanceof PartyScene)) {
                game.tap(button);
            } else {
                game.tapAt(640, 360);
            }
            return false;
        });
        return seen;
    }
}
