package com.quatera.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.school.component.AbstractButton;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.dialog.IconNumDialog;
import com.quatera.school.component.ScrollPaneH;
import com.quatera.school.component.dialog.ShortItemDialog;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.staticdata.Expansion;
import com.quatera.school.entity.staticdata.ExpansionHolder;
import com.quatera.school.entity.staticdata.FunctionDecoHolder;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.host.GdxDriver;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.logic.WarehouseManager;
import com.quatera.school.notification.NotificationServiceManager;
import com.quatera.school.scene.purchase.PurchaseScene;
import com.quatera.school.scene.purchase.layout.PurchaseItem;
import com.quatera.school.scene.purchase.layout.PurchaseTab;
import com.quatera.school.scene.purchase.model.PurchaseTabModel;
import com.quatera.school.scene.shop.ShopItem;
import com.quatera.school.scene.shop.ShopScene;
import com.quatera.school.scene.shop.ShopTab;
import com.quatera.school.scene.shop.model.ShopTabModel;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.MapData;
import com.quatera.school.entity.staticdata.MapDataHolder;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.scene.expansionshop.ExpansionItemShopScene;
import com.quatera.school.scene.farm.BlinkButton;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.farmlayer.chara.FarmChara;
import com.quatera.school.scene.farm.farmlayer.chara.RandomWalkChara;
import com.quatera.school.scene.farm.home.HomeScene;
import com.quatera.school.scene.levelup.LevelUpScene;
import com.quatera.school.scene.travel.logic.TravelDataManager;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

/**
 * Playing on the farm once the first tutorial is done: the periodic save, the catch-ups of a
 * start, the HUD marks, production, expansion, characters and stories.
 */
@RunWith(RobolectricTestRunner.class)
public class FarmPlayTest {
    private static final int BONFIRE_SHOP_ID = 10102;
    private static final int BONFIRE_FUNCTION_ID = 3;
    private static final int BONFIRE_QUEST_ID = 5;
    private static final int CARROT_ITEM_ID = 2;
    private static final int SOUP_ITEM_ID = 102;
    final GameHarness game = new GameHarness();

    @After
    public void stop() throws Exception {
        game.stopAll();
    }

    @Test
    public void aStartCountsDefaultDecosMarksTheHudWalksCharactersSavesPeriodicallyAndCatchesUpQuests() throws Exception {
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

        // A drag moves the view; dragged far past the map's edge, the view stays on the map.
        final float scrollX = farm.scroll.getScrollX();
        drag(600, 300, 300, 300);
        assertTrue(farm.scroll.getScrollX() > scrollX);
        for (int i = 0; i < 5; i++) {
            drag(100, 300, 1000, 300);
        }
        game.await("the view back on the map", 5, () -> farm.scroll.getVisualScrollX() == 0);
        // The zoom RootStage offers (the arrow keys): out to the smallest scale, in to the largest.
        for (int i = 0; i < 20; i++) {
            pressKey(KeyEvent.KEYCODE_DPAD_LEFT);
        }
        assertEquals(0.4f, farm.farmLayer.farmScale, 0.001f);
        for (int i = 0; i < 20; i++) {
            pressKey(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals(1f, farm.farmLayer.farmScale, 0.001f);
        assertTrue(0 <= farm.scroll.getScrollX() && farm.scroll.getScrollX() <= farm.scroll.getMaxX());

        // A save from before quest 5 counted set-ups: the bonfire works, the quest never moved.
        gameData.userData.function_level.put(BONFIRE_FUNCTION_ID, 1);

        // Nothing was saved during the tutorial; the farm sends it within the update interval, without a pause.
        final String code = gameData.localSaveData.code;
        assertTrue(game.server.savedCoreData(code).tutorial_progress < 100);
        game.frameSeconds = 1 / 15f;
        game.await("the periodic save", gameData.sessionData.updateIntervalSec + 10,
                () -> game.server.savedCoreData(code).tutorial_progress == 100);

        // The player's characters walk the farm; one gets an xp icon, and a tap on it gives that xp.
        final RandomWalkChara walker = game.await("an xp icon", 60, () -> {
            for (FarmChara chara : farm.farmLayer.farmCharas) {
                if (chara instanceof RandomWalkChara && GameHarness.<Integer>field(chara, "balloonXp") > 0) {
                    return (RandomWalkChara) chara;
                }
            }
            return null;
        });
        final float x = walker.getX();
        final float y = walker.getY();
        game.await("a step", 30, () -> walker.getX() != x || walker.getY() != y);
        game.frameSeconds = 1 / 60f;
        final int xp = gameData.coreData.xp + GameHarness.<Integer>field(walker, "balloonXp");
        farm.scrollToImmediate(GameHarness.field(walker, "tileX"), GameHarness.field(walker, "tileY"), 0);
        // A finger may miss a walking character; the player taps again.
        game.await("the xp of the tap", 20, () -> {
            if (gameData.coreData.xp != xp && game.reachable(walker)) {
                game.tap(walker);
            }
            return gameData.coreData.xp == xp;
        });
        assertFalse(walker.hasBalloon());

        // The next start loads that save and catches the quest up.
        game.stop();
        game.launch();
        NewPlayerTest.tapTitle(game);
        game.await("the farm", 60, () -> GameHarness.find(game.rootStage().rootLayer, FarmScene.class));
        final GameData loaded = game.rootStage().gameData;
        assertTrue(loaded.userData.questData.quest_complete.contains(BONFIRE_QUEST_ID)
                || loaded.userData.questData.quest_progress.get(BONFIRE_QUEST_ID) == 1);
    }

    @Test
    public void aBonfireBoughtIsSetUpAndMakesSoupFromTheWarehouse() throws Exception {
        final FarmScene farm = FarmJobsTest.farmAfterTutorial(game);
        final GameData gameData = game.rootStage().gameData;
        final TileData td = buyAndPlace(farm, ShopTabModel.TabType.manmade, BONFIRE_SHOP_ID);

        // Its xp brought level 3, whose story, the second tutorial, was played through its home half.
        assertEquals(100, gameData.userData.second_tutorial_progress);

        // The set-up costs repair_cost shells.
        final int shell = gameData.coreData.shell;
        tapWindowButton(farm, td, CommonSmallButton.class);
        assertEquals(shell - FunctionDecoHolder.INSTANCE.findById(BONFIRE_FUNCTION_ID).repair_cost, gameData.coreData.shell);
        game.await("the set-up started", 5, () -> td.item_id != 0);
        // A pause schedules the notification of the set-up's end.
        game.pause();
        shadowOf(Looper.getMainLooper()).idle();
        final String setUpEnd = LocalizeHolder.INSTANCE.getText("notification_2", ShopHolder.INSTANCE.findById(BONFIRE_SHOP_ID).getName(gameData.sessionData.lang));
        assertTrue(NotificationServiceManager.getNotificationData(RuntimeEnvironment.getApplication()).stream().anyMatch(data -> data.text.equals(setUpEnd)));
        game.controller.resume();
        // Once repair_sec has passed, a tap finishes it: level 1, and quest 5 counts it.
        td.set_time -= TimeUnit.SECONDS.toMillis(FunctionDecoHolder.INSTANCE.findById(BONFIRE_FUNCTION_ID).repair_sec);
        settle(farm);
        game.tapWhenReachable(td.deco);
        assertEquals(1, UserDataManager.getFunctionLevel(gameData, BONFIRE_FUNCTION_ID));
        assertEquals(Integer.valueOf(1), gameData.userData.questData.quest_progress.get(BONFIRE_QUEST_ID));

        // Bread (first in the row) lacks flour: the short-item dialog; back makes nothing.
        settle(farm);
        game.tapWhenReachable(itemButtons(farm, td).get(0));
        game.awaitTop(ShortItemDialog.class, 5);
        game.await("the dialog shown", 5, () -> !game.rootStage().blockLayer.isVisible());
        game.controller.get().onBackPressed();
        game.await("the farm again", 5, () -> game.top() == farm);
        assertEquals(0, td.item_id);
        // Carrot soup (second) takes its carrots from the warehouse.
        final int carrots = WarehouseManager.getWarehouse(gameData, CARROT_ITEM_ID);
        game.tapWhenReachable(itemButtons(farm, td).get(1));
        game.await("the soup on the fire", 5, () -> td.item_id == SOUP_ITEM_ID);
        assertEquals(carrots - 2, WarehouseManager.getWarehouse(gameData, CARROT_ITEM_ID));

        // Done after its required_sec: a tap takes it to the warehouse with its xp.
        td.set_time -= TimeUnit.SECONDS.toMillis(ItemHolder.INSTANCE.findById(SOUP_ITEM_ID).required_sec);
        settle(farm);
        final int lv = gameData.coreData.lv;
        final int xp = gameData.coreData.xp;
        game.tapWhenReachable(td.deco);
        assertEquals(0, td.item_id);
        assertEquals(1, WarehouseManager.getWarehouse(gameData, SOUP_ITEM_ID));
        assertTrue(gameData.coreData.lv > lv || gameData.coreData.xp > xp);
    }

    @Test
    public void theLandIsExpandedWithItemsBoughtForShellsAndSaved() throws Exception {
        final FarmScene farm = FarmJobsTest.farmAfterTutorial(game);
        final GameData gameData = game.rootStage().gameData;
        final Expansion expansion = ExpansionHolder.INSTANCE.findById(1);
        // The board's window sends to the item shop: the shovel (first) is bought with shells.
        buyExpansionItem(farm, expansion, 0);
        assertEquals(1, WarehouseManager.getWarehouse(gameData, expansion.required_item1_id));
        // The stake now costs more than the shells left: the short-shells dialog, and nothing bought.
        final SceneObject shop = openExpansionItemShop(farm, expansion);
        game.tapWhenReachable(GameHarness.<Array<Actor>>field(shop, "expansionItems").get(1));
        game.awaitTop(IconNumDialog.class, 5);
        assertEquals(0, WarehouseManager.getWarehouse(gameData, expansion.required_item2_id));
        FarmJobsTest.settle(game, farm);

        // Shells bought with rubies (the ruby shop's shell tab), then the stake.
        game.tapWhenReachable(GameHarness.field(farm.mainStatus, "purchaseButton"));
        final PurchaseScene purchase = game.awaitTop(PurchaseScene.class, 10);
        // The first-purchase campaign shows its dialog over it once a day; back closes it.
        final int[] quiet = {0};
        game.await("the ruby shop free", 10, () -> {
            final boolean settled = !game.rootStage().blockLayer.isVisible();
            if (settled && game.top() != purchase) {
                game.controller.get().onBackPressed();
            }
            quiet[0] = settled && game.top() == purchase ? quiet[0] + 1 : 0;
            return quiet[0] > 60;
        });
        game.tapWhenReachable(GameHarness.<Array<PurchaseTab>>field(purchase, "tabs").get(PurchaseTabModel.TabType.shell.index));
        final PurchaseItem shells = game.await("the shells offered", 5,
                () -> GameHarness.<Array<PurchaseItem>>field(GameHarness.<Array<PurchaseTab>>field(purchase, "tabs")
                        .get(PurchaseTabModel.TabType.shell.index), "items").first());
        final int shell = gameData.coreData.shell;
        game.tapWhenReachable(shells.button);
        game.tapWhenReachable(game.await("the ruby price", 5, () -> GameHarness.find(game.top(), CommonButton.class)));
        assertEquals(shell + shells.model.entity.getAmount(), gameData.coreData.shell);
        // The receipt opens over the price dialog; its close button is the one a finger reaches.
        game.tap(game.await("the receipt", 5, () -> reachableCloseButton(game.rootStage().popupLayer)));
        FarmJobsTest.settle(game, farm);
        buyExpansionItem(farm, expansion, 1);

        // With the items in the warehouse the window expands the land, which takes them.
        game.tapWhenReachable(GameHarness.find(openExpansionWindow(farm, expansion), CommonSmallButton.class));
        assertTrue(UserDataManager.isExtension(gameData, expansion.id));
        assertEquals(0, WarehouseManager.getWarehouse(gameData, expansion.required_item1_id));
        // The new land is open to decos and characters, and its board is gone.
        final int[] corner = expansion.start_xy_position;
        assertFalse(farm.farmLogic.isLockedArea(gameData, corner[0], corner[1]));
        assertNull(GameHarness.<IntMap<Actor>>field(farm.farmLayer.expansionLayer, "boards").get(expansion.id));
        game.pause();
        game.await("the save with the land", 10, () -> game.server.savedCoreData(gameData.localSaveData.code).expansion.contains(expansion.id));
    }

    /** The expansion item shop, from the board's window, with its first-commit flow of one purchase. */
    private void buyExpansionItem(FarmScene farm, Expansion expansion, int index) {
        final SceneObject shop = openExpansionItemShop(farm, expansion);
        game.tapWhenReachable(GameHarness.<Array<Actor>>field(shop, "expansionItems").get(index));
        game.tapWhenReachable(game.await("the price button", 5, () -> GameHarness.find(game.top(), CommonButton.class)));
        FarmJobsTest.settle(game, farm);
    }

    private SceneObject openExpansionItemShop(FarmScene farm, Expansion expansion) {
        game.tapWhenReachable(GameHarness.find(openExpansionWindow(farm, expansion), CommonSmallButton.class));
        final SceneObject shop = game.awaitTop(ExpansionItemShopScene.class, 5);
        game.await("the shop shown", 5, () -> !game.rootStage().blockLayer.isVisible());
        return shop;
    }

    private SceneObject openExpansionWindow(FarmScene farm, Expansion expansion) {
        farm.scrollToImmediate(expansion.board_position[0], expansion.board_position[1], 0);
        game.frame();
        game.tap(GameHarness.<IntMap<Actor>>field(farm.farmLayer.expansionLayer, "boards").get(expansion.id));
        final SceneObject window = FarmJobsTest.awaitTopNamed(game, "ExpansionWindow");
        game.await("the window shown", 5, () -> !game.rootStage().blockLayer.isVisible());
        return window;
    }

    /**
     * Closes what a gain of xp brings (level-up, quest clears) and plays a story it starts, as
     * the first tutorial is played, until the farm is free.
     */
    void settle(FarmScene farm) {
        final BooleanSupplier playing = () -> farm.storyManager.isActive() || game.top() instanceof LevelUpScene
                || farm.homeScene != null && farm.homeScene.storyManager.isActive();
        final int[] quiet = {0};
        game.await("the farm free", 120, () -> {
            final HomeScene home = farm.homeScene;
            if (home != null && home.homeMoveTool.isVisible()) {
                // The room's move tool, which the tutorial player does not know: OK places the deco.
                game.tapWhenReachable(GameHarness.field(home.homeMoveTool, "okButton"));
            } else if (playing.getAsBoolean()) {
                NewPlayerTest.playTutorial(game, () -> !playing.getAsBoolean()
                        || farm.homeScene != null && farm.homeScene.homeMoveTool.isVisible());
            }
            final boolean settled = !game.rootStage().fadeLayer.isVisible() && !game.rootStage().blockLayer.isVisible();
            if (settled && game.top() != farm && !playing.getAsBoolean()) {
                game.controller.get().onBackPressed();
            }
            quiet[0] = settled && game.top() == farm && game.rootStage().popupLayer.getQueueSize() == 0
                    && game.reachable(farm.iconLayer.farmIconLayer.shopButton) ? quiet[0] + 1 : 0;
            return quiet[0] > 90;
        });
    }

    /** Buys the deco in the shop's tab and places it where the move tool puts it. */
    TileData buyAndPlace(FarmScene farm, ShopTabModel.TabType tab, int shopId) {
        final GameData gameData = game.rootStage().gameData;
        game.tapWhenReachable(farm.iconLayer.farmIconLayer.shopButton);
        final ShopScene shop = game.awaitTop(ShopScene.class, 5);
        game.tapWhenReachable(GameHarness.<IntMap<ShopTab>>field(shop, "tabs").get(tab.index));
        final ShopItem item = game.await("deco " + shopId + " in the shop", 5, () -> {
            for (ShopItem i : GameHarness.<Array<ShopItem>>field(FarmJobsTest.currentTab(shop), "items")) {
                if (i.model.id == shopId) {
                    return i;
                }
            }
            return null;
        });
        // Further along the list, a finger drags it into reach.
        for (int i = 0; i < 10 && !game.reachable(item.touchArea); i++) {
            final float y = item.localToStageCoordinates(new Vector2(0, item.getHeight() / 2)).y;
            drag(900, y, 300, y);
            final ScrollPaneH list = (ScrollPaneH) item.getParent().getParent();
            game.await("the list still", 5, () -> !list.isFlinging() && list.getVisualScrollX() == list.getScrollX());
        }
        game.tapWhenReachable(item.touchArea);
        game.await("the move tool", 5, () -> farm.moveTool.isVisible());
        final TileData placed = farm.farmLayer.moveDecoLayer.currentTd;
        game.tapWhenReachable(farm.moveTool.getChildren().peek());
        game.await("the deco placed", 5, () -> gameData.tiles[placed.x][placed.y] == placed && !farm.moveTool.isVisible());
        settle(farm);
        return placed;
    }

    /** Taps the deco and, in its window, the first button of the type. */
    void tapWindowButton(FarmScene farm, TileData td, Class<? extends Actor> type) {
        game.tapWhenReachable(GameHarness.find(openWindow(farm, td), type));
    }

    /** The item buttons of the deco's window, in their order. */
    Array<AbstractButton> itemButtons(FarmScene farm, TileData td) {
        final SceneObject window = openWindow(farm, td);
        final Array<AbstractButton> buttons = new Array<>();
        for (Actor actor : GameHarness.find(window, ScrollPaneH.class).getChildren()) {
            collect(actor, buttons);
        }
        return buttons;
    }

    /** A finger down at one point of the stage, moved in ten steps to another, and up. */
    void drag(float fromX, float fromY, float toX, float toY) {
        final View view = GdxDriver.graphics().getView();
        final Vector2 from = game.rootStage().stageToScreenCoordinates(new Vector2(fromX, fromY));
        final Vector2 to = game.rootStage().stageToScreenCoordinates(new Vector2(toX, toY));
        final long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        game.frame();
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    from.x + (to.x - from.x) * i / 10, from.y + (to.y - from.y) * i / 10, 0));
            game.frame();
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to.x, to.y, 0));
        game.frame();
    }

    private void pressKey(int keyCode) {
        final View view = GdxDriver.graphics().getView();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        game.frame();
    }

    private CloseButton reachableCloseButton(Actor actor) {
        if (actor instanceof CloseButton && game.reachable(actor)) {
            return (CloseButton) actor;
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                final CloseButton found = reachableCloseButton(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(Actor actor, Array<AbstractButton> buttons) {
        if (actor instanceof AbstractButton) {
            buttons.add((AbstractButton) actor);
        } else if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                collect(child, buttons);
            }
        }
    }

    private SceneObject openWindow(FarmScene farm, TileData td) {
        farm.scrollToImmediate(td.x, td.y, 0);
        game.tapWhenReachable(td.deco);
        final SceneObject window = FarmJobsTest.awaitTopNamed(game, "FunctionWindow");
        game.await("the window shown", 5, () -> !game.rootStage().blockLayer.isVisible());
        return window;
    }

    static boolean blinking(BlinkButton button) {
        final Actor white = GameHarness.field(button, "white");
        return white != null && white.isVisible();
    }
}
