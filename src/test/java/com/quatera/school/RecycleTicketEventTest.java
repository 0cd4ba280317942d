/*
 * Two Robolectric tests drive the game through a GameHarness by tapping as a player would, and
 * each waits on the harness for the next scene or dialog to reach the top. The first test draws
 * the deco gacha twice and recycles the repeated decos into roulette tickets. It then trades
 * tickets for a line-up deco and renews the line-up, once with rubies and once by pushing its
 * update time back a day. The second sets the server's event type before the game starts and
 * checks what the event scene shows. The helpers wait for an open dialog, find a line-up item by
 * product id, recycle the first decos of the list, and count stored repeats.
 */
package com.quatera.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.quatera.school.FarmJobsTest.settle;

import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.dialog.BonusDialog;
import com.quatera.school.component.dialog.CommonMessageDialog;
import com.quatera.school.component.dialog.MessageDialog;
import com.quatera.school.entity.staticdata.SettingHolder;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.TicketTradeManager;
import com.quatera.school.scene.recycleshop.tab.TradeShopTabContent;
import com.quatera.school.scene.recycleshop.ticket.trade.component.TicketTradeItem;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.entity.GameData;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.event.EventScene;
import com.quatera.school.scene.event.layout.CharaComponent;
import com.quatera.school.scene.event.layout.EventMeter;
import com.quatera.school.scene.event.model.EventModel;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.gacha.GachaDetailDialog;
import com.quatera.school.scene.gacha.GachaScene;
import com.quatera.school.scene.gacha.model.GachaType;
import com.quatera.school.scene.recycleshop.RecycleShopScene;
import com.quatera.school.scene.recycleshop.recycle.component.RecyclableDecoComponent;
import com.quatera.school.scene.recycleshop.recycle.component.RecycleCompleteDialog;
import com.quatera.school.scene.recycleshop.recycle.component.RecycleConfirmationDialog;
import com.quatera.school.scene.recycleshop.recycle.component.RecyclableDecoList;
import com.quatera.school.scene.recycleshop.recycle.model.RecycleTabModel;
import com.quatera.school.scene.recycleshop.tab.RecycleShopTabButton;
import com.quatera.school.scene.recycleshop.tab.RecycleTabContent;
import com.quatera.school.scene.shop.ShopScene;
import com.quatera.school.scene.shop.ShopTab;
import com.quatera.school.scene.shop.model.ShopTabModel.TabType;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The recycle shop, the ticket trade and the event, used as a player uses them once the first
 * tutorial is done.
 */
@RunWith(RobolectricTestRunner.class)
public class RecycleTicketEventTest {
    /**
     * JUnit 4 makes a new test-class instance for each test method, so every test drives a fresh
     * harness.
     */
    private final GameHarness game = new GameHarness();

    /**
     * JUnit runs this after a failing test as well, so whatever the harness started is stopped
     * before the next test launches.
     */
    @After
    public void stop() throws Exception {
        game.stopAll();
    }

    @Test
    public void decosFromTheGachaAreRecycledIntoTicketsThenTradedForADecoAndTheLineUpRenewed() throws Exception {
        final FarmScene farm = GachaAndCharacterHouseTest.farmAfterGachaTutorial(game, 600);
        final GameData gameData = game.rootStage().gameData;
        settle(game, farm);

        // Twice ten draws of the deco roulette repeat decos, which the recycle shop takes.
        game.tapWhenReachable(farm.iconLayer.farmIconLayer.gachaButton);
        final GachaScene gacha = game.awaitTop(GachaScene.class, 10);
        game.tapWhenReachable(GachaAndCharacterHouseTest.card(gacha, GachaType.FARM_DECO).getGachaImage());
        final GachaDetailDialog detail = game.awaitTop(GachaDetailDialog.class, 5);
        // Two multiple draws with an empty callback; the recycling below relies on them leaving at
        // least ten repeated decos, since recycleChosen reads the first ten list entries.
        GachaAndCharacterHouseTest.draw(game, detail, "runMultipleButton", () -> { });
        GachaAndCharacterHouseTest.draw(game, detail, "runMultipleButton", () -> { });
        // Back closes the detail dialog; the block layer must be hidden again before the recycle
        // button will take a tap.
        game.controller.get().onBackPressed();
        game.await("the gacha again", 5, () -> game.top() == gacha && !game.rootStage().blockLayer.isVisible());

        // The gacha's recycle button opens the recycle tab, whose first visit tells story 21.
        game.tapWhenReachable(GameHarness.find(gacha, RecycleShopTabButton.class));
        final RecycleShopScene shop = game.awaitTop(RecycleShopScene.class, 10);
        game.await("the recycle story", 10, () -> farm.storyManager.isActive());
        FarmJobsTest.readHelp(game, farm);
        assertEquals(100, UserDataManager.getStoryProgress(gameData, 21));

        // The repeated decos (one of each is kept) are chosen, ten at most, and confirmed: the
        // gauge fills, its whole hundreds are tickets, the rest stays; the first ticket tells
        // the ticket story (23). The rest of the decos go the same way onto what stayed.
        final RecycleTabContent recycle = GameHarness.find(shop, RecycleTabContent.class);
        // Counted before any recycling, so each later check can subtract exactly what was chosen.
        final int repeats = storedRepeats(gameData);
        final int percentage = recycleChosen(recycle, 10);
        assertEquals(repeats - 10, storedRepeats(gameData));
        game.await("the ticket story", 10, () -> farm.storyManager.isActive());
        FarmJobsTest.readHelp(game, farm);
        assertEquals(100, UserDataManager.getStoryProgress(gameData, 23));
        // Whole hundreds of the gauge become tickets: a gauge of 250 gives 2 tickets and leaves
        // 50.
        assertEquals(percentage / 100, gameData.coreData.roulette_ticket);
        // The second choice adds onto the rest left by the first. With 50 left, a gauge of 180
        // gives 1 more ticket, 3 in all, and leaves 80 in recycle_percentage.
        final int total = recycleChosen(recycle, repeats - 10);
        assertEquals(0, storedRepeats(gameData));
        assertEquals(percentage / 100 + total / 100, gameData.coreData.roulette_ticket);
        assertEquals(total % 100, gameData.userData.recycle_data.recycle_percentage);

        // The trade tab tells its story (22), then shows the decos of the day and the items.
        game.tapWhenReachable(GameHarness.<ObjectMap<RecycleShopScene.RecycleShopTab, RecycleShopTabButton>>field(shop, "tabButtons").get(RecycleShopScene.RecycleShopTab.TRADE_SHOP));
        game.await("the trade story", 10, () -> farm.storyManager.isActive());
        FarmJobsTest.readHelp(game, farm);
        assertEquals(100, UserDataManager.getStoryProgress(gameData, 22));
        final TradeShopTabContent trade = GameHarness.find(shop, TradeShopTabContent.class);
        // The trade tab's line-up holds exactly three random decos once the story has been read.
        assertEquals(3, gameData.userData.ticket_trade_data.random_decos.size());

        // The statue takes three tickets; the room deco's three are more than are left.
        final int tickets = gameData.coreData.roulette_ticket;
        // The confirmation's CommonButton completes the trade, and a BonusDialog shows it. Three
        // tickets are taken and id 9001 is then marked as traded.
        game.tapWhenReachable(lineUpItem(trade, "9001").button);
        game.tapWhenReachable(GameHarness.find(shown(CommonMessageDialog.class), CommonButton.class));
        shown(BonusDialog.class);
        assertEquals(tickets - 3, gameData.coreData.roulette_ticket);
        assertTrue(TicketTradeManager.isAlreadyTraded(9001, gameData));
        game.controller.get().onBackPressed();
        game.await("the trade tab again", 5, () -> game.top() == shop);
        // This item's price is above the tickets left, so only a message dialog shows, and after
        // its OK the ticket count is unchanged.
        game.tapWhenReachable(lineUpItem(trade, "6").button);
        game.tapWhenReachable(shown(MessageDialog.class).okButton);
        assertEquals(tickets - 3, gameData.coreData.roulette_ticket);

        // Rubies renew the line-up at once; a day later it renews by itself.
        final int ruby = gameData.coreData.ruby;
        game.await("the trade tab again", 5, () -> game.top() == shop);
        // Two message dialogs follow: the first confirms the renewal, and the second, awaited once
        // the first leaves the top, reports it. Rubies drop by change_trade_ruby from the
        // settings, the trade mark on 9001 is cleared, and new_lineup is set.
        game.tapWhenReachable(trade.lineupButton);
        final MessageDialog confirm = shown(MessageDialog.class);
        game.tapWhenReachable(confirm.okButton);
        game.await("the renewal told", 5, () -> game.top() != confirm);
        game.tapWhenReachable(shown(MessageDialog.class).okButton);
        assertEquals(ruby - SettingHolder.INSTANCE.getSetting().change_trade_ruby, gameData.coreData.ruby);
        assertFalse(TicketTradeManager.isAlreadyTraded(9001, gameData));
        assertTrue(gameData.userData.ticket_trade_data.new_lineup);
        game.await("the trade tab again", 5, () -> game.top() == shop && !game.rootStage().blockLayer.isVisible());
        game.controller.get().onBackPressed();
        game.await("the gacha again", 5, () -> game.top() == gacha);
        // Leaving the recycle shop clears new_lineup, so the renewal by elapsed time below can be
        // told apart from the paid one.
        assertFalse(gameData.userData.ticket_trade_data.new_lineup);
        // Moving the last update a day back makes the next opening of the trade tab renew by
        // itself. The check after it asserts the time was reset to within a minute of now.
        gameData.userData.ticket_trade_data.deco_update_at -= TimeUnit.DAYS.toMillis(1);
        game.tapWhenReachable(GameHarness.find(gacha, RecycleShopTabButton.class));
        game.tapWhenReachable(GameHarness.<ObjectMap<RecycleShopScene.RecycleShopTab, RecycleShopTabButton>>field(game.awaitTop(RecycleShopScene.class, 10), "tabButtons").get(RecycleShopScene.RecycleShopTab.TRADE_SHOP));
        assertTrue(gameData.userData.ticket_trade_data.new_lineup);
        assertTrue(System.currentTimeMillis() - gameData.userData.ticket_trade_data.deco_update_at < TimeUnit.MINUTES.toMillis(1));

        // Once story 21 is told, the farm shop's storage tab has the recycle button, which opens the recycle shop.
        game.controller.get().onBackPressed();
        game.await("the gacha again", 5, () -> game.top() == gacha);
        game.controller.get().onBackPressed();
        settle(game, farm);
        game.tapWhenReachable(farm.iconLayer.farmIconLayer.shopButton);
        final ShopScene farmShop = game.awaitTop(ShopScene.class, 5);
        // The farm shop's tabs are keyed by each tab type's index, and the recycle button is
        // looked for once the storage tab is tapped.
        game.tapWhenReachable(GameHarness.<IntMap<ShopTab>>field(farmShop, "tabs").get(TabType.storage.index));
        game.tapWhenReachable(GameHarness.field(farmShop, "recycleButton"));
        game.awaitTop(RecycleShopScene.class, 10);
    }

    @Test
    public void aHeartEventShowsItsCharactersWithoutPointsOrGoals() throws Exception {
        // The event type is set on the server before farmAtEventLevel starts the game, so the
        // event scene opened below shows it as a heart event.
        game.server.setEventType(3);
        final FarmScene farm = RankingEventAndWarehouseTest.farmAtEventLevel(game);
        settle(game, farm);
        game.tapWhenReachable(farm.iconLayer.farmIconLayer.eventButton);
        final EventScene scene = game.awaitTop(EventScene.class, 10);
        assertTrue(scene.model.isHeartEvent());
        assertEquals(EventModel.Status.NONE, scene.model.status);
        // The characters the event names, each in its cell; no meter of points.
        final CharaComponent characters = game.await("the characters", 10, () -> GameHarness.find(scene, CharaComponent.class));
        // Exactly two character cells are expected, and no EventMeter is added to the scene.
        assertEquals(2, GameHarness.find(characters, HorizontalGroup.class).getChildren().size);
        assertNull(GameHarness.find(scene, EventMeter.class));
    }

    /** The dialog of the type once it stands open. */
    private <T extends SceneObject> T shown(Class<T> type) {
        // The dialog must be on top, and the block layer hidden, before taps reach it; each wait
        // gives up after five seconds.
        final T dialog = game.awaitTop(type, 5);
        game.await(type.getSimpleName() + " open", 5, () -> !game.rootStage().blockLayer.isVisible());
        return dialog;
    }

    /** The line-up's item of the product. */
    private static TicketTradeItem lineUpItem(TradeShopTabContent trade, String productId) {
        // A linear scan comparing product id strings; an id absent from the line-up gives null,
        // and the caller's tap on its button would then throw.
        for (TicketTradeItem item : GameHarness.<Array<TicketTradeItem>>field(trade, "items")) {
            if (item.model.entity.getProductId().equals(productId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Chooses the first decos of the list, confirms, and closes the tickets' notice; returns the
     * gauge the choice made.
     */
    private int recycleChosen(RecycleTabContent recycle, int count) {
        // Taps the first count components in list order, one tap choosing one deco.
        final Array<RecyclableDecoComponent> decos = GameHarness.find(recycle, RecyclableDecoList.class).getRecyclableDecoComponents();
        for (int i = 0; i < count; i++) {
            game.tapWhenReachable(decos.get(i));
        }
        // Read after choosing and before confirming, so it is the gauge this choice made rather
        // than what remains once tickets are taken.
        final int percentage = GameHarness.<RecycleTabModel>field(recycle, "model").getRecycleBarPercentage();
        game.tapWhenReachable(GameHarness.field(recycle, "okButton"));
        game.tapWhenReachable(GameHarness.field(game.awaitTop(RecycleConfirmationDialog.class, 5), "okButton"));
        // The completion dialog is given up to twenty seconds to open, and its button also closes
        // the tickets' notice.
        game.tapWhenReachable(GameHarness.find(game.awaitTop(RecycleCompleteDialog.class, 20), CommonSmallButton.class));
        return percentage;
    }

    /** The decos stored beyond one of each. */
    private static int storedRepeats(GameData gameData) {
        int repeats = 0;
        // For ids 9001 and 9002, the stored count minus the one kept: 4 stored gives 3 repeats,
        // while 0 stored gives 0, because max stops the count at zero.
        for (int id : new int[]{9001, 9002}) {
            repeats += Math.max(0, gameData.userData.storage.getOrDefault(id, 0) - 1);
        }
        return repeats;
    }
}
