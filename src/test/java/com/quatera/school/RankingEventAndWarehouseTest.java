package com.quatera.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.quatera.school.FarmJobsTest.settle;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.dialog.CommonMessageDialog;
import com.quatera.school.component.dialog.MessageDialog;
import com.quatera.school.component.dialog.ShortRubyDialog;
import com.quatera.school.entity.CoreData;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.staticdata.ItemLimit;
import com.quatera.school.entity.staticdata.ItemLimitHolder;
import com.quatera.school.entity.staticdata.LevelHolder;
import com.quatera.school.entity.staticdata.SettingHolder;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.framework.TileUtil;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.logic.WarehouseManager;
import com.quatera.school.scene.event.EventScene;
import com.quatera.school.scene.farm.FarmIconLayer;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.ranking.MilestoneRewardDialog;
import com.quatera.school.scene.ranking.RankingEventScene;
import com.quatera.school.scene.ranking.RankingRewardDialog;
import com.quatera.school.scene.ranking.TabButton;
import com.quatera.school.scene.ranking.tab.MainTabObject;
import com.quatera.school.scene.ranking.tab.RankingListTabObject;
import com.quatera.school.scene.title.TitleScene;
import com.quatera.school.scene.warehouse.ItemLayer;
import com.quatera.school.scene.warehouse.WarehouseScene;
import com.quatera.school.scene.warehouse.layout.ItemSellDialog;
import com.quatera.school.scene.warehouse.layout.WareHouseItem;
import com.quatera.school.scene.warehouse.layout.WarehouseExpansionDialog;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ranking event, the event, the warehouse, the recycle shop and the ticket trade, used as a
 * player uses them once the first tutorial is done.
 */
@RunWith(RobolectricTestRunner.class)
public class RankingEventAndWarehouseTest {
    private final GameHarness game = new GameHarness();

    @After
    public void stop() throws Exception {
        game.stopAll();
    }

    /**
     * The farm of a player who played the tutorial and, by the next start, reached the level at
     * which events open (the server's copy is moved up: the XP takes days of play).
     */
    static FarmScene farmAtEventLevel(GameHarness game) throws Exception {
        game.start();
        final FarmScene firstFarm = NewPlayerTest.startNewGame(game);
        NewPlayerTest.playTutorial(game, () -> game.rootStage().gameData.coreData.tutorial_progress >= 100 && !firstFarm.storyManager.isActive());
        final String code = game.rootStage().gameData.localSaveData.code;
        game.pause();
        final CoreData saved = game.await("the save on pause", 10, () -> game.server.savedCoreData(code).tutorial_progress == 100 ? game.server.savedCoreData(code) : null);
        saved.lv = SettingHolder.INSTANCE.getSetting().event_unlock_lv;
        saved.xp = LevelHolder.INSTANCE.findById(saved.lv).required_xp;
        return restart(game);
    }

    /** The automatic pop-ups of a start are closed with back until one of the type shows. */
    static <T extends SceneObject> T popUp(GameHarness game, Class<T> type) {
        return game.await(type.getSimpleName() + " popped up", 60, () -> {
            if (type.isInstance(game.top()) && !game.rootStage().blockLayer.isVisible()) {
                return type.cast(game.top());
            }
            if (!game.rootStage().fadeLayer.isVisible() && !game.rootStage().blockLayer.isVisible() && game.top() != null
                    && !(game.top() instanceof FarmScene) && !(game.top() instanceof TitleScene) && !type.isInstance(game.top())) {
                game.controller.get().onBackPressed();
            }
            return null;
        });
    }

    @Test
    public void theRankingEventPopsUpWithTheRankersAMilestoneIsReceivedAndTheFarmButtonsOpenItAndTheEvent() throws Exception {
        final FarmScene farm = farmAtEventLevel(game);
        final GameData gameData = game.rootStage().gameData;
        final String code = gameData.localSaveData.code;
        // The event's farm deco, won before, stands on the farm: the first milestone's bonus.
        final TileData bonusDeco = new TileData();
        bonusDeco.id = 9001;
        farm.farmLayer.moveDecoLayer.setDecoNearCenter(bonusDeco);
        farm.farmLayer.moveDecoLayer.clearDeco();
        TileUtil.putTile(game.rootStage(), gameData.tiles, farm.farmLayer, bonusDeco);
        // The pop-up comes with the rank and the rankers the server counts from the saves.
        final RankingEventScene scene = popUp(game, RankingEventScene.class);
        assertEquals(RankingEventManager.RankingEventStatus.EVENT, scene.rankingEventStatus);
        assertEquals(1, gameData.sessionData.rankingEventRank);
        assertEquals(code, gameData.sessionData.rankers[0].code);
        assertEquals(code, gameData.sessionData.rankersFriend[0].code);
        assertEquals(code, gameData.sessionData.rankersBorder[0].code);
        for (TabButton tab : GameHarness.<TabButton[]>field(scene, "tabButtons")) {
            game.tapWhenReachable(tab);
            assertTrue(tab.getTabContent().isVisible());
            if (tab.getTabContent() instanceof RankingListTabObject) {
                assertEquals(1, GameHarness.<Group>field(tab.getTabContent(), "listGroup").getChildren().size);
            }
        }
        game.controller.get().onBackPressed();
        game.await("the scene closed", 5, () -> game.top() != scene);

        // The shells of a quest cleared next complete the first milestone (shells): the scene opens
        // again and hands its reward over.
        final int shell = gameData.coreData.shell;
        final MilestoneRewardDialog reward = popUp(game, MilestoneRewardDialog.class);
        final MainTabObject main = GameHarness.find(game.rootStage().getRoot(), MainTabObject.class);
        assertTrue(GameHarness.<Group>field(main, "bonusBalloonGroup").hasParent());
        game.tapWhenReachable(GameHarness.find(reward, CommonSmallButton.class));
        game.await("the milestone reward", 10, () -> gameData.userData.ranking_event_data.reachedMilestone == 1);
        assertTrue(gameData.coreData.shell >= shell + 50);
        // 10 points and the rare deco's 10.
        assertEquals(20, gameData.userData.ranking_event_data.point);
        assertEquals(2, gameData.userData.ranking_event_data.current_milestone);
        // The second milestone has no bonus: where the character has walked to, no balloon is left.
        game.await("the walk to the second milestone", 15, () -> GameHarness.<Integer>field(main, "moominIndex") == 1);
        assertFalse(GameHarness.<Group>field(main, "bonusBalloonGroup").hasParent());
        settle(game, farm);

        game.tapWhenReachable(farm.iconLayer.farmIconLayer.rankingButton);
        assertEquals(RankingEventManager.RankingEventStatus.EVENT, game.awaitTop(RankingEventScene.class, 10).rankingEventStatus);
        settle(game, farm);

        // The travel event of the same days opens from its own button.
        game.tapWhenReachable(farm.iconLayer.farmIconLayer.eventButton);
        game.awaitTop(EventScene.class, 10);
        game.await("the event shown", 10, () -> !game.rootStage().blockLayer.isVisible());
        settle(game, farm);
    }

    @Test
    public void theRankingButtonShowsTheAnnouncementTheTotalingAndTheResultWithItsRewardToTheInbox() throws Exception {
        // Two hours before the event the player reaches its level: the announcement and the bonus.
        game.server.moveRankingEvent(-TimeUnit.HOURS.toSeconds(2));
        FarmScene farm = farmAtEventLevel(game);
        final String code = game.rootStage().gameData.localSaveData.code;
        walkTheTabs(farm, RankingEventManager.RankingEventStatus.INFO);

        // Just after the event, while it is totaled; then in the days of its result.
        game.server.moveRankingEvent(TimeUnit.DAYS.toSeconds(14) + TimeUnit.MINUTES.toSeconds(30));
        farm = restart(game);
        walkTheTabs(farm, RankingEventManager.RankingEventStatus.TOTALING);
        game.server.moveRankingEvent(TimeUnit.DAYS.toSeconds(15));
        farm = restart(game);
        final GameData gameData = game.rootStage().gameData;
        settle(game, farm);
        game.tapWhenReachable(farm.iconLayer.farmIconLayer.rankingButton);
        final RankingEventScene scene = game.awaitTop(RankingEventScene.class, 10);
        assertEquals(RankingEventManager.RankingEventStatus.RESULT, scene.rankingEventStatus);
        assertEquals(1, gameData.sessionData.rankingEventRank);
        assertEquals(code, gameData.sessionData.rankers[0].code);
        final RankingRewardDialog reward = game.await("the reward of rank 1", 10, () -> GameHarness.find(game.rootStage().popupLayer, RankingRewardDialog.class));
        final int mails = gameData.sessionData.mailList.size;
        game.tapWhenReachable(GameHarness.find(reward, CommonSmallButton.class));
        game.await("the rewards in the inbox", 10, () -> gameData.sessionData.mailList.size == mails + 2);
        assertTrue(gameData.sessionData.rankingEventReceived);

        // The result days end while the button still shows (it is checked each second): its tap
        // opens the window with no tab, and back closes it.
        settle(game, farm);
        final FarmIconLayer icons = farm.iconLayer.farmIconLayer;
        game.await("a button check just passed", 2, () -> GameHarness.<Float>field(icons, "checkTime") < 0.5f);
        gameData.sessionData.rankingEvent.resultEndDate = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        game.tap(icons.rankingButton);
        assertEquals(RankingEventManager.RankingEventStatus.NONE, game.awaitTop(RankingEventScene.class, 10).rankingEventStatus);
        settle(game, farm);
    }

    /** The farm's ranking button opens the scene of the period; each of its tabs shows. */
    private void walkTheTabs(FarmScene farm, RankingEventManager.RankingEventStatus status) throws InterruptedException {
        settle(game, farm);
        game.tapWhenReachable(farm.iconLayer.farmIconLayer.rankingButton);
        final RankingEventScene scene = game.awaitTop(RankingEventScene.class, 10);
        assertEquals(status, scene.rankingEventStatus);
        for (TabButton tab : GameHarness.<TabButton[]>field(scene, "tabButtons")) {
            if (tab.isVisible()) {
                game.tapWhenReachable(tab);
                assertTrue(tab.getTabContent().isVisible());
            }
        }
        game.controller.get().onBackPressed();
        game.await("the scene closed", 5, () -> game.top() != scene);
        game.pause();
    }

    static FarmScene restart(GameHarness game) throws Exception {
        game.stop();
        game.launch();
        NewPlayerTest.tapTitle(game);
        return game.await("the farm", 60, () -> GameHarness.find(game.rootStage().rootLayer, FarmScene.class));
    }

    @Test
    public void theWarehouseSellsAnItemForShellsAndExpandsWithRubiesUntilTheyRunShort() throws Exception {
        final FarmScene farm = FarmJobsTest.farmAfterTutorial(game);
        final GameData gameData = game.rootStage().gameData;
        game.tapWhenReachable(farm.iconLayer.farmIconLayer.warehouseButton);
        final WarehouseScene warehouse = game.awaitTop(WarehouseScene.class, 10);
        // The first visit tells the warehouse story (11).
        game.await("the warehouse story", 10, () -> farm.storyManager.isActive());
        FarmJobsTest.readHelp(game, farm);
        assertEquals(100, UserDataManager.getStoryProgress(gameData, 11));

        // The silo holds the harvest of the tutorial, one cell a kind; one is sold for shells.
        game.tapWhenReachable(GameHarness.find(warehouse, CommonSmallButton.class));
        final WarehouseScene silo = game.await("the silo", 10, () -> game.top() instanceof WarehouseScene && game.top() != warehouse ? (WarehouseScene) game.top() : null);
        final ItemLayer items = GameHarness.find(silo, ItemLayer.class);
        final Array<WareHouseItem> cells = game.await("the cells", 10, () -> {
            final Array<WareHouseItem> shown = GameHarness.field(items, "wareHouseItemArray");
            return shown.size == 1 ? shown : null;
        });
        final int held = WarehouseManager.currentItemCount(gameData, WarehouseManager.WarehouseType.CROP);
        final int shell = gameData.coreData.shell;
        game.tapWhenReachable(cells.first());
        final ItemSellDialog sell = game.awaitTop(ItemSellDialog.class, 5);
        game.tapWhenReachable(GameHarness.find(sell, CommonSmallButton.class));
        game.await("sold", 5, () -> game.top() == silo);
        final int sold = held - WarehouseManager.currentItemCount(gameData, WarehouseManager.WarehouseType.CROP);
        assertTrue(sold > 0);
        assertEquals(shell + WarehouseManager.sellPrice(2, sold), gameData.coreData.shell);

        // The first expansion's missing materials are paid in rubies; the next costs more rubies than held.
        final int ruby = gameData.coreData.ruby;
        expandSilo(silo);
        game.tapWhenReachable(game.awaitTop(MessageDialog.class, 5).okButton);
        game.await("expanded", 5, () -> gameData.userData.warehouse_limit_1 == 1);
        assertEquals(ruby - WarehouseManager.costOfItems(expansionItems(1)), gameData.coreData.ruby);
        // The notice of the larger silo stays on top once the dialogs have closed; back closes it.
        final SceneObject notice = game.await("the notice", 5, () -> game.top() instanceof CommonMessageDialog && !(game.top() instanceof MessageDialog) ? game.top() : null);
        for (int i = 0; i < 60; i++) {
            game.frame();
        }
        assertSame(notice, game.top());
        game.controller.get().onBackPressed();
        game.await("the silo again", 5, () -> game.top() == silo && !game.rootStage().blockLayer.isVisible());
        expandSilo(silo);
        game.awaitTop(ShortRubyDialog.class, 5);
    }

    private void expandSilo(WarehouseScene silo) {
        game.tapWhenReachable(GameHarness.find(silo, CommonButton.class));
        game.tapWhenReachable(GameHarness.find(game.awaitTop(WarehouseExpansionDialog.class, 5), CommonSmallButton.class));
    }

    /** The materials of the silo's expansion level, none held. */
    private static IntIntMap expansionItems(int level) {
        final ItemLimit limit = ItemLimitHolder.INSTANCE.findById(level);
        final IntIntMap items = new IntIntMap();
        items.put(10004, limit.required_item1_id);
        items.put(10005, limit.required_item2_id);
        items.put(10006, limit.required_item3_id);
        return items;
    }

}
