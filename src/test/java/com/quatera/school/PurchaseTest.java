package com.quatera.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.PaidBillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.dialog.IconNumDialog;
import com.quatera.school.component.dialog.ShortRubyDialog;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.LevelHolder;
import com.quatera.school.entity.staticdata.SettingHolder;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.WelcomePackageManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.purchase.FirstPurchaseCampaignDialog;
import com.quatera.school.scene.levelup.layout.ReceiveButton;
import com.quatera.school.scene.purchase.PurchaseBonusDialog;
import com.quatera.school.scene.purchase.PurchaseScene;
import com.quatera.school.scene.purchase.SaleDialog;
import com.quatera.school.scene.purchase.WelcomePackagePurchaseDialog;
import com.quatera.school.scene.purchase.layout.PurchaseItem;
import com.quatera.school.scene.purchase.layout.PurchaseTab;
import com.quatera.school.scene.purchase.model.PurchaseItemModel;
import com.quatera.school.scene.purchase.model.PurchaseModel;
import com.quatera.school.scene.purchase.model.PurchaseTabModel;
import com.quatera.school.scene.purchase.model.WelcomePackageAnnounceDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Purchases as a player makes them: the ruby shop, rubies through the billing stand-in, shells for
 * rubies, the welcome package and the campaign pop-ups.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private final GameHarness game = new GameHarness();

    @After
    public void stop() throws Exception {
        game.stopAll();
    }

    @Test
    public void theRubyShopOpensFromTheStatusBarAndAPurchaseUnpaidOrNotSignedByPlayGrantsNothing() throws Exception {
        final FarmScene farm = FarmJobsTest.farmAfterTutorial(game);
        final GameData gameData = game.rootStage().gameData;
        final PurchaseScene shop = openShop(farm);
        // The first-purchase campaign shows over the shop once a day until the first purchase.
        closeWithBack(FirstPurchaseCampaignDialog.class);
        final PurchaseItem ruby = items(shop, 0).first();
        assertEquals(PurchaseItemModel.Type.ruby, ruby.model.type);
        for (PurchaseItem item : items(shop, 0)) {
            assertEquals("¥120", item.model.entity.getPriceText());
        }

        buyUnpaidThenNotSignedByPlay(ruby.button, ruby.model.entity.getProductId());
        assertEquals(game.top(), shop);

        buyShellsWithRubiesUntilShort(shop, gameData);
    }

    @Test
    public void theCampaignsShowAsTheirRulesSayAndTheWelcomePackageIsOfferedFromLevelFive() throws Exception {
        game.start();
        final FarmScene farm = NewPlayerTest.startNewGame(game);
        NewPlayerTest.playTutorial(game, () -> game.rootStage().gameData.coreData.tutorial_progress >= 100
                && !farm.storyManager.isActive() && game.top() == farm);
        final GameData gameData = game.rootStage().gameData;
        // The first plain farm: the sale, which the player asks not to show again today, then the first-purchase campaign.
        final SaleDialog sale = game.awaitTop(SaleDialog.class, 20);
        game.tapWhenReachable(GameHarness.<Actor>field(sale, "check"));
        backFrom(sale);
        closeWithBack(FirstPurchaseCampaignDialog.class);
        FarmJobsTest.settle(game, farm);

        // The level-up to level 5 unlocks the welcome package. The play before it (with the second
        // tutorial that level 3 starts) stands as the level and xp it leaves.
        final int unlockLevel = SettingHolder.INSTANCE.getSetting().specialpack1_start_lv;
        gameData.coreData.lv = unlockLevel - 1;
        gameData.coreData.xp = LevelHolder.INSTANCE.findById(unlockLevel).required_xp;
        // The level-up is received; the event it opens is closed.
        final WelcomePackageAnnounceDialog announce = game.await("the welcome package announced", 30, () -> {
            final SceneObject top = game.top();
            if (top != farm && !(top instanceof WelcomePackageAnnounceDialog) && !game.rootStage().blockLayer.isVisible()
                    && !GameHarness.<Boolean>field(top, "isOpening")) {
                final ReceiveButton receive = GameHarness.find(top, ReceiveButton.class);
                if (receive == null) {
                    game.controller.get().onBackPressed();
                } else if (game.reachable(receive)) {
                    game.tap(receive);
                }
            }
            return top instanceof WelcomePackageAnnounceDialog ? (WelcomePackageAnnounceDialog) top : null;
        });
        assertEquals(unlockLevel, gameData.coreData.lv);
        game.tapWhenReachable(GameHarness.find(announce, CommonSmallButton.class));
        final WelcomePackagePurchaseDialog offer = game.awaitTop(WelcomePackagePurchaseDialog.class, 10);
        game.await("the offer shown", 5, () -> !game.rootStage().blockLayer.isVisible());
        buyUnpaidThenNotSignedByPlay(GameHarness.find(offer, CommonSmallButton.class), WelcomePackageManager.getDefaultProductId(gameData));
        FarmJobsTest.settle(game, farm);

        // The next start the same day: no sale (not again today), so the purchase bonus; no first-purchase
        // campaign (shown today), so the welcome package, still not bought.
        game.pause();
        game.await("the save", 10, () -> game.server.savedCoreData(gameData.localSaveData.code).lv == unlockLevel);
        game.controller.resume();
        game.stop();
        game.launch();
        NewPlayerTest.tapTitle(game);
        backFrom(game.awaitTop(PurchaseBonusDialog.class, 60));
        closeWithBack(WelcomePackageAnnounceDialog.class);
    }

    /** A purchase the billing stand-in ends unpaid, then one paid with a signature not made with Play's key: neither grants anything. */
    private void buyUnpaidThenNotSignedByPlay(Actor buyButton, String productId) throws ReflectiveOperationException {
        final GameData gameData = game.rootStage().gameData;
        final int rubies = gameData.coreData.ruby;
        game.tapWhenReachable(buyButton);
        game.await("the flow ended", 10, () -> !game.rootStage().loadingLayer.isVisible());
        assertEquals(rubies, gameData.coreData.ruby);
        assertTrue(gameData.localSaveData.receipts.isEmpty());

        final IapManagerImpl iap = (IapManagerImpl) game.rootStage().environment.getIapManager();
        final PaidBillingClient paid = new PaidBillingClient(GameHarness.<PurchasesUpdatedListener>field(iap, "purchasesUpdatedListener"), productId);
        setField(iap, "billingClient", paid);
        game.tapWhenReachable(buyButton);
        game.await("the receipt answered", 10, () -> !game.rootStage().loadingLayer.isVisible());
        assertEquals(1, paid.consumed.size());
        assertEquals(rubies, gameData.coreData.ruby);
        assertTrue(gameData.localSaveData.receipts.isEmpty());
    }

    /** Shells for rubies, until the pack costs more rubies than are left: then the short-ruby dialog leads to the rubies. */
    private void buyShellsWithRubiesUntilShort(PurchaseScene shop, GameData gameData) {
        game.tapWhenReachable(GameHarness.<Array<PurchaseTab>>field(shop, "tabs").get(1));
        game.await("the shell packs", 5, () -> game.reachable(items(shop, 1).first().button));
        buyShells(shop, items(shop, 1).first(), gameData);
        PurchaseItem pack = null;
        for (PurchaseItem item : items(shop, 1)) {
            pack = game.reachable(item.button) ? item : pack;
        }
        while (pack.model.entity.getPrice() <= gameData.coreData.ruby) {
            buyShells(shop, pack, gameData);
        }
        final int rubies = gameData.coreData.ruby;
        game.tapWhenReachable(pack.button);
        final ShortRubyDialog shortRuby = game.awaitTop(ShortRubyDialog.class, 5);
        game.tapWhenReachable(shortRuby.button);
        game.await("the ruby tab", 5, () -> game.top() == shop
                && GameHarness.<PurchaseModel>field(shop, "model").currentTab.type == PurchaseTabModel.TabType.ruby);
        assertEquals(rubies, gameData.coreData.ruby);
    }

    private void buyShells(PurchaseScene shop, PurchaseItem pack, GameData gameData) {
        final int rubies = gameData.coreData.ruby;
        final int shells = gameData.coreData.shell;
        game.tapWhenReachable(pack.button);
        final SceneObject confirm = game.await("the shell dialog", 5, () -> game.top() != shop ? game.top() : null);
        game.tapWhenReachable(GameHarness.find(confirm, CommonButton.class));
        assertEquals(shells + pack.model.entity.getAmount(), gameData.coreData.shell);
        assertEquals(rubies - pack.model.entity.getPrice(), gameData.coreData.ruby);
        // The completion dialog opens while the confirmation still closes; its close button ends both.
        final SceneObject bought = game.await("the shells received", 5,
                () -> game.top() instanceof IconNumDialog && game.top() != confirm ? game.top() : null);
        game.tapWhenReachable(GameHarness.find(bought, CloseButton.class));
        game.await("the shop again", 5, () -> game.top() == shop && !game.rootStage().blockLayer.isVisible());
    }

    private PurchaseScene openShop(FarmScene farm) {
        game.tapWhenReachable(GameHarness.<Actor>field(farm.mainStatus, "purchaseButton"));
        final PurchaseScene shop = game.awaitTop(PurchaseScene.class, 10);
        game.await("the shop shown", 5, () -> !game.rootStage().blockLayer.isVisible());
        return shop;
    }

    /** Waits for the scene on top, then the player closes it with back. */
    private <T extends SceneObject> T closeWithBack(Class<T> type) {
        final T scene = game.awaitTop(type, 10);
        backFrom(scene);
        return scene;
    }

    /** Back, once the scene has opened (back is ignored while it opens). */
    private void backFrom(SceneObject scene) {
        game.await(scene + " open", 5, () -> !GameHarness.<Boolean>field(scene, "isOpening") && !game.rootStage().blockLayer.isVisible());
        game.controller.get().onBackPressed();
        game.await(scene + " closed", 5, () -> game.top() != scene);
    }

    /** The billing service the launcher's purchase manager talks to, swapped for a test's own. */
    private static void setField(Object owner, String name, Object value) throws ReflectiveOperationException {
        final java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    static Array<PurchaseItem> items(PurchaseScene shop, int tab) {
        return GameHarness.field(GameHarness.<Array<PurchaseTab>>field(shop, "tabs").get(tab), "items");
    }
}
