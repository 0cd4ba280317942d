/*
 * Drives a new player's farm with taps and the back key under Robolectric, then checks game data
 * and the local server's saved tiles. Each test first calls farmAfterTutorial, which starts the
 * game, plays the first tutorial and then settles, so every scenario begins on a farm with no
 * pop-up over it. The static helpers are shared with other test classes: settle is imported
 * statically elsewhere, and farmAfterTutorial, awaitTopNamed and currentTab are called from
 * outside. Before a tap or a back press, each step waits for the expected top scene and for the
 * block layer to hide.
 */
package com.quatera.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.school.api.ApiConstants;
import com.quatera.school.component.AbstractButton;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.ScrollPaneH;
import com.quatera.school.component.TutorialMessageWindow;
import com.quatera.school.component.dialog.ShortItemDialog;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.staticdata.Expansion;
import com.quatera.school.entity.staticdata.ExpansionHolder;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.logic.WarehouseManager;
import com.quatera.school.logic.ZlibUtils;
import com.quatera.school.scene.expansionshop.ExpansionItemShopScene;
import com.quatera.school.scene.farm.FarmIconLayer;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.farmlayer.deco.Func1Object;
import com.quatera.school.scene.farm.home.HomeScene;
import com.quatera.school.scene.gacha.GachaScene;
import com.quatera.school.scene.levelup.LevelUpScene;
import com.quatera.school.scene.levelup.layout.ReceiveButton;
import com.quatera.school.scene.menu.MenuScene;
import com.quatera.school.scene.quest.QuestScene;
import com.quatera.school.scene.shop.ShopItem;
import com.quatera.school.scene.shop.ShopScene;
import com.quatera.school.scene.shop.ShopTab;
import com.quatera.school.scene.shop.model.ShopItemModel;
import com.quatera.school.scene.shop.model.ShopTabModel;
import com.quatera.school.scene.social.SocialScene;
import com.quatera.school.scene.travel.TravelScene;
import com.quatera.school.scene.warehouse.WarehouseScene;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The farm's own jobs, used as a player uses them once the first tutorial is done.
 */
@RunWith(RobolectricTestRunner.class)
public class FarmJobsTest {
    /**
     * JUnit 4 builds a new instance for each test method, so each test drives its own harness.
     */
    private final GameHarness game = new GameHarness();

    /**
     * Runs after every test, whether it passed or failed, so games started by the harness are
     * stopped.
     */
    @After
    public void stop() throws Exception {
        game.stopAll();
    }

    @Test
    public void aDecoBoughtInTheShopIsPlacedOnTheFarmAndSaved() throws Exception {
        final FarmScene farm = farmAfterTutorial();
        final GameData gameData = game.rootStage().gameData;
        game.tapWhenReachable(farm.iconLayer.farmIconLayer.shopButton);
        final ShopScene shop = game.awaitTop(ShopScene.class, 5);
        // The shop opens on the tab last shown (the storage of the tutorial); the player picks the decos.
        game.tapWhenReachable(GameHarness.<IntMap<ShopTab>>field(shop, "tabs").get(ShopTabModel.TabType.manmade.index));
        // Scans the current tab's items for one that is priced in shells, is affordable with the
        // shells held, and is neither a limited deco nor on sale. Returning null counts as not
        // found yet, so await keeps polling.
        final ShopItem item = game.await("a deco sold for shells", 5, () -> {
            for (ShopItem i : GameHarness.<Array<ShopItem>>field(currentTab(shop), "items")) {
                if (i.model.status == ShopItemModel.Status.shell && i.model.price <= gameData.coreData.shell
                        && !i.model.isLimitedDeco() && !i.model.isSale()) {
                    return i;
                }
            }
            return null;
        });
        // The shell count is read just before the buying tap, so the later assertion checks that
        // exactly item.model.price was taken.
        final int shell = gameData.coreData.shell;
        game.tapWhenReachable(item.touchArea);
        game.await("the move tool", 5, () -> farm.moveTool.isVisible());
        // The deco being moved is read while the move tool is up; its x and y are the cell checked
        // once the placement is confirmed.
        final TileData placed = farm.farmLayer.moveDecoLayer.currentTd;
        // peek returns the move tool's last child, which is tapped as the confirm button.
        game.tapWhenReachable(farm.moveTool.getChildren().peek());

        assertFalse(farm.moveTool.isVisible());
        assertEquals(item.model.id, gameData.tiles[placed.x][placed.y].id);
        // Besides the tile id, the deco's actor must hang in the farm's deco layer, not in the
        // move layer.
        assertEquals(farm.farmLayer.decoLayer, gameData.tiles[placed.x][placed.y].deco.getParent());
        assertEquals(shell - item.model.price, gameData.coreData.shell);
        game.pause();
        // After the pause, polls the tiles the server holds until the same cell carries the item
        // id; a null cell counts as not saved yet.
        game.await("the save with the deco", 10, () -> {
            final TileData saved = savedTiles(game, gameData)[placed.x][placed.y];
            return saved != null && saved.id == item.model.id;
        });
    }

    @Test
    public void aCropFieldIsHarvestedAndAnExpansionBoardOffersTheItemsTheLandNeeds() throws Exception {
        final FarmScene farm = farmAfterTutorial();
        plantAndHarvestACropField(farm);
        tapAnExpansionBoard(farm);
    }

    @Test
    public void aRoomAndTheHudScenesOpenFromTheFarmAndBackCloses() throws Exception {
        final FarmScene farm = farmAfterTutorial();
        openARoomAndReturn(farm);
        openAndCloseTheHudScenes(farm);
    }

    /** Crop field: the crop list, seeds bought with rubies, and a day later the harvest to the silo. */
    private void plantAndHarvestACropField(FarmScene farm) {
        final GameData gameData = game.rootStage().gameData;
        Func1Object field = null;
        // There is no break, so if several crop fields are empty, the last one in child order is
        // chosen.
        for (Actor actor : farm.farmLayer.decoLayer.getChildren()) {
            if (actor instanceof Func1Object && GameHarness.<TileData>field(actor, "td").item_id == 0) {
                field = (Func1Object) actor;
            }
        }
        assertNotNull("an empty crop field", field);
        final TileData td = GameHarness.field(field, "td");
        // The view is scrolled to the field first, so the tap can reach it.
        farm.scrollToImmediate(td.x, td.y, 0);
        game.tapWhenReachable(field);
        final SceneObject window = awaitTopNamed("FunctionWindow");
        final ScrollPaneH crops = game.await("the crops", 5, () -> GameHarness.find(window, ScrollPaneH.class));
        // The first AbstractButton inside the crop list is the crop that gets planted.
        game.tapWhenReachable(GameHarness.find(crops, AbstractButton.class));
        // The seeds the warehouse lacks are bought with rubies.
        final ShortItemDialog shortItems = game.awaitTop(ShortItemDialog.class, 5);
        // Only a drop in rubies is asserted, not a set amount.
        final int ruby = gameData.coreData.ruby;
        game.tapWhenReachable(shortItems.button);
        assertTrue(gameData.coreData.ruby < ruby);
        game.await("the field planted", 5, () -> td.item_id != 0);

        // A day later the crop is ripe; a tap puts it in the silo.
        td.set_time -= TimeUnit.DAYS.toMillis(1);
        // The silo count is taken before the harvest tap; the assertion needs it to grow, whatever
        // the crop's yield.
        final int silo = WarehouseManager.currentItemCount(gameData, WarehouseManager.WarehouseType.CROP);
        // Clears pop-ups that may follow the purchase, so the tap reaches the field.
        settle(farm);
        game.tapWhenReachable(field);
        // An item_id of 0 marks the field as empty again after the harvest.
        assertEquals(0, td.item_id);
        assertTrue(WarehouseManager.currentItemCount(gameData, WarehouseManager.WarehouseType.CROP) > silo);
    }

    private void openAndCloseTheHudScenes(FarmScene farm) {
        final FarmIconLayer icons = farm.iconLayer.farmIconLayer;
        // Each row pairs a HUD button with the scene class it opens; Object[] holds both, so the
        // loop casts them back.
        final Object[][] buttons = {
                {icons.questButton, QuestScene.class}, {icons.travelButton, TravelScene.class},
                {icons.menuButton, MenuScene.class}, {icons.socialButton, SocialScene.class},
                {icons.warehouseButton, WarehouseScene.class}};
        for (Object[] b : buttons) {
            game.await(b[1] + " button reachable", 10, () -> reachable((Actor) b[0]));
            game.tap((Actor) b[0]);
            // asSubclass throws ClassCastException if a listed class is not a SceneObject.
            game.awaitTop(((Class<?>) b[1]).asSubclass(SceneObject.class), 10);
            game.await("the scene shown", 5, () -> !game.rootStage().blockLayer.isVisible());
            readHelp(game, farm);
            // The loop waits until the farm is on top again before it tries the next button.
            game.controller.get().onBackPressed();
            game.await(b[1] + " closed", 5, () -> game.top() == farm);
        }
        // The first gacha visit starts its own tutorial (story 19), which keeps the scene open.
        game.await("the gacha button reachable", 10, () -> reachable(icons.gachaButton));
        game.tap(icons.gachaButton);
        game.awaitTop(GachaScene.class, 10);
        game.await("the gacha tutorial", 5, () -> farm.storyManager.isActive() && farm.storyManager.story_id == 19);
    }

    private void openARoomAndReturn(FarmScene farm) {
        // tiles is indexed [x][y], so tile[0] and tile[1] are the building's x and y.
        final int[] tile = farm.getSubmapTilePosition(1);
        final TileData building = game.rootStage().gameData.tiles[tile[0]][tile[1]];
        farm.scrollToImmediate(tile[0], tile[1], 0);
        game.tapWhenReachable(building.deco);
        final HomeScene home = game.awaitTop(HomeScene.class, 10);
        // The farm keeps the open room in homeScene and clears it after back, which the wait below
        // checks.
        assertEquals(home, farm.homeScene);
        game.await("the room shown", 5, () -> !game.rootStage().blockLayer.isVisible());
        game.controller.get().onBackPressed();
        game.await("the farm again", 10, () -> game.top() == farm && farm.homeScene == null);
    }

    private void tapAnExpansionBoard(FarmScene farm) {
        settle(farm);
        final GameData gameData = game.rootStage().gameData;
        Expansion expansion = null;
        for (Expansion e : ExpansionHolder.INSTANCE.findAll()) {
            // The expansion == null check keeps the first match in findAll order: land not yet
            // owned for which isExpansionEnabled returns 0.
            if (expansion == null && !UserDataManager.isExtension(gameData, e.id) && UserDataManager.isExpansionEnabled(gameData, e.id) == 0) {
                expansion = e;
            }
        }
        assertNotNull("an expansion open to the player", expansion);
        final Actor board = GameHarness.<IntMap<Actor>>field(farm.farmLayer.expansionLayer, "boards").get(expansion.id);
        farm.scrollToImmediate(expansion.board_position[0], expansion.board_position[1], 0);
        // One frame lets the scroll take effect, because a plain tap, unlike tapWhenReachable,
        // does not wait for the board to come into reach.
        game.frame();
        game.tap(board);
        final SceneObject window = awaitTopNamed("ExpansionWindow");
        game.await("the window shown", 5, () -> !game.rootStage().blockLayer.isVisible());
        // The window's first CommonSmallButton leads to the expansion item shop.
        game.tapWhenReachable(GameHarness.find(window, CommonSmallButton.class));
        game.awaitTop(ExpansionItemShopScene.class, 5);
        game.await("the shop shown", 5, () -> !game.rootStage().blockLayer.isVisible());
        game.controller.get().onBackPressed();
        game.await("the farm again", 5, () -> game.top() == farm);
    }

    /** A first visit may show a help story (the warehouse does); the player taps its windows away. */
    static void readHelp(GameHarness game, FarmScene farm) {
        // A one-element array, because a lambda cannot assign to a captured local.
        final int[] frames = {0};
        game.await("the help read", 30, () -> {
            // The first 60 polls return false, which gives a help story time to start before
            // isActive is trusted.
            if (frames[0]++ < 60) {
                return false;
            }
            final TutorialMessageWindow help = GameHarness.find(game.rootStage().helpLayer, TutorialMessageWindow.class);
            // The counter is checked after its increment, so taps fall at counts 90, 120 and so
            // on. Spacing them out leaves frames for the window to react between taps.
            if (help != null && frames[0] % 30 == 0) {
                game.tap(help);
            }
            // With no help story at all, this returns true on the first poll after the warm-up.
            return !farm.storyManager.isActive();
        });
    }

    private SceneObject awaitTopNamed(String simpleName) {
        return awaitTopNamed(game, simpleName);
    }

    static SceneObject awaitTopNamed(GameHarness game, String simpleName) {
        // Matches the top scene by its simple name, and returns it or null so that await keeps
        // polling.
        return game.await(simpleName, 5, () -> game.top() != null && game.top().getClass().getSimpleName().equals(simpleName) ? game.top() : null);
    }

    static Object currentTab(ShopScene shop) {
        // Returns the tab actor for the model's current tab type. It is typed as Object because
        // callers read its items field by reflection.
        return GameHarness.<IntMap<?>>field(shop, "tabs").get(shop.model.getCurrentTab().type.index);
    }

    static TileData[][] savedTiles(GameHarness game, GameData gameData) {
        try {
            // The server keeps the tiles under the save code as zlib-compressed JSON of a
            // TileData[][]. They are inflated, decoded as UTF-8 and parsed with Jackson.
            return new ObjectMapper().readValue(new String(ZlibUtils.inflate(
                    game.server.savedTiles(gameData.localSaveData.code)), ApiConstants.UTF8), new TypeReference<TileData[][]>() {
            });
        } catch (Exception e) {
            // Any failure becomes unchecked, so callers, including the await lambda, need no
            // throws clause.
            throw new IllegalStateException(e);
        }
    }

    private FarmScene farmAfterTutorial() throws Exception {
        return farmAfterTutorial(game);
    }

    /** A new player's farm once the first tutorial is played through, with nothing over it. */
    static FarmScene farmAfterTutorial(GameHarness game) throws Exception {
        game.start();
        final FarmScene farm = NewPlayerTest.startNewGame(game);
        // The tutorial is played until progress reaches 100, no story is active and the farm is on
        // top.
        NewPlayerTest.playTutorial(game, () -> game.rootStage().gameData.coreData.tutorial_progress >= 100
                && !farm.storyManager.isActive() && game.top() == farm);
        // The automatic pop-ups of a plain start follow the tutorial.
        settle(game, farm);
        return farm;
    }

    private void settle(FarmScene farm) {
        settle(game, farm);
    }

    /** Pop-ups over the farm (automatic ones, quest clears) are closed with back until the farm stays free. */
    static void settle(GameHarness game, FarmScene farm) {
        // Counts consecutive quiet polls; it is an array so the lambda can update it.
        final int[] quiet = {0};
        game.await("the farm free", 60, () -> {
            final boolean settled = !game.rootStage().fadeLayer.isVisible() && !game.rootStage().blockLayer.isVisible();
            // A level up is handled by tapping its receive button; back is pressed only when no
            // fade or block layer is visible and another scene is on top.
            if (!receiveLevelUp(game) && settled && game.top() != farm) {
                game.controller.get().onBackPressed();
            }
            // Any poll that is not quiet resets the count. For example, a queued pop-up appearing
            // at poll 50 starts the count over, so 91 quiet polls in a row are needed.
            quiet[0] = settled && game.top() == farm && game.rootStage().popupLayer.getQueueSize() == 0
                    && game.reachable(farm.iconLayer.farmIconLayer.shopButton) ? quiet[0] + 1 : 0;
            return quiet[0] > 90;
        });
    }

    /** A level up reached on the way ignores back: it is received as a player does. True while one is on top. */
    static boolean receiveLevelUp(GameHarness game) {
        // Returns true even when the receive button is out of reach, so settle sends no back over
        // a level up and simply polls again.
        if (!(game.top() instanceof LevelUpScene)) {
            return false;
        }
        final ReceiveButton receive = GameHarness.find(game.top(), ReceiveButton.class);
        if (receive != null && game.reachable(receive)) {
            game.tap(receive);
        }
        return true;
    }

    private boolean reachable(Actor actor) {
        return game.reachable(actor);
    }
}
