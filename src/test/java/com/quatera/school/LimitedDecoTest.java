package com.quatera.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.school.component.dialog.NetworkErrorDialog;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.staticdata.LevelHolder;
import com.quatera.school.logic.HomeDataManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.home.HomeScene;
import com.quatera.school.scene.levelup.LevelUpScene;
import com.quatera.school.scene.levelup.layout.ReceiveButton;
import com.quatera.school.scene.levelup.script.LimitedScriptListener;
import com.quatera.school.scene.shop.ShopItem;
import com.quatera.school.scene.shop.ShopScene;
import com.quatera.school.scene.shop.ShopTab;
import com.quatera.school.scene.shop.model.ShopTabModel.TabType;
import com.quatera.school.scene.title.TitleScene;

import java.time.Clock;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The shop's limited tab: opened by level 6's story, then a limited deco bought from the list of
 * c/limited_deco/list through c/limited_deco/purchase, whose mail brings the deco onto the farm;
 * the room shop's limited tab, whose decos are placed in the room or stored; one whose sale has
 * ended on the way fails to the title.
 */
@RunWith(RobolectricTestRunner.class)
public class LimitedDecoTest {
    /** The stand-in's limited deco of 30 rubies (Catalog.limitedDecos). */
    private static final int LIMITED_DECO = 9001;
    private static final int OTHER_LIMITED_DECO = 9002;
    /** The stand-in's limited room decos: a sofa of 20 rubies and a cake of 10. */
    private static final int LIMITED_ROOM_DECO = 6;
    private static final int STORED_ROOM_DECO = 5;

    private final GameHarness game = new GameHarness();

    @After
    public void stop() throws Exception {
        game.stopAll();
    }

    @Test
    public void level6sStoryOpensTheLimitedTabWhereALimitedDecoIsBoughtAndPlaced() throws Exception {
        // Rubies for the four limited decos bought here.
        game.server.setNewPlayerRuby(200);
        final FarmScene farm = FarmJobsTest.farmAfterTutorial(game);
        final GameData gameData = game.rootStage().gameData;
        // Below level 6 the shop has no limited tab.
        game.tapWhenReachable(farm.iconLayer.farmIconLayer.shopButton);
        assertNull(GameHarness.<IntMap<ShopTab>>field(game.awaitTop(ShopScene.class, 5), "tabs").get(TabType.limit.index));
        FarmJobsTest.settle(game, farm);
        // A player who has played up to the XP of level 6.
        gameData.coreData.lv = 5;
        gameData.coreData.xp = LevelHolder.INSTANCE.findById(6).required_xp;
        game.tapWhenReachable(GameHarness.find(game.awaitTop(LevelUpScene.class, 10), ReceiveButton.class));
        // The level's welcome package announcement is closed with back; the level's story starts.
        game.await("the level's story", 20, () -> {
            if (game.top() != farm && !game.rootStage().blockLayer.isVisible() && !game.rootStage().fadeLayer.isVisible()) {
                game.controller.get().onBackPressed();
            }
            return game.top() == farm && farm.storyManager.isActive() && game.rootStage().popupLayer.getQueueSize() == 0;
        });
        NewPlayerTest.playTutorial(game, () -> UserDataManager.getStoryProgress(gameData, LimitedScriptListener.UNLOCK_LIMITED_LV)
                == LimitedScriptListener.PROGRESS_LIMITED_END && !farm.storyManager.isActive());
        assertTrue("the story's deco placed", placed(gameData, LimitedScriptListener.TUTORIAL_DECO_ID));

        // The limited tab lists the stand-in's limited decos; one is bought, placed, and reaches the save.
        final int ruby = gameData.coreData.ruby;
        FarmJobsTest.settle(game, farm);
        final ShopItem item = limitedItem(farm.iconLayer.farmIconLayer.shopButton, LIMITED_DECO);
        assertEquals("limited-9001", item.model.limitedModel.id);
        game.tapWhenReachable(item.touchArea);
        game.await("the move tool", 5, farm.moveTool::isVisible);
        game.tapWhenReachable(farm.moveTool.getChildren().peek());
        game.await("the deco placed", 10, () -> placed(gameData, LIMITED_DECO) && !farm.moveTool.isVisible());
        assertEquals(ruby - 30, gameData.coreData.ruby);
        assertTrue(gameData.userData.collection_data.limited_deco_flag.contains(LIMITED_DECO));
        // The mail read that follows the purchase sends the farm with the deco placed.
        game.await("the mail read", 10, () -> !game.rootStage().loadingLayer.isVisible());
        final TileData td = farm.farmLayer.moveDecoLayer.currentTd;
        assertEquals(ruby - 30, game.server.savedCoreData(gameData.localSaveData.code).ruby);
        assertEquals(LIMITED_DECO, FarmJobsTest.savedTiles(game, gameData)[td.x][td.y].id);

        // In the room, the room shop's limited tab: one room deco bought and placed, another bought into storage.
        FarmJobsTest.settle(game, farm);
        final int[] room = farm.getSubmapTilePosition(1);
        farm.scrollToImmediate(room[0], room[1], 0);
        game.tapWhenReachable(gameData.tiles[room[0]][room[1]].deco);
        final HomeScene home = game.awaitTop(HomeScene.class, 10);
        game.await("the room free", 10, () -> !game.rootStage().blockLayer.isVisible());
        game.tapWhenReachable(limitedItem(farm.iconLayer.homeIconLayer.shopButton, LIMITED_ROOM_DECO).touchArea);
        game.await("the move tool", 5, home.homeMoveTool::isVisible);
        game.tapWhenReachable(GameHarness.field(home.homeMoveTool, "okButton"));
        game.await("the room deco placed", 10, () -> HomeDataManager.HomeDecoStrage.getCount(home.currentRoom, LIMITED_ROOM_DECO) == 1
                && !game.rootStage().loadingLayer.isVisible());
        assertEquals(ruby - 50, game.server.savedCoreData(gameData.localSaveData.code).ruby);
        game.await("the room free", 10, () -> game.top() == home && !game.rootStage().blockLayer.isVisible());
        game.tapWhenReachable(limitedItem(farm.iconLayer.homeIconLayer.shopButton, STORED_ROOM_DECO).touchArea);
        game.await("the move tool", 5, home.homeMoveTool::isVisible);
        game.tapWhenReachable(GameHarness.field(home.homeMoveTool, "storageButton"));
        game.await("the room deco stored", 10, () -> HomeDataManager.HomeDecoStrage.getStorageCount(gameData, STORED_ROOM_DECO) == 1
                && !game.rootStage().loadingLayer.isVisible());
        assertEquals(0, HomeDataManager.HomeDecoStrage.getCount(home.currentRoom, STORED_ROOM_DECO));
        assertEquals(ruby - 60, game.server.savedCoreData(gameData.localSaveData.code).ruby);
        game.controller.get().onBackPressed();

        // A limited deco whose sale ends before its purchase reaches the server: the network error, then the title.
        FarmJobsTest.settle(game, farm);
        final ShopItem ended = limitedItem(farm.iconLayer.farmIconLayer.shopButton, OTHER_LIMITED_DECO);
        game.tapWhenReachable(ended.touchArea);
        game.await("the move tool", 5, farm.moveTool::isVisible);
        game.server.setClock(Clock.offset(Clock.systemUTC(), Duration.ofDays(15)));
        game.tapWhenReachable(farm.moveTool.getChildren().peek());
        game.tapWhenReachable(game.awaitTop(NetworkErrorDialog.class, 10).okButton);
        game.awaitTop(TitleScene.class, 10);
        assertFalse(placed(gameData, OTHER_LIMITED_DECO));
    }

    /** The shop of the button opened on its limited tab, and the item of the deco there. */
    private ShopItem limitedItem(Actor shopButton, int id) {
        game.tapWhenReachable(shopButton);
        final ShopScene shop = game.awaitTop(ShopScene.class, 5);
        final ShopTab limit = GameHarness.<IntMap<ShopTab>>field(shop, "tabs").get(TabType.limit.index);
        game.tapWhenReachable(limit);
        return game.await("the limited deco " + id, 5, () -> {
            for (ShopItem i : GameHarness.<Array<ShopItem>>field(limit, "items")) {
                if (i.model.id == id) {
                    return i;
                }
            }
            return null;
        });
    }

    private static boolean placed(GameData gameData, int id) {
        for (TileData[] row : gameData.tiles) {
            for (TileData tile : row) {
                if (tile != null && tile.id == id) {
                    return true;
                }
            }
        }
        return false;
    }
}
