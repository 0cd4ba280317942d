package com.quatera.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.school.component.dialog.ShortRubyDialog;
import com.quatera.school.component.dialog.ShortShellDialog;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.TileData;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.host.GdxDriver;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.dialog.MessageDialog;
import com.quatera.school.entity.staticdata.Expansion;
import com.quatera.school.entity.staticdata.ExpansionHolder;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.RoomQuestHolder;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.logic.HomeDataManager;
import com.quatera.school.logic.RoomQuestManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.logic.WarehouseManager;
import com.quatera.school.scene.expansionshop.ExpansionItem;
import com.quatera.school.scene.expansionshop.ExpansionItemShopConfirmDialog;
import com.quatera.school.scene.expansionshop.ExpansionItemShopLogic;
import com.quatera.school.scene.expansionshop.ExpansionItemShopScene;
import com.quatera.school.scene.expansionshop.ExpansionItemShopSuccessDialog;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.MoveTool;
import com.quatera.school.scene.farm.home.HomeMoveTool;
import com.quatera.school.scene.farm.home.HomeScene;
import com.quatera.school.scene.levelup.LevelUpScene;
import com.quatera.school.scene.levelup.layout.ReceiveButton;
import com.quatera.school.scene.purchase.PurchaseScene;
import com.quatera.school.scene.shop.ShopItem;
import com.quatera.school.scene.shop.ShopScene;
import com.quatera.school.scene.shop.ShopTab;
import com.quatera.school.scene.shop.model.ShopItemModel;
import com.quatera.school.scene.shop.model.ShopTabModel.TabType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The farm shop and the room shop, decos placed, moved and stored, a room decorated, its quests,
 * and the expansion item shop, used as a player uses them after the first tutorial.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopAndRoomTest {
    /** A farm deco new at level 2 (80 shells), and one of 150 shells, more than is left after it. */
    private static final int NEW_DECO = 2002;
    private static final int DEAR_DECO = 10102;
    private static final int LEVEL_3_DECO = 3002;
    /** Room 1: the floor that the second tutorial lays, another floor, and what its quests ask for. */
    private static final int ROOM_FLOOR = 1;
    private static final int OTHER_FLOOR = 101;
    private static final int QUEST_WALLPAPER = 202;
    private static final int QUEST_DECO = 3;
    /** A room deco of 150 rubies, more than a new player holds. */
    private static final int RUBY_DECO = 4;

    private final GameHarness game = new GameHarness();

    @After
    public void stop() throws Exception {
        game.stopAll();
    }

    @Test
    public void farmDecosArePlacedFlippedMovedStoredAndBoughtWithRubyWhenShellsRunShort() throws Exception {
        final FarmScene farm = FarmJobsTest.farmAfterTutorial(game);
        final GameData gameData = game.rootStage().gameData;
        final MoveTool tool = farm.moveTool;
        final int shell = gameData.coreData.shell;

        // Tabs, the badge of new decos, a level lock.
        ShopScene shop = openShop(farm);
        final ShopTab manmade = tab(shop, TabType.manmade);
        game.tapWhenReachable(manmade);
        assertTrue("new decos badge", GameHarness.<Actor>field(manmade, "badge").isVisible());
        game.tapWhenReachable(tab(shop, TabType.nature));
        final ShopItem locked = item(shop, TabType.nature, LEVEL_3_DECO);
        assertEquals(ShopItemModel.Status.locked, locked.model.status);
        game.tapWhenReachable(locked.touchArea);
        assertNotNull("the level popup", GameHarness.field(shop, "popup"));
        assertFalse(tool.isVisible());

        // The new deco: its badge goes; a placement cancelled costs nothing and brings the shop back.
        game.tapWhenReachable(tab(shop, TabType.manmade));
        game.tapWhenReachable(item(shop, TabType.manmade, NEW_DECO).touchArea);
        assertFalse(gameData.userData.new_decos.contains(NEW_DECO));
        game.await("the move tool", 5, tool::isVisible);
        game.tapWhenReachable(tool.getChildren().get(0));
        shop = game.awaitTop(ShopScene.class, 5);
        assertEquals(shell, gameData.coreData.shell);

        // Bought, flipped and put.
        game.tapWhenReachable(item(shop, TabType.manmade, NEW_DECO).touchArea);
        game.await("the move tool", 5, tool::isVisible);
        final TileData td = farm.farmLayer.moveDecoLayer.currentTd;
        game.tapWhenReachable(tool.getChildren().get(1));
        game.tapWhenReachable(tool.getChildren().peek());
        assertEquals(shell - 80, gameData.coreData.shell);
        assertEquals(td, gameData.tiles[td.x][td.y]);
        assertTrue(td.is_flip);

        // Held, it is picked up and dragged a tile further; held again, it goes to storage.
        // (The placing cleared quests, whose level up to 3 starts the second tutorial, which
        // ends in the player's room.)
        settle(farm);
        playSecondTutorial(farm);
        game.controller.get().onBackPressed();
        settle(farm);
        final int x = td.x;
        final int y = td.y;
        hold(td.deco);
        game.await("the move tool", 5, tool::isVisible);
        drag(farm, x, y, x + 1, y);
        game.tapWhenReachable(tool.getChildren().peek());
        assertNull(gameData.tiles[x][y]);
        assertEquals(td, gameData.tiles[x + 1][y]);
        hold(td.deco);
        game.await("the move tool", 5, tool::isVisible);
        game.tapWhenReachable(tool.getChildren().get(2));
        assertNull(gameData.tiles[x + 1][y]);
        assertEquals(1, UserDataManager.getStorage(gameData, NEW_DECO));

        // From the storage tab it is placed again.
        shop = openShop(farm);
        game.tapWhenReachable(tab(shop, TabType.storage));
        game.tapWhenReachable(item(shop, TabType.storage, NEW_DECO).touchArea);
        game.await("the move tool", 5, tool::isVisible);
        final TileData again = farm.farmLayer.moveDecoLayer.currentTd;
        game.tapWhenReachable(tool.getChildren().peek());
        assertEquals(NEW_DECO, gameData.tiles[again.x][again.y].id);
        assertEquals(0, UserDataManager.getStorage(gameData, NEW_DECO));

        // Too few shells: the dialog buys what is missing with rubies, then the deco is placed.
        shop = openShop(farm);
        game.tapWhenReachable(tab(shop, TabType.manmade));
        final int ruby = gameData.coreData.ruby;
        game.tapWhenReachable(item(shop, TabType.manmade, DEAR_DECO).touchArea);
        final ShortShellDialog shortShells = game.awaitTop(ShortShellDialog.class, 5);
        game.tapWhenReachable(shortShells.button);
        game.await("the move tool", 5, tool::isVisible);
        game.tapWhenReachable(tool.getChildren().peek());
        assertTrue(gameData.coreData.ruby < ruby);
        assertEquals(0, gameData.coreData.shell);

        // The purchase button opens the purchase scene.
        shop = openShop(farm);
        game.tapWhenReachable(GameHarness.field(shop, "purchaseButton"));
        game.awaitTop(PurchaseScene.class, 5);
        closePurchaseScene();
    }

    @Test
    public void aRoomIsFurnishedItsQuestClearedAndWhatWasBoughtKeptAfterANewStart() throws Exception {
        final FarmScene farm = FarmJobsTest.farmAfterTutorial(game);
        final GameData gameData = game.rootStage().gameData;
        // A deco put on the farm clears quests up to level 3, whose second tutorial ends in the room.
        final ShopScene shop = openShop(farm);
        game.tapWhenReachable(tab(shop, TabType.manmade));
        game.tapWhenReachable(item(shop, TabType.manmade, NEW_DECO).touchArea);
        game.await("the move tool", 5, farm.moveTool::isVisible);
        game.tapWhenReachable(farm.moveTool.getChildren().peek());
        settle(farm);
        playSecondTutorial(farm);
        final HomeScene home = farm.homeScene;
        final HomeMoveTool tool = home.homeMoveTool;
        final int shell = gameData.coreData.shell;
        final int hearts = CollectionManager.getCharaProgress(gameData, 1);
        assertEquals(ROOM_FLOOR, home.currentRoom.floorId.intValue());

        // A floor previewed and cancelled: the room keeps its floor and the shop comes back.
        ShopScene roomShop = openRoomShop(home);
        game.tapWhenReachable(tab(roomShop, TabType.floorpattern));
        game.tapWhenReachable(item(roomShop, TabType.floorpattern, OTHER_FLOOR).touchArea);
        game.await("the preview", 5, tool::isVisible);
        game.tapWhenReachable(GameHarness.field(tool, "cancelButton"));
        roomShop = game.awaitTop(ShopScene.class, 5);
        assertEquals(ROOM_FLOOR, home.currentRoom.floorId.intValue());

        // The wallpaper the room quest asks for, previewed and bought: the quest clears with its hearts.
        game.tapWhenReachable(tab(roomShop, TabType.wallpattern));
        game.tapWhenReachable(item(roomShop, TabType.wallpattern, QUEST_WALLPAPER).touchArea);
        game.await("the preview", 5, tool::isVisible);
        game.tapWhenReachable(GameHarness.field(tool, "okButton"));
        assertEquals(QUEST_WALLPAPER, home.currentRoom.wallpaperId.intValue());
        assertEquals(shell - 50, gameData.coreData.shell);
        final MessageDialog clear = game.awaitTop(MessageDialog.class, 5);
        assertTrue(RoomQuestManager.isCleared(gameData, RoomQuestHolder.INSTANCE.findById(3)));
        assertEquals(hearts + RoomQuestHolder.INSTANCE.findById(3).reward_heart, CollectionManager.getCharaProgress(gameData, 1));
        game.tapWhenReachable(clear.okButton);

        // A room deco bought and put.
        roomShop = openRoomShop(home);
        game.tapWhenReachable(tab(roomShop, TabType.floor));
        game.tapWhenReachable(item(roomShop, TabType.floor, QUEST_DECO).touchArea);
        game.await("the move tool", 5, tool::isVisible);
        game.tapWhenReachable(GameHarness.field(tool, "okButton"));
        assertEquals(1, HomeDataManager.HomeDecoStrage.getCount(home.currentRoom, QUEST_DECO));
        assertEquals(shell - 130, gameData.coreData.shell);
        // The bookshelf clears the set's last quest, which makes Mia a close friend.
        game.tapWhenReachable(game.awaitTop(MessageDialog.class, 5).okButton);
        assertTrue(RoomQuestManager.isCleared(gameData, RoomQuestHolder.INSTANCE.findById(1)));
        assertEquals(CollectionManager.CharaStatus.CLOSE_FRIEND, CollectionManager.getCharaStatus(gameData, 1));

        // The lamp in storage after the second tutorial is put in the room; another one costs more rubies
        // than the player has: the short-ruby dialog opens the purchase scene.
        roomShop = openRoomShop(home);
        game.tapWhenReachable(tab(roomShop, TabType.floor));
        game.tapWhenReachable(item(roomShop, TabType.floor, RUBY_DECO).touchArea);
        game.await("the move tool", 5, tool::isVisible);
        game.tapWhenReachable(GameHarness.field(tool, "okButton"));
        roomShop = openRoomShop(home);
        game.tapWhenReachable(tab(roomShop, TabType.floor));
        game.tapWhenReachable(item(roomShop, TabType.floor, RUBY_DECO).touchArea);
        final ShortRubyDialog shortRuby = game.awaitTop(ShortRubyDialog.class, 5);
        game.tapWhenReachable(shortRuby.button);
        game.awaitTop(PurchaseScene.class, 5);
        closePurchaseScene();
        game.controller.get().onBackPressed();
        game.await("the room", 5, () -> game.top() == home);

        // Saved on pause; on the next start the room has what was bought.
        game.pause();
        game.await("the save", 10, () -> game.server.savedCoreData(gameData.localSaveData.code).shell == shell - 130);
        game.stop();
        game.launch();
        NewPlayerTest.tapTitle(game);
        final FarmScene next = game.await("the farm", 60, () -> GameHarness.find(game.rootStage().rootLayer, FarmScene.class));
        settle(next);
        final int[] tile = next.getSubmapTilePosition(1);
        next.scrollToImmediate(tile[0], tile[1], 0);
        game.tapWhenReachable(game.rootStage().gameData.tiles[tile[0]][tile[1]].deco);
        final HomeScene room = game.awaitTop(HomeScene.class, 10);
        assertEquals(QUEST_WALLPAPER, room.currentRoom.wallpaperId.intValue());
        assertEquals(ROOM_FLOOR, room.currentRoom.floorId.intValue());
        assertEquals(1, HomeDataManager.HomeDecoStrage.getCount(room.currentRoom, QUEST_DECO));
    }

    @Test
    public void anExpansionItemBoughtWithShellsReachesTheWarehouse() throws Exception {
        final FarmScene farm = FarmJobsTest.farmAfterTutorial(game);
        final GameData gameData = game.rootStage().gameData;
        // The shop opens from the board of the next land to expand.
        Expansion expansion = null;
        for (Expansion e : ExpansionHolder.INSTANCE.findAll()) {
            if (expansion == null && !UserDataManager.isExtension(gameData, e.id) && UserDataManager.isExpansionEnabled(gameData, e.id) == 0) {
                expansion = e;
            }
        }
        farm.scrollToImmediate(expansion.board_position[0], expansion.board_position[1], 0);
        game.frame();
        game.tap(GameHarness.<IntMap<Actor>>field(farm.farmLayer.expansionLayer, "boards").get(expansion.id));
        final SceneObject window = FarmJobsTest.awaitTopNamed(game, "ExpansionWindow");
        game.tapWhenReachable(GameHarness.find(window, CommonSmallButton.class));
        final ExpansionItemShopScene shop = game.awaitTop(ExpansionItemShopScene.class, 5);
        game.await("the shop shown", 5, () -> !game.rootStage().blockLayer.isVisible());

        // The row is centred and wider than the screen: the player taps one on the screen.
        ExpansionItem shown = null;
        for (ExpansionItem i : GameHarness.<Array<ExpansionItem>>field(shop, "expansionItems")) {
            final float x = i.localToStageCoordinates(new Vector2(i.getWidth() / 2, 0)).x;
            shown = shown == null && x > 0 && x < game.rootStage().getWidth() ? i : shown;
        }
        final ExpansionItem expansionItem = shown;
        final Item item = GameHarness.field(expansionItem, "item");
        final int shell = gameData.coreData.shell;
        final int price = ExpansionItemShopLogic.getExpansionItemPrice(gameData);
        final int stored = WarehouseManager.getWarehouse(gameData, item.id);
        game.tapWhenReachable(expansionItem);
        final SceneObject confirm = game.await("the confirm dialog", 5, () -> game.top() instanceof ExpansionItemShopConfirmDialog ? game.top() : null);
        game.tapWhenReachable(GameHarness.find(confirm, CommonButton.class));
        game.awaitTop(ExpansionItemShopSuccessDialog.class, 5);
        assertEquals(shell - price, gameData.coreData.shell);
        assertEquals(stored + 1, WarehouseManager.getWarehouse(gameData, item.id));
        assertTrue(ExpansionItemShopLogic.getExpansionItemPrice(gameData) > price);
    }

    /** Back closes the purchase scene and the first-purchase campaign that may offer itself, back to the shop. */
    private void closePurchaseScene() {
        final int[] frames = {0};
        game.await("the shop again", 20, () -> {
            if (++frames[0] % 60 == 0 && !(game.top() instanceof ShopScene)) {
                game.controller.get().onBackPressed();
            }
            return game.top() instanceof ShopScene;
        });
    }

    private ShopScene openRoomShop(HomeScene home) {
        game.await("the room free", 10, () -> game.top() == home && !game.rootStage().blockLayer.isVisible());
        game.tapWhenReachable(home.farmScene.iconLayer.homeIconLayer.shopButton);
        final ShopScene shop = game.awaitTop(ShopScene.class, 5);
        game.await("the shop shown", 5, () -> !game.rootStage().blockLayer.isVisible());
        return shop;
    }

    /**
     * As FarmJobsTest.settle, where a quest clear may lead to a level up: its reward is received
     * with its button (back does not close it).
     */
    private void settle(FarmScene farm) {
        final int[] quiet = {0};
        game.await("the level up received", 60, () -> {
            final boolean settled = !game.rootStage().fadeLayer.isVisible() && !game.rootStage().blockLayer.isVisible();
            final ReceiveButton receive = game.top() instanceof LevelUpScene ? GameHarness.find(game.top(), ReceiveButton.class) : null;
            if (receive != null && game.reachable(receive)) {
                game.tap(receive);
            } else if (settled && !(game.top() instanceof LevelUpScene) && game.top() != farm) {
                game.controller.get().onBackPressed();
            }
            quiet[0] = settled && game.top() == farm && game.rootStage().popupLayer.getQueueSize() == 0 ? quiet[0] + 1 : 0;
            return quiet[0] > 90 || farm.storyManager.isActive();
        });
        if (!farm.storyManager.isActive()) {
            FarmJobsTest.settle(game, farm);
        }
    }

    /**
     * The second tutorial, played as the first (NewPlayerTest.playTutorial), where the room's
     * move tool is confirmed with its OK button; it ends in the player's room.
     */
    private void playSecondTutorial(FarmScene farm) {
        final GameData gameData = game.rootStage().gameData;
        final java.util.function.BooleanSupplier done = () -> gameData.userData.second_tutorial_progress >= 100
                && farm.homeScene != null && !farm.homeScene.storyManager.isActive() && game.top() == farm.homeScene;
        for (int step = 0; step < 10 && !done.getAsBoolean(); step++) {
            NewPlayerTest.playTutorial(game, () -> done.getAsBoolean() || farm.homeScene != null && farm.homeScene.homeMoveTool.isVisible());
            if (farm.homeScene != null && farm.homeScene.homeMoveTool.isVisible()) {
                game.tapWhenReachable(GameHarness.field(farm.homeScene.homeMoveTool, "okButton"));
            }
        }
    }

    private ShopScene openShop(FarmScene farm) {
        settle(farm);
        game.tapWhenReachable(farm.iconLayer.farmIconLayer.shopButton);
        final ShopScene shop = game.awaitTop(ShopScene.class, 5);
        game.await("the shop shown", 5, () -> !game.rootStage().blockLayer.isVisible());
        return shop;
    }

    private static ShopTab tab(ShopScene shop, TabType type) {
        return GameHarness.<IntMap<ShopTab>>field(shop, "tabs").get(type.index);
    }

    private ShopItem item(ShopScene shop, TabType type, int id) {
        return game.await("item " + id, 5, () -> {
            for (ShopItem i : GameHarness.<Array<ShopItem>>field(tab(shop, type), "items")) {
                if (i.model.id == id) {
                    return i;
                }
            }
            return null;
        });
    }

    /** A finger held on the actor until a long press counts (libGDX: 1.1 s). */
    private void hold(Actor actor) {
        final View view = GdxDriver.graphics().getView();
        final Vector2 p = screen(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        final long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        final long end = System.nanoTime() + 1_500_000_000L;
        game.await("a long press", 5, () -> System.nanoTime() > end);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y, 0));
        game.frame();
    }

    /** A finger drags the deco on the move tool from one tile to another. */
    private void drag(FarmScene farm, int fromX, int fromY, int toX, int toY) {
        final View view = GdxDriver.graphics().getView();
        final Vector2 from = screen(tileOnStage(farm, fromX, fromY));
        final Vector2 to = screen(tileOnStage(farm, toX, toY));
        final long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        game.frame();
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, to.x, to.y, 0));
        game.frame();
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to.x, to.y, 0));
        game.frame();
    }

    /** The middle of a tile's cell on the stage. */
    private static Vector2 tileOnStage(FarmScene farm, int x, int y) {
        final float[] pos = PositionUtil.getFarmPosition(x, y);
        return farm.farmLayer.moveDecoLayer.localToStageCoordinates(
                new Vector2(pos[0], pos[1] + PositionUtil.GRID_H / 2f));
    }

    private Vector2 screen(Vector2 stage) {
        return game.rootStage().stageToScreenCoordinates(stage);
    }
}
