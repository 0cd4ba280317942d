package com.quatera.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.FramedWebViewScene;
import com.quatera.school.component.RoundButton;
import com.quatera.school.component.SquareButton;
import com.quatera.school.component.dialog.AbstractAnnouncement;
import com.quatera.school.component.dialog.ShortItemDialog;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.LevelHolder;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.scene.collection.CollectionScene;
import com.quatera.school.scene.credit.CreditScene;
import com.quatera.school.scene.event.EventScene;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.levelup.LevelUpScene;
import com.quatera.school.scene.levelup.layout.ReceiveButton;
import com.quatera.school.scene.menu.MenuScene;
import com.quatera.school.scene.title.TitleScene;
import com.quatera.school.scene.transfer.issue.CodeConfirmationScene;
import com.quatera.school.scene.transfer.issue.TransferScene;
import com.quatera.school.scene.travel.TravelCancelDialog;
import com.quatera.school.scene.travel.TravelLetterScene;
import com.quatera.school.scene.travel.TravelMeetScene;
import com.quatera.school.scene.travel.TravelScene;
import com.quatera.school.scene.travel.layout.TravelDestination;
import com.quatera.school.scene.travel.model.TravelDestinationModel;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Travel, party and the menu, used as a player uses them once the first tutorial is done.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelPartyMenuTest {
    /** Ivy: met on every trip while she is a friend (her meeting safety line is 0). */
    private static final int IVY = 5;
    private final GameHarness game = new GameHarness();
    private AlertDialog lastPrompt;

    @After
    public void stop() throws Exception {
        game.stopAll();
    }

    @Test
    public void aCancelledDestinationWaitsAndAMeetingThenALetterMakeAFriendWhoseRoomOpens() throws Exception {
        final FarmScene farm = FarmJobsTest.farmAfterTutorial(game);
        final GameData gameData = game.rootStage().gameData;
        // A player of level 3 (second tutorial not begun): a level up on the way brings no story,
        // and the ranking event (from level 5) stays out of the trips.
        gameData.coreData.lv = 3;
        gameData.coreData.xp = 0;
        // Tom, met on an earlier trip (one meeting makes him a good friend), is no longer met at random:
        // Ivy is then the only friend to meet.
        gameData.userData.collection_data.chara_progress.put(4, CollectionManager.CharaStatus.GOOD_FRIEND.threshold);
        cancelAndHurry(openTravel(game, farm));

        final int shell = gameData.coreData.shell;
        final int xp = gameData.coreData.xp;
        Set<String> seen = travel(game, farm, openTravel(game, farm), 0);
        assertTrue(seen.toString(), seen.contains("TravelMeetScene") && seen.contains("TravelResultScene"));
        // A level reached on the way takes its required XP (UserDataManager.lvUp): that XP counts too.
        int gained = gameData.coreData.xp;
        for (int lv = 4; lv <= gameData.coreData.lv; lv++) {
            gained += LevelHolder.INSTANCE.findById(lv).required_xp;
        }
        assertTrue(gameData.coreData.shell > shell && gained > xp);
        final int progress = CollectionManager.getCharaProgress(gameData, IVY);
        assertTrue("Ivy met: " + progress, progress > 0 && progress < CollectionManager.CharaStatus.GOOD_FRIEND.threshold);

        // A letter to Ivy: she comes on the next trip and becomes a good friend.
        final TravelScene travel = openTravel(game, farm);
        final int ruby = gameData.coreData.ruby;
        game.tapWhenReachable(GameHarness.<Actor>field(GameHarness.field(travel, "letter"), "button"));
        final TravelLetterScene letter = game.awaitTop(TravelLetterScene.class, 5);
        game.await("the letter shown", 5, () -> GameHarness.<Actor>field(letter, "sendButton").getParent() != null);
        game.tapWhenReachable(GameHarness.field(letter, "sendButton"));
        assertEquals(IVY, gameData.userData.travel_data.letter_chara);
        assertTrue(gameData.coreData.ruby < ruby);
        game.tapWhenReachable(GameHarness.find(GameHarness.field(letter, "sendLayer"), CommonButton.class));
        game.await("the letter closed", 5, () -> game.top() == travel);

        seen = travel(game, farm, travel, 0);
        assertTrue(seen.toString(), seen.contains("CollectionScene") && seen.contains("UnlockRoomDialog") && seen.contains("NewRoomQuestWindow"));
        assertEquals(CollectionManager.CharaStatus.GOOD_FRIEND, CollectionManager.getCharaStatus(gameData, IVY));
    }

    @Test
    public void theMenuEntriesDoTheirWorkAndTheSettingsAreKeptAfterANewStart() throws Exception {
        final FarmScene farm = FarmJobsTest.farmAfterTutorial(game);
        final GameData gameData = game.rootStage().gameData;
        final MenuScene menu = openMenu(farm);
        final Array<Actor> entries = menuEntries(menu);

        // Settings: BGM and SE off, the credits, and back to the entries.
        game.tap(entries.get(0));
        final Group settings = GameHarness.field(menu, "settingLayer");
        game.await("the settings", 5, () -> settings.isVisible() && !game.rootStage().blockLayer.isVisible());
        final Array<Actor> switches = new Array<>();
        collect(settings, CommonSmallButton.class, switches);
        game.tapWhenReachable(switches.get(0));
        game.tapWhenReachable(switches.get(1));
        assertFalse(gameData.localSaveData.setting_data.bgm || gameData.localSaveData.setting_data.se);
        final Array<Actor> buttons = new Array<>();
        collect(settings, CommonButton.class, buttons);
        game.tapWhenReachable(buttons.peek());
        game.awaitTop(CreditScene.class, 5);
        backTo(menu);
        game.controller.get().onBackPressed();
        game.await("the entries again", 5, () -> !settings.isVisible() && game.reachable(entries.get(1)));

        // News in a web view; the tips and the privacy policy in the browser.
        game.tap(entries.get(1));
        game.awaitTop(FramedWebViewScene.class, 5);
        backTo(menu);
        for (int entry : new int[]{5, 6}) {
            game.tapWhenReachable(entries.get(entry));
            final Intent browser = shadowOf(game.controller.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
        }

        // Transfer, giving side: the code issued (c/user/token), then cancelled (c/user/mc_cancel).
        game.tap(entries.get(4));
        final TransferScene transfer = game.awaitTop(TransferScene.class, 10);
        game.tapWhenReachable(GameHarness.field(transfer, "btn"));
        final CodeConfirmationScene code = game.awaitTop(CodeConfirmationScene.class, 10);
        game.await("the code shown", 5, () -> !game.rootStage().loadingLayer.isVisible() && !game.rootStage().blockLayer.isVisible());
        final Array<Actor> cancel = new Array<>();
        collect(code, CommonButton.class, cancel);
        game.tapWhenReachable(cancel.peek());
        game.await("the transfer closed", 10, () -> game.top() == menu);

        // Name change through the platform's text prompt: a blank name asks again, a typed one is
        // kept without the characters a name may not hold.
        game.tapWhenReachable(entries.get(3));
        typeName("  ");
        typeName("Ann#e");
        game.await("the name kept", 5, () -> game.top() == menu && "Anne".equals(gameData.coreData.user_name));

        // The collection replaces the menu.
        game.tapWhenReachable(entries.get(2));
        game.awaitTop(CollectionScene.class, 5);
        backTo(farm);

        // Back to the title saves; a new start keeps the settings.
        game.tapWhenReachable(menuEntries(openMenu(farm)).get(7));
        game.awaitTop(TitleScene.class, 30);
        assertEquals("Anne", game.server.savedCoreData(gameData.localSaveData.code).user_name);
        game.stop();
        game.launch();
        game.awaitTop(TitleScene.class, 90);
        assertFalse(game.rootStage().gameData.localSaveData.setting_data.bgm || game.rootStage().gameData.localSaveData.setting_data.se);
    }

    /** Types into the text prompt the device shows (a new one each time) and confirms it. */
    private void typeName(String name) {
        final AlertDialog prompt = game.await("the text prompt", 5, () -> {
            final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog != lastPrompt && dialog.isShowing() ? dialog : null;
        });
        lastPrompt = prompt;
        editText(prompt.getWindow().getDecorView()).setText(name);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private MenuScene openMenu(FarmScene farm) {
        game.tapWhenReachable(farm.iconLayer.farmIconLayer.menuButton);
        final MenuScene menu = game.awaitTop(MenuScene.class, 5);
        game.await("the menu shown", 5, () -> !game.rootStage().blockLayer.isVisible());
        return menu;
    }

    /** The round buttons of the menu, in the order of its entries. */
    private static Array<Actor> menuEntries(MenuScene menu) {
        final Array<Actor> entries = new Array<>();
        collect(GameHarness.field(menu, "mainLayer"), RoundButton.class, entries);
        return entries;
    }

    private static void collect(Group root, Class<? extends Actor> type, Array<Actor> found) {
        for (Actor child : root.getChildren()) {
            if (type.isInstance(child)) {
                found.add(child);
            } else if (child instanceof Group) {
                collect((Group) child, type, found);
            }
        }
    }

    /** Back until the scene is on top and shown again. */
    private void backTo(SceneObject scene) {
        game.await("the scene shown", 5, () -> !game.rootStage().blockLayer.isVisible());
        game.controller.get().onBackPressed();
        game.await(scene.getClass().getSimpleName() + " again", 5, () -> game.top() == scene && !game.rootStage().blockLayer.isVisible());
    }

    /** The first destination is cancelled; its wait is cut short with rubies and a new destination comes. */
    private void cancelAndHurry(TravelScene travel) {
        final TravelDestination destination = GameHarness.<Array<TravelDestination>>field(travel, "destinations").first();
        final Group card = GameHarness.field(destination, "activeGroup");
        Actor cancel = null;
        for (Actor child : card.getChildren()) {
            if (child instanceof SquareButton && child != GameHarness.field(card, "okExecButton") && child != GameHarness.field(card, "ngExecButton")) {
                cancel = child;
            }
        }
        game.tapWhenReachable(cancel);
        final TravelCancelDialog dialog = game.awaitTop(TravelCancelDialog.class, 5);
        game.tapWhenReachable(GameHarness.find(dialog, CommonButton.class));
        game.await("the destination waiting", 5, () -> game.top() == travel && !game.rootStage().blockLayer.isVisible());
        final Object waiting = GameHarness.field(destination, "waitGroup");
        final TravelDestinationModel model = GameHarness.field(destination, "model");
        assertTrue(model.isWaiting() && model.getRestTime() > 0);
        final int ruby = game.rootStage().gameData.coreData.ruby;
        game.tapWhenReachable(GameHarness.find(GameHarness.field(destination, "waitGroup"), SquareButton.class));
        final SceneObject confirm = game.await("the ruby confirmation", 5, () -> game.top() != travel ? game.top() : null);
        game.tapWhenReachable(GameHarness.find(confirm, CommonButton.class));
        game.await("a new destination", 5, () -> game.top() == travel && !game.rootStage().blockLayer.isVisible()
                && !GameHarness.<Actor>field(destination, "waitGroup").isVisible());
        assertFalse(model.isWaiting() || model.isCanceled());
        assertTrue(game.rootStage().gameData.coreData.ruby < ruby);
    }

    static TravelScene openTravel(GameHarness game, FarmScene farm) {
        if (game.top() instanceof TravelScene) {
            return (TravelScene) game.top();
        }
        final int[] frames = {0};
        game.await("the travel button", 60, () -> {
            if (++frames[0] % 60 == 0 && game.top() != farm && !game.rootStage().blockLayer.isVisible()) {
                game.controller.get().onBackPressed();
            }
            return game.top() == farm && game.reachable(farm.iconLayer.farmIconLayer.travelButton);
        });
        game.tap(farm.iconLayer.farmIconLayer.travelButton);
        final TravelScene travel = game.awaitTop(TravelScene.class, 10);
        game.await("the scene shown", 5, () -> !game.rootStage().blockLayer.isVisible());
        return travel;
    }

    /**
     * A trip to the destination of the index: chosen, its short items bought, the walk tapped short, then
     * each scene it brings closed as a player does, until travel is ready again or the farm is back.
     * Returns the names of the scenes met.
     */
    static Set<String> travel(GameHarness game, FarmScene farm, TravelScene travel, int index) {
        final Actor card = GameHarness.field(GameHarness.<Array<TravelDestination>>field(travel, "destinations").get(index), "activeGroup");
        // The card's top (its name): the execute and cancel buttons sit at its foot.
        final Vector2 top = card.localToStageCoordinates(new Vector2(card.getWidth() / 2, card.getHeight() * 0.9f));
        game.tapAt(top.x, top.y);
        final Actor ok = GameHarness.field(card, "okExecButton");
        game.tapWhenReachable(ok.isVisible() ? ok : GameHarness.<Actor>field(card, "ngExecButton"));
        if (game.top() instanceof ShortItemDialog) {
            game.tapWhenReachable(((ShortItemDialog) game.top()).button);
        }
        final Set<String> seen = new LinkedHashSet<>();
        final int[] frames = {0};
        game.await("the trip over", 60, () -> {
            final SceneObject scene = game.top();
            seen.add(scene.getClass().getSimpleName().isEmpty() ? scene.getClass().getSuperclass().getSimpleName() : scene.getClass().getSimpleName());
            if (++frames[0] % 60 != 0 || game.rootStage().blockLayer.isVisible()) {
                return false;
            }
            if (scene == travel) {
                if (GameHarness.<Actor>field(travel, "iconLayer").isVisible()) {
                    return true;
                }
                game.tapAt(top.x, top.y);
            } else if (scene == farm) {
                // A level up on the trip tells its story over the farm: its talk is tapped on.
                if (farm.storyManager.isActive()) {
                    game.tapAt(640, 360);
                }
                return game.rootStage().popupLayer.getQueueSize() == 0 && game.reachable(farm.iconLayer.farmIconLayer.travelButton);
            } else if (scene instanceof TravelMeetScene) {
                game.tapAt(640, 360);
            } else if (scene instanceof CollectionScene) {
                game.tap(GameHarness.field(scene, "closeButton"));
            } else if (scene instanceof AbstractAnnouncement || scene instanceof EventScene) {
                // An offer that pops up on the farm is closed, not bought; the event's meter, once filled.
                game.tap(GameHarness.find(scene, CloseButton.class));
            } else {
                final Actor button = scene instanceof LevelUpScene ? GameHarness.find(scene, ReceiveButton.class)
                        : GameHarness.find(scene, CommonSmallButton.class);
                if (button != null) {
                    game.tap(button);
                } else {
                    game.tapAt(640, 360);
                }
            }
            return false;
        });
        return seen;
    }
}
