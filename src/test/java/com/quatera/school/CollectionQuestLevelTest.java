package com.quatera.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.NewIcon;
import com.quatera.school.component.PlayGameServiceButton;
import com.quatera.school.component.RoundButton;
import com.quatera.school.constant.Constants;
import com.quatera.school.constant.Url;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.LevelHolder;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.scene.collection.CollectionScene;
import com.quatera.school.scene.collection.component.AbstractDecoItemModel;
import com.quatera.school.scene.collection.component.award.AwardClearScene;
import com.quatera.school.scene.collection.component.chara.CharaComponent;
import com.quatera.school.scene.collection.component.chara.CharaItem;
import com.quatera.school.scene.collection.component.chara.CharaItemModel;
import com.quatera.school.scene.collection.component.chara.UpgradeCharaWindow;
import com.quatera.school.scene.collection.component.deco.DecoItem;
import com.quatera.school.scene.collection.component.deco.DecoWindow;
import com.quatera.school.scene.collection.component.reward.RewardScene;
import com.quatera.school.scene.collection.layout.CollectionTab;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.info.InfoScene;
import com.quatera.school.scene.levelup.LevelUpScene;
import com.quatera.school.scene.levelup.layout.ReceiveButton;
import com.quatera.school.scene.menu.MenuScene;
import com.quatera.school.scene.quest.QuestClearScene;
import com.quatera.school.scene.quest.QuestScene;
import com.quatera.school.scene.quest.layout.QuestDetail;
import com.quatera.school.scene.quest.model.QuestDetailModel;
import com.quatera.school.scene.review.ReviewDialog;
import com.quatera.school.scene.shop.ShopItem;
import com.quatera.school.scene.shop.ShopScene;
import com.quatera.school.scene.shop.ShopTab;
import com.quatera.school.scene.shop.model.ShopItemModel;
import com.quatera.school.scene.shop.model.ShopTabModel;

import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The collection, quests, awards and level-ups, played from the farm as a player meets them.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionQuestLevelTest {
    private final GameHarness game = new GameHarness();

    @After
    public void stop() throws Exception {
        game.stopAll();
    }

    /**
     * The character met on the tutorial's first trip is upgraded in the collection: its window pops up
     * over the character tab, which shows that character.
     */
    @Test
    public void theFirstTripsCharacterIsUpgradedInTheCollection() throws Exception {
        game.start();
        final FarmScene farm = NewPlayerTest.startNewGame(game);
        final Array<Chara> shown = new Array<>();
        NewPlayerTest.playTutorial(game, () -> {
            if (game.top() instanceof UpgradeCharaWindow && shown.isEmpty()) {
                final Chara chara = GameHarness.field(game.top(), "chara");
                final CollectionScene collection = (CollectionScene) game.rootStage().backStack.get(game.rootStage().backStack.size - 2);
                final CharaComponent charas = GameHarness.field(collection, "main");
                assertEquals(chara.id, GameHarness.<CharaItemModel>field(charas.leftChara, "model").chara.id);
                shown.add(chara);
            }
            return game.rootStage().gameData.coreData.tutorial_progress >= 100 && !farm.storyManager.isActive() && game.top() == farm;
        });
        assertEquals(1, shown.size);
        assertTrue(CollectionManager.getCharaStatusId(game.rootStage().gameData, shown.first().id) > 0);
    }

    /**
     * A deco bought with shells and placed clears quests (their clear scenes pay shells and XP); the
     * XP past level 3 brings the level-up scene, whose reward raises the level, marks that level's
     * quests new and starts the level's story (the second tutorial).
     */
    @Test
    public void questsClearedByAPurchaseGiveXpPastALevelAndTheLevelUpStartsItsStory() throws Exception {
        final FarmScene farm = FarmJobsTest.farmAfterTutorial(game);
        final GameData gameData = game.rootStage().gameData;
        buyAndPlaceADeco(farm);
        final int shell = gameData.coreData.shell;
        final int cleared = gameData.userData.questData.quest_complete.size();
        game.awaitTop(QuestClearScene.class, 10);
        final LevelUpScene levelUp = game.awaitTop(LevelUpScene.class, 30);
        assertTrue(gameData.userData.questData.quest_complete.size() > cleared);
        assertTrue(gameData.coreData.shell > shell);

        final int ruby = gameData.coreData.ruby;
        game.tapWhenReachable(GameHarness.find(levelUp, ReceiveButton.class));
        assertEquals(3, gameData.coreData.lv);
        assertEquals(ruby + LevelHolder.INSTANCE.findById(3).given_ruby, gameData.coreData.ruby);
        game.await("the level's story", 10, () -> farm.storyManager.isActive() && farm.storyManager.story_id == 5);
        game.await("the level's quests marked new", 5, () -> gameData.userData.questData.newQuest.contains(29));
    }

    /** The level that names the limited-deco story (6) starts it when its reward is received. */
    @Test
    public void theLimitedDecoLevelStartsItsStory() throws Exception {
        final FarmScene farm = FarmJobsTest.farmAfterTutorial(game);
        final GameData gameData = game.rootStage().gameData;
        // A player who has played up to the XP of level 6.
        gameData.coreData.lv = 5;
        gameData.coreData.xp = LevelHolder.INSTANCE.findById(6).required_xp;
        game.tapWhenReachable(GameHarness.find(game.awaitTop(LevelUpScene.class, 10), ReceiveButton.class));
        assertEquals(6, gameData.coreData.lv);
        game.await("the level's story", 10, () -> farm.storyManager.isActive() && farm.storyManager.story_id == 6);
    }

    /**
     * A player at a review level's XP: the review request, a purchase that clears a quest and an
     * award, the collection with its new star's bonus, tabs, windows and achievements, and the quest
     * list.
     */
    @Test
    public void reviewAwardCollectionAndQuestListOnOneFarm() throws Exception {
        final FarmScene farm = FarmJobsTest.farmAfterTutorial(game);
        theReviewLevelOpensTheStorePage(farm);
        aPurchaseClearsAQuestAndAnAward(farm);
        theNewDecosStarGivesABonusToTheInbox(farm);
        theCollectionShowsEveryTabItsWindowsAndTheAchievementsButton(farm);
        theQuestListShowsTheUnlockedQuestAsNew(farm);
    }

    /** The level-up to a level of Constants.REVIEW_REQUEST_LEVEL asks for a review; OK opens the store page. */
    private void theReviewLevelOpensTheStorePage(FarmScene farm) {
        final GameData gameData = game.rootStage().gameData;
        // A player who has played up to the XP of the first review level.
        final int reviewLevel = Constants.REVIEW_REQUEST_LEVEL[0];
        gameData.coreData.lv = reviewLevel - 1;
        gameData.coreData.xp = LevelHolder.INSTANCE.findById(reviewLevel).required_xp;
        game.tapWhenReachable(GameHarness.find(game.awaitTop(LevelUpScene.class, 10), ReceiveButton.class));
        final ReviewDialog review = game.awaitTop(ReviewDialog.class, 10);
        game.tapWhenReachable(findAll(review, CommonSmallButton.class, new Array<>()).first());
        final Intent store = game.await("the store page", 5, () -> shadowOf(game.controller.get()).getNextStartedActivity());
        assertEquals(Url.getStoreUrl(gameData.sessionData.lang), store.getDataString());
        assertTrue(gameData.userData.isReviewed);
        // The level also opens the welcome package's announcement.
        FarmJobsTest.settle(game, farm);
    }

    /** A deco bought with shells clears the quest "Buy a decoration" and the shopping award's first task. */
    private void aPurchaseClearsAQuestAndAnAward(FarmScene farm) {
        final GameData gameData = game.rootStage().gameData;
        buyAndPlaceADeco(farm);
        game.awaitTop(QuestClearScene.class, 10);
        // The quest's shells also reach the ranking event's first milestone, whose scene comes between.
        game.await("the award clear", 30, () -> {
            if (game.top() instanceof AwardClearScene) {
                return true;
            }
            if (!(game.top() instanceof QuestClearScene) && game.top() != farm && !game.rootStage().blockLayer.isVisible()) {
                game.controller.get().onBackPressed();
            }
            return false;
        });
        game.await("the award clear closed", 10, () -> game.top() == farm);
        assertTrue(gameData.userData.questData.quest_complete.contains(1));
        assertEquals(CollectionManager.AwardClearStatus.TASK1_CLEAR, CollectionManager.getAwardClearStatus(gameData, 4));
    }

    /**
     * The collection opens on the rewards page of the deco tab's new star, whose bonus dialog leads
     * to the inbox; the visit clears the quest "Open the collection".
     */
    private void theNewDecosStarGivesABonusToTheInbox(FarmScene farm) {
        final GameData gameData = game.rootStage().gameData;
        final Map<Integer, Integer> status = gameData.userData.collection_data.collection_status;
        final int sent = Collections.frequency(status.values(), 1);
        openTheCollection(farm);
        game.awaitTop(RewardScene.class, 10);
        final SceneObject bonus = FarmJobsTest.awaitTopNamed(game, "BonusDialog");
        game.tapWhenReachable(GameHarness.find(bonus, CommonSmallButton.class));
        game.awaitTop(InfoScene.class, 10);
        // The star's reward (the map's default decos count too) is sent to the inbox.
        assertEquals(sent + 1, Collections.frequency(status.values(), 1));
        // The first inbox visit has its own story (16).
        FarmJobsTest.readHelp(game, farm);
        game.controller.get().onBackPressed();
        game.awaitTop(QuestClearScene.class, 10);
        game.await("the quest clear closed", 10, () -> game.top() == farm);
        assertTrue(gameData.userData.questData.quest_complete.contains(26));
    }

    /** Every tab, a character's card, a deco's window, the rewards page and the achievements button. */
    private void theCollectionShowsEveryTabItsWindowsAndTheAchievementsButton(FarmScene farm) {
        final CollectionScene collection = openTheCollection(farm);
        for (CollectionTab.Type type : CollectionTab.Type.values()) {
            game.tapWhenReachable(collection.tabs.get(type));
            assertEquals(type, GameHarness.field(collection, "currentType"));
            assertTrue(type.name(), GameHarness.<Actor>field(collection, "main").hasParent());
        }
        // A character's card shows that character on the left.
        game.tapWhenReachable(collection.tabs.get(CollectionTab.Type.CHARA));
        final CharaComponent charas = GameHarness.field(collection, "main");
        // The first card is the one shown on the left already; the player taps another.
        final CharaItem card = game.await("a card to tap", 5, () -> {
            for (CharaItem item : findAll(charas, CharaItem.class, new Array<>())) {
                if (game.reachable(item) && GameHarness.field(item, "model") != GameHarness.field(charas.leftChara, "model")) {
                    return item;
                }
            }
            return null;
        });
        game.tap(card);
        assertEquals(GameHarness.<Object>field(card, "model"), GameHarness.field(charas.leftChara, "model"));
        game.tapWhenReachable(collection.tabs.get(CollectionTab.Type.DECO));
        openAndClose(ownedDeco(collection), DecoWindow.class);
        openAndClose(GameHarness.<Actor>field(collection, "rewardButton"), RewardScene.class);

        // The achievements button (award tab) signs in first; the sign-in stand-in fails and the wait ends.
        game.tapWhenReachable(collection.tabs.get(CollectionTab.Type.AWARD));
        final PlayGameServiceButton achievements = GameHarness.find(collection, PlayGameServiceButton.class);
        assertTrue(achievements.isVisible());
        game.tapWhenReachable(achievements);
        game.await("the sign-in tried", 5, () -> game.rootStage().loadingLayer.isVisible());
        game.await("the sign-in over", 10, () -> !game.rootStage().loadingLayer.isVisible());
        game.controller.get().onBackPressed();
        game.await("the collection closed", 10, () -> game.top() == farm);
    }

    /** The quest list shows the quest that "Buy a decoration" unlocked, marked new until the list closes. */
    private void theQuestListShowsTheUnlockedQuestAsNew(FarmScene farm) {
        game.tapWhenReachable(farm.iconLayer.farmIconLayer.questButton);
        final QuestScene quests = game.awaitTop(QuestScene.class, 10);
        final QuestDetail unlocked = game.await("the unlocked quest's row", 5, () -> {
            for (QuestDetail row : findAll(quests, QuestDetail.class, new Array<>())) {
                if (GameHarness.<QuestDetailModel>field(row, "model").getId() == 28) {
                    return row;
                }
            }
            return null;
        });
        assertNotNull(GameHarness.find(unlocked, NewIcon.class));
        game.tapWhenReachable(quests.closeButton);
        game.await("the quest list closed", 5, () -> game.top() == farm);
        assertTrue(game.rootStage().gameData.userData.questData.newQuest.isEmpty());
    }

    private CollectionScene openTheCollection(FarmScene farm) {
        game.tapWhenReachable(farm.iconLayer.farmIconLayer.menuButton);
        final MenuScene menu = game.awaitTop(MenuScene.class, 10);
        // The third of the menu's round buttons (options, news, collection, ...).
        game.tapWhenReachable(findAll(menu, RoundButton.class, new Array<>()).get(2));
        return game.awaitTop(CollectionScene.class, 10);
    }

    private void openAndClose(Actor opener, Class<? extends SceneObject> window) {
        assertNotNull(window.getSimpleName() + " opener", opener);
        final SceneObject under = game.top();
        game.tapWhenReachable(opener);
        game.awaitTop(window, 5);
        game.await("the window shown", 5, () -> !game.rootStage().blockLayer.isVisible());
        game.controller.get().onBackPressed();
        game.await(window.getSimpleName() + " closed", 5, () -> game.top() == under);
    }

    /** Buys the first deco sold for shells that the player can pay and places it where it starts. */
    private void buyAndPlaceADeco(FarmScene farm) {
        final GameData gameData = game.rootStage().gameData;
        game.tapWhenReachable(farm.iconLayer.farmIconLayer.shopButton);
        final ShopScene shop = game.awaitTop(ShopScene.class, 5);
        game.tapWhenReachable(GameHarness.<IntMap<ShopTab>>field(shop, "tabs").get(ShopTabModel.TabType.manmade.index));
        final ShopItem item = game.await("a deco sold for shells", 5, () -> {
            for (ShopItem i : GameHarness.<Array<ShopItem>>field(FarmJobsTest.currentTab(shop), "items")) {
                if (i.model.status == ShopItemModel.Status.shell && i.model.price <= gameData.coreData.shell
                        && !i.model.isLimitedDeco() && !i.model.isSale()) {
                    return i;
                }
            }
            return null;
        });
        game.tapWhenReachable(item.touchArea);
        game.await("the move tool", 5, () -> farm.moveTool.isVisible());
        game.tapWhenReachable(farm.moveTool.getChildren().peek());
    }

    /** The actors of the type under root, depth first. */
    private static <T extends Actor> Array<T> findAll(Group root, Class<T> type, Array<T> found) {
        for (Actor child : root.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            } else if (child instanceof Group) {
                findAll((Group) child, type, found);
            }
        }
        return found;
    }

    /** A deco the player owns, shown in colour (the others do not answer a tap). */
    private static DecoItem ownedDeco(CollectionScene collection) {
        for (DecoItem item : findAll(collection, DecoItem.class, new Array<>())) {
            if (GameHarness.<AbstractDecoItemModel>field(item, "model").status == AbstractDecoItemModel.Status.VISIBLE) {
                return item;
            }
        }
        return null;
    }
}
