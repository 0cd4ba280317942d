package com.quatera.school;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.RoundButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.entity.CoreData;
import com.quatera.school.entity.GameData;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.menu.MenuScene;
import com.quatera.school.scene.ruby.RubyConfirmationDialog;
import com.quatera.school.scene.title.model.TitleModel;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The ruby balance, which the menu's settings offer on a Japanese device only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class RubyBalanceTest {
    private final GameHarness game = new GameHarness();
    private Locale startLocale;

    /**
     * The title compares the device's locale with the one its class took when the process started;
     * this JVM's earlier tests started it under Robolectric's English default, so the Japanese device
     * starts it anew, and the other tests get theirs back.
     */
    @Before
    public void startOnTheJapaneseDevice() throws Exception {
        startLocale = setStartLocale(Locale.getDefault());
    }

    @After
    public void stop() throws Exception {
        game.stopAll();
        setStartLocale(startLocale);
    }

    /** Sets the locale the title took at the process's start; returns the one it held. */
    private static Locale setStartLocale(Locale locale) throws ReflectiveOperationException {
        final java.lang.reflect.Field f = TitleModel.class.getDeclaredField("locale");
        f.setAccessible(true);
        final Locale held = (Locale) f.get(null);
        f.set(null, locale);
        return held;
    }

    @Test
    public void theSettingsShowTheServersPaidAndFreeRubies() throws Exception {
        final FarmScene farm = FarmJobsTest.farmAfterTutorial(game);
        final GameData gameData = game.rootStage().gameData;
        FarmJobsTest.settle(game, farm);
        // The server counts free rubies (from campaigns) apart; the game learns them only here.
        final CoreData saved = game.server.savedCoreData(gameData.localSaveData.code);
        saved.freeRuby = 30;
        assertEquals(0, gameData.coreData.freeRuby);

        game.tapWhenReachable(farm.iconLayer.farmIconLayer.menuButton);
        final MenuScene menu = game.awaitTop(MenuScene.class, 10);
        game.await("the menu shown", 5, () -> !game.rootStage().blockLayer.isVisible());
        // The first round button is the settings; their first wide button the ruby balance.
        game.tapWhenReachable(GameHarness.find(menu, RoundButton.class));
        final Group settings = GameHarness.field(menu, "settingLayer");
        game.await("the settings shown", 5, () -> settings.isVisible() && !game.rootStage().blockLayer.isVisible());
        game.tapWhenReachable(GameHarness.find(settings, CommonButton.class));
        // The balance waits in the popup queue behind the menu, which closes with the fetch's scene.
        // The two close in one frame, so the back stack keeps the menu's entry in place of the
        // balance's until the balance closes.
        final RubyConfirmationDialog balance = game.await("the balance", 10,
                () -> GameHarness.find(game.rootStage().popupLayer, RubyConfirmationDialog.class));
        assertEquals(game.server.savedCoreData(gameData.localSaveData.code).ruby, gameData.coreData.ruby);
        assertEquals(30, gameData.coreData.freeRuby);
        final Group rows = GameHarness.field(balance, "contentLayer");
        // The rows are read from the balance a moment after the dialog opens.
        game.await("the paid, free and total rows", 5, () -> GameHarness.find(rows, TextObject.class) != null);
        // The block layer is off while it opens (the fetch's scene ended it), so the player waits for it.
        game.await("the balance open", 5, () -> !GameHarness.<Boolean>field(balance, "isOpening"));

        game.tapWhenReachable(balance.okButton);
        game.await("the farm again", 5, () -> game.top() == farm);
    }
}
