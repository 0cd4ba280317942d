package com.quatera.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.dialog.ShortItemDialog;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.staticdata.FunctionDeco;
import com.quatera.school.entity.staticdata.FunctionDecoHolder;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.entity.staticdata.LevelHolder;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.logic.WarehouseManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.levelup.LevelUpScene;
import com.quatera.school.scene.levelup.layout.ReceiveButton;
import com.quatera.school.scene.shop.model.ShopTabModel;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The function decos beside the crop field and the bonfire: the flower patch and the workbench. */
@RunWith(RobolectricTestRunner.class)
public class FunctionDecoTest {
    private static final int FLOWER_PATCH_ID = 2;
    private static final int WORKBENCH_ID = 4;
    private static final int WHEAT_ITEM_ID = 1;
    private static final int FLOWER_ITEM_ID = 201;
    private static final int CAKE_ITEM_ID = 701;
    private static final int PICK_QUEST_ID = 7;
    private static final int WORKBENCH_QUEST_ID = 50;
    private final FarmPlayTest play = new FarmPlayTest();
    private final GameHarness game = play.game;

    @After
    public void stop() throws Exception {
        game.stopAll();
    }

    @Test
    public void aFlowerPatchAndAWorkbenchAreBoughtSetUpAndMakeTheirItems() throws Exception {
        final FarmScene farm = FarmJobsTest.farmAfterTutorial(game);
        final GameData gameData = game.rootStage().gameData;
        final TileData patch = play.buyAndPlace(farm, ShopTabModel.TabType.nature, FunctionDecoHolder.INSTANCE.findById(FLOWER_PATCH_ID).shop_id);
        setUp(farm, patch, FLOWER_PATCH_ID);
        // Its spot is ready at once: a tap picks a flower into the warehouse, with its xp and quest 7.
        final int flowers = WarehouseManager.getWarehouse(gameData, FLOWER_ITEM_ID);
        final int xp = gameData.coreData.xp;
        game.tapWhenReachable(patch.deco);
        assertEquals(flowers + 1, WarehouseManager.getWarehouse(gameData, FLOWER_ITEM_ID));
        assertTrue(gameData.coreData.xp > xp);
        assertEquals(Integer.valueOf(1), gameData.userData.questData.quest_progress.get(PICK_QUEST_ID));
        play.settle(farm);

        // A player who has played up to the XP of level 5, with the shells of that play; the level-up is played.
        final FunctionDeco workbench = FunctionDecoHolder.INSTANCE.findById(WORKBENCH_ID);
        gameData.coreData.lv = 4;
        gameData.coreData.xp = LevelHolder.INSTANCE.findById(5).required_xp;
        gameData.coreData.shell += ShopHolder.INSTANCE.findById(workbench.shop_id).price + workbench.repair_cost + workbench.reservation_spot3_price;
        game.tapWhenReachable(GameHarness.find(game.awaitTop(LevelUpScene.class, 10), ReceiveButton.class));
        play.settle(farm);
        final TileData bench = play.buyAndPlace(farm, ShopTabModel.TabType.manmade, workbench.shop_id);
        setUp(farm, bench, WORKBENCH_ID);

        // The party cake (third in the row) takes the flower from the warehouse; the wheat it lacks
        // comes through the short-item dialog, paid with rubies.
        final int ruby = gameData.coreData.ruby;
        game.tapWhenReachable(play.itemButtons(farm, bench).get(2));
        final ShortItemDialog dialog = game.awaitTop(ShortItemDialog.class, 5);
        game.tapWhenReachable(dialog.button);
        game.await("the cake on the bench", 5, () -> bench.item_id == CAKE_ITEM_ID);
        assertTrue(gameData.coreData.ruby < ruby);
        assertEquals(flowers, WarehouseManager.getWarehouse(gameData, FLOWER_ITEM_ID));
        assertEquals(0, WarehouseManager.getWarehouse(gameData, WHEAT_ITEM_ID));

        // Done after its required_sec: a tap takes it to the warehouse with its xp.
        bench.set_time -= TimeUnit.SECONDS.toMillis(ItemHolder.INSTANCE.findById(CAKE_ITEM_ID).required_sec);
        play.settle(farm);
        final int lv = gameData.coreData.lv;
        final int xpBefore = gameData.coreData.xp;
        game.tapWhenReachable(bench.deco);
        assertEquals(1, WarehouseManager.getWarehouse(gameData, CAKE_ITEM_ID));
        assertTrue(gameData.coreData.lv > lv || gameData.coreData.xp > xpBefore);
        play.settle(farm);

        // Its upgrade opens a second slot (the third spot's price) and advances quest 50, "Upgrade the Workbench".
        final int shell = gameData.coreData.shell;
        play.tapWindowButton(farm, bench, CommonSmallButton.class);
        assertEquals(2, UserDataManager.getFunctionLevel(gameData, WORKBENCH_ID));
        assertEquals(shell - workbench.reservation_spot3_price, gameData.coreData.shell);
        assertTrue(gameData.userData.questData.quest_complete.contains(WORKBENCH_QUEST_ID)
                || gameData.userData.questData.quest_progress.get(WORKBENCH_QUEST_ID) == 1);
    }

    @Test
    public void aPinchZoomsTheFarmAboutTheMiddleOfTheViewAndTheViewStaysOnTheMap() throws Exception {
        final FarmScene farm = FarmJobsTest.farmAfterTutorial(game);
        // Fingers moved apart by a third more zoom in by a third, up to the largest scale.
        final float middleX = (farm.scroll.getWidth() / 2 + farm.scroll.getScrollX()) / farm.farmLayer.farmScale;
        game.pinch(640, 300, 300, 400);
        assertEquals(1f, farm.farmLayer.farmScale, 0.001f);
        assertEquals(middleX, (farm.scroll.getWidth() / 2 + farm.scroll.getScrollX()) / farm.farmLayer.farmScale, 2);
        // Fingers moved together by half zoom out by half.
        game.pinch(640, 300, 400, 200);
        assertEquals(0.5f, farm.farmLayer.farmScale, 0.001f);
        // At the map's left edge, zoomed out about the middle, the view stays on the map.
        for (int i = 0; i < 3; i++) {
            play.drag(100, 300, 1000, 300);
        }
        game.await("the view at the left edge", 5, () -> farm.scroll.getVisualScrollX() == 0);
        game.pinch(640, 300, 600, 100);
        assertEquals(0.4f, farm.farmLayer.farmScale, 0.001f);
        assertTrue(0 <= farm.scroll.getVisualScrollX() && farm.scroll.getVisualScrollX() <= farm.scroll.getMaxX());
        assertTrue(0 <= farm.scroll.getVisualScrollY() && farm.scroll.getVisualScrollY() <= farm.scroll.getMaxY());
    }

    /** The set-up costs repair_cost shells; once repair_sec has passed, a tap gives level 1. */
    private void setUp(FarmScene farm, TileData td, int functionId) {
        final GameData gameData = game.rootStage().gameData;
        final int shell = gameData.coreData.shell;
        play.tapWindowButton(farm, td, CommonSmallButton.class);
        assertEquals(shell - FunctionDecoHolder.INSTANCE.findById(functionId).repair_cost, gameData.coreData.shell);
        game.await("the set-up started", 5, () -> td.item_id != 0);
        td.set_time -= TimeUnit.SECONDS.toMillis(FunctionDecoHolder.INSTANCE.findById(functionId).repair_sec);
        play.settle(farm);
        game.tapWhenReachable(td.deco);
        assertEquals(1, UserDataManager.getFunctionLevel(gameData, functionId));
        play.settle(farm);
    }
}
