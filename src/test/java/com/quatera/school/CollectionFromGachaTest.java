package com.quatera.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonButton;
import com.quatera.school.entity.GameData;
import com.quatera.school.scene.characterhouse.view.CharacterHouseScene;
import com.quatera.school.scene.collection.CollectionScene;
import com.quatera.school.scene.collection.component.chara.CharaComponent;
import com.quatera.school.scene.collection.component.chara.CharaItem;
import com.quatera.school.scene.collection.component.gacha.CharaWindow;
import com.quatera.school.scene.collection.component.gacha.GachaCharaItem;
import com.quatera.school.scene.collection.component.gacha.GachaCharaItemModel;
import com.quatera.school.scene.collection.component.reward.RewardScene;
import com.quatera.school.scene.collection.layout.CollectionTab;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.gacha.GachaScene;
import com.quatera.school.scene.gacha.model.GachaType;
import com.quatera.school.scene.gacha.GachaDetailDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The collection after a gacha draw, opened from the character house: its gacha tab lists the
 * drawn character, whose window opens, and its character tab takes taps on every card.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionFromGachaTest {
    private final GachaAndCharacterHouseTest gacha = new GachaAndCharacterHouseTest();
    private final GameHarness game = gacha.game;

    @After
    public void stop() throws Exception {
        game.stopAll();
    }

    @Test
    public void theHousesCollectionListsTheDrawnCharacterOnItsGachaTab() throws Exception {
        final FarmScene farm = GachaAndCharacterHouseTest.farmAfterGachaTutorial(game, 600);
        final GameData gameData = game.rootStage().gameData;
        FarmJobsTest.settle(game, farm);
        // Ten draws of the character roulette bring character 1005.
        game.tapWhenReachable(farm.iconLayer.farmIconLayer.gachaButton);
        final GachaScene gachaScene = game.awaitTop(GachaScene.class, 10);
        game.tapWhenReachable(GachaAndCharacterHouseTest.card(gachaScene, GachaType.CHARA).getGachaImage());
        GachaAndCharacterHouseTest.draw(game, game.awaitTop(GachaDetailDialog.class, 5), "runMultipleButton", () -> { });
        assertTrue(gameData.userData.collection_data.gacha_chara_flag.contains(1005));
        gacha.back(gachaScene);
        gacha.back(farm);

        // The house's second button opens the collection.
        final CharacterHouseScene house = gacha.openHouse(farm);
        final Array<CommonButton> buttons = new Array<>();
        for (Actor actor : house.contentLayer.getChildren()) {
            if (actor instanceof CommonButton) {
                buttons.add((CommonButton) actor);
            }
        }
        game.tapWhenReachable(buttons.get(1));
        final CollectionScene collection = game.awaitTop(CollectionScene.class, 10);
        // The drawn character's new star opens the rewards page and its bonus dialog over it.
        final RewardScene rewards = game.awaitTop(RewardScene.class, 10);
        game.tapWhenReachable(GameHarness.find(FarmJobsTest.awaitTopNamed(game, "BonusDialog"), CloseButton.class));
        game.await("the rewards page again", 5, () -> game.top() == rewards);
        gacha.back(collection);
        // It stands on the gacha tab, which lists the drawn character; its window opens and closes.
        assertEquals(CollectionTab.Type.GACHA, GameHarness.field(collection, "currentType"));
        final GachaCharaItem drawn = GameHarness.find(GameHarness.field(collection, "main"), GachaCharaItem.class);
        assertEquals(1005, GameHarness.<GachaCharaItemModel>field(drawn, "model").chara.id);
        game.tapWhenReachable(drawn);
        game.tapWhenReachable(GameHarness.find(game.awaitTop(CharaWindow.class, 5), CloseButton.class));
        game.await("the collection again", 5, () -> game.top() == collection);

        // Every card of the character tab takes its tap, the first column's too.
        game.tapWhenReachable(collection.tabs.get(CollectionTab.Type.CHARA));
        final CharaComponent charas = GameHarness.field(collection, "main");
        for (CharaItem card : GameHarness.<Array<CharaItem>>field(charas, "items")) {
            game.tapWhenReachable(card);
            assertEquals(GameHarness.<Object>field(card, "model"), GameHarness.field(charas.leftChara, "model"));
        }

        // Closing the collection shows the house again.
        gacha.back(house);
        assertTrue(house.isVisible());
    }
}
