/*
 * Plays the game under Robolectric through a GameHarness and its test server, tapping actors found
 * in the scene tree as a player would. It covers following, visiting and unfollowing a player, the
 * invite and the neighbour's mystery box, the local notifications with their alarm and the inbox
 * mails, and the news page. FarmJobsTest and NewPlayerTest helpers bring each test to the farm.
 * The shared private helpers then open social tabs, tap partly covered actors, search the actor
 * tree depth first, and check a message dialog by comparing its drawn pixels with text drawn
 * afresh from the same localized key.
 */
package com.quatera.school;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.badlogic.gdx.Gdx;
import com.quatera.school.component.AbstractButton;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.FramedWebViewScene;
import com.quatera.school.component.RoundButton;
import com.quatera.school.component.SquareButton;
import com.quatera.school.component.ScrollPaneH;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.MessageDialog;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.InfoData;
import com.quatera.school.entity.SessionData;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.staticdata.BoxList;
import com.quatera.school.entity.staticdata.BoxListHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.LocalNotificationLogic;
import com.quatera.school.logic.MysteryBoxManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.logic.WarehouseManager;
import com.quatera.school.notification.MooService;
import com.quatera.school.notification.NotificationConstants;
import com.quatera.school.notification.NotificationServiceManager;
import com.quatera.school.scene.farm.AbstractFarmLayer;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.FarmScroll;
import com.quatera.school.scene.farm.farmlayer.deco.Func1Object;
import com.quatera.school.scene.info.InfoScene;
import com.quatera.school.scene.menu.MenuScene;
import com.quatera.school.scene.info.layout.MultipleReceiveDialog;
import com.quatera.school.scene.info.layout.ReceiveDialog;
import com.quatera.school.scene.info.layout.SingleReceiveButton;
import com.quatera.school.scene.info.layout.SingleReceiveDialog;
import com.quatera.school.scene.social.SocialDataManager;
import com.quatera.school.scene.social.SocialScene;
import com.quatera.school.scene.social.layout.FollowStatus;
import com.quatera.school.scene.social.layout.SocialComponent;
import com.quatera.school.scene.social.layout.SocialTab;
import com.quatera.school.scene.social.layout.UserStatus;
import com.quatera.school.scene.social.view.FriendViewFarmScene;
import com.quatera.school.scene.social.view.MBoxObject;
import com.quatera.school.scene.social.view.MBoxOpenScene;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The social screen (follows, search, friends' farms, the mystery box, invite) with a second
 * player on the server, and the inbox, news and notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialAndInboxTest {
    /**
     * The neighbour's code, matched by equality against each card's userModel.code to find the
     * neighbour's card in the follows and box tabs.
     */
    private static final String NEIGHBOUR = "@@@@@@";
    /**
     * JUnit 4 builds a new instance for every test, so each test drives its own harness and
     * server.
     */
    private final GameHarness game = new GameHarness();

    /**
     * Runs after every test, whether it passed or failed, so no game from one test is left running
     * into the next.
     */
    @After
    public void stop() throws Exception {
        game.stopAll();
    }

    @Test
    public void aPlayerFoundByCodeIsFollowedVisitedAndUnfollowed() throws Exception {
        final FarmScene farm = FarmJobsTest.farmAfterTutorial(game);
        final GameData gameData = game.rootStage().gameData;
        // The returned code is Bob's, and it is the only key later used to find his card and check
        // the follow list.
        final String bob = game.server.registerPlayer("Bob", 12, gameData.coreData.code);
        // A device set to Persian writes its own digits; the social screen's art is found all the same.
        final Locale locale = Locale.getDefault();
        // The default locale is restored in the finally block, so only the opening of the social
        // screen runs under Persian and later steps and tests keep the former locale.
        Locale.setDefault(new Locale("fa"));
        final SocialScene social;
        try {
            social = openSocial(farm);
        } finally {
            Locale.setDefault(locale);
        }

        final Group search = showTab(social, SocialComponent.TabType.SEARCH);
        // The malformed code is refused as soon as the prompt is answered, without a tap on OK, in
        // a dialog drawn at the wide 630 width (miniWindow false).
        searchFor(search, "ABC12");
        closeDialog("s_request_text19", false);
        // A well-formed code that matches no player is refused only after OK, in a dialog drawn at
        // the narrow 480 width.
        searchFor(search, "000000");
        game.tapWhenReachable(GameHarness.field(search, "okButton"));
        closeDialog("s_text3", true);
        // A code typed with spaces and in small letters is the code.
        searchFor(search, " " + bob.substring(0, 3).toLowerCase() + " " + bob.substring(3));
        game.tapWhenReachable(GameHarness.field(search, "okButton"));
        // await polls the supplier until it gives a non-null card, failing after 10 seconds.
        final UserStatus found = game.await("Bob found", 10, () -> status(search, bob));

        // The follow limits are the server's answers; then the follow goes through.
        game.server.setFollowLimits(0, 100);
        game.tapWhenReachable(GameHarness.find(found, FollowStatus.class));
        closeDialog("s_text1", true);
        game.server.setFollowLimits(100, 0);
        game.tapWhenReachable(GameHarness.find(found, FollowStatus.class));
        closeDialog("s_text2", true);
        game.server.setFollowLimits(100, 100);
        game.tapWhenReachable(GameHarness.find(found, FollowStatus.class));
        closeDialog("s_text24", true);
        // In libGDX, Array.contains with identity false compares with equals, so a string equal to
        // Bob's code matches even if it is a different instance.
        assertTrue(SocialDataManager.loadFollowingCodeArray(gameData).contains(bob, false));

        // Bob's farm from the server, back to the social screen, the neighbour's farm from the app.
        game.tapWhenReachable(found);
        // Tapping the card opens the friend's farm, whose user data arrives from the server some
        // time after the scene is on top.
        final FriendViewFarmScene bobsFarm = game.awaitTop(FriendViewFarmScene.class, 10);
        game.await("Bob's farm", 10, () -> bobsFarm.getCurrentUserData() != null);
        assertEquals(bob, bobsFarm.getCurrentUserData().coreData.code);
        // The RoundButton on the friend's farm leads back to the social screen.
        game.tapWhenReachable(GameHarness.find(bobsFarm, RoundButton.class));
        final SocialScene again = game.awaitTop(SocialScene.class, 10);
        final Group follows = showTab(again, SocialComponent.TabType.FOLLOW);
        game.await("Bob in the follows", 10, () -> status(follows, bob));
        // The neighbour's farm reuses the same FriendViewFarmScene instance, so the wait checks
        // for that instance on top holding the neighbour's code.
        game.tapWhenReachable(game.await("the neighbour in the follows", 10, () -> status(follows, NEIGHBOUR)));
        game.await("the neighbour's farm", 10, () -> game.top() == bobsFarm && bobsFarm.getCurrentUserData() != null
                && NEIGHBOUR.equals(bobsFarm.getCurrentUserData().coreData.code));
        game.tapWhenReachable(GameHarness.find(bobsFarm, RoundButton.class));

        // Unfollow from the follows.
        final SocialScene third = game.awaitTop(SocialScene.class, 10);
        final Group list = showTab(third, SocialComponent.TabType.FOLLOW);
        game.await("the follows listed", 10, () -> status(list, NEIGHBOUR) != null && status(list, bob) != null);
        // The FollowStatus on a card already followed is the unfollow control, confirmed by the
        // s_text28 dialog.
        game.tapWhenReachable(GameHarness.find(status(list, bob), FollowStatus.class));
        closeDialog("s_text28", true);
        assertFalse(SocialDataManager.loadFollowingCodeArray(gameData).contains(bob, false));
        // Back from the social screen returns to the friend's farm scene, and its SquareButton
        // leads home to the player's own farm.
        game.controller.get().onBackPressed();
        game.await("the neighbour's farm again", 5, () -> game.top() == bobsFarm);
        game.tapWhenReachable(GameHarness.find(bobsFarm, SquareButton.class));
        game.await("the farm again", 10, () -> game.top() == farm);
    }

    @Test
    public void aNewFollowerTheInviteTheHelpAndTheNeighboursMysteryBox() throws Exception {
        FarmJobsTest.farmAfterTutorial(game);
        final String me = game.rootStage().gameData.coreData.code;
        final String bob = game.server.registerPlayer("Bob", 12, me);
        // On the server Bob now follows the player, so the player has a new follower.
        game.server.follow(bob, me);
        // The followers are read at the start.
        game.stop();
        game.launch();
        // After the relaunch the title is tapped, and the farm is found by searching the root
        // layer rather than by the top scene.
        NewPlayerTest.tapTitle(game);
        final FarmScene farm = game.await("the farm", 60, () -> GameHarness.find(game.rootStage().rootLayer, FarmScene.class));
        FarmJobsTest.settle(game, farm);
        final GameData gameData = game.rootStage().gameData;
        final SocialScene social = openSocial(farm);
        final Group followers = showTab(social, SocialComponent.TabType.FOLLOWER);
        // The new mark on Bob's card shows that the follow arrived after the player last saw the
        // followers.
        assertTrue("new", game.await("Bob among the followers", 10, () -> status(followers, bob)).newMark.isVisible());

        // Invite: the code goes to the share sheet, or to the clipboard.
        final Group invite = showTab(social, SocialComponent.TabType.INVITE);
        game.tapWhenReachable(GameHarness.find(invite, SquareButton.class));
        // The share button starts a chooser; the text the player shares lies in the EXTRA_TEXT of
        // the wrapped EXTRA_INTENT and must contain the player's code.
        final Intent chooser = shadowOf(game.controller.get()).getNextStartedActivity();
        assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains(me));
        // The copy button puts the code on the libGDX clipboard and confirms with s_code_text13 at
        // the narrow width.
        game.tapWhenReachable(GameHarness.find(invite, CommonSmallButton.class));
        closeDialog("s_code_text13", true);
        assertEquals(me, Gdx.app.getClipboard().getContents());

        // The box tab: the help page, and the letter from the neighbour whose farm holds the box.
        final Group box = showTab(social, SocialComponent.TabType.BOX);
        // The box tab's RoundButton opens the help in a framed web view, and its CloseButton
        // returns to the social screen.
        game.tapWhenReachable(GameHarness.find(box, RoundButton.class));
        game.tapWhenReachable(GameHarness.find(game.awaitTop(FramedWebViewScene.class, 5), CloseButton.class));
        game.await("the social screen again", 5, () -> game.top() == social);
        // The box's place is rolled at random; places 2 and 3 lie under the friend panel at the farm's
        // lower edge, where no finger reaches them, so the roll is taken as the first place.
        gameData.userData.mbox.position = 0;
        game.tapWhenReachable(game.await("the neighbour's letter", 10, () -> status(box, NEIGHBOUR)));
        final FriendViewFarmScene neighbour = game.awaitTop(FriendViewFarmScene.class, 10);
        final MBoxObject mysteryBox = game.await("the box", 10, () -> GameHarness.find(neighbour, MBoxObject.class));
        // The player drags the farm to the box.
        final float scale = GameHarness.<AbstractFarmLayer>field(neighbour, "farmLayer").farmScale;
        final FarmScroll scroll = GameHarness.field(neighbour, "scroll");
        scroll.scrollTo(mysteryBox.getX() * scale, mysteryBox.getY() * scale, 100, 100, true, true);
        // The tap waits until the smooth scroll has reached its target, since a tap on a box still
        // moving on screen could miss it.
        game.await("the farm still", 10, () -> scroll.getVisualScrollX() == scroll.getScrollX() && scroll.getVisualScrollY() == scroll.getScrollY());
        // The shell count is taken before the box opens, so the gain can be checked against the
        // box's value.
        final int shell = gameData.coreData.shell;
        tapVisiblePart(mysteryBox);
        final MBoxOpenScene open = game.awaitTop(MBoxOpenScene.class, 10);
        // Each poll taps the screen centre once and ends when the opening scene is no longer on
        // top, however many taps the opening takes.
        game.await("the box opened", 10, () -> {
            game.tapAt(RootStage.GAME_WIDTH / 2f, RootStage.GAME_HEIGHT / 2f);
            return game.top() != open;
        });
        // The box given is looked up by the id stored in the mbox data; the test expects type 1,
        // whose value is added to the shells.
        final BoxList given = BoxListHolder.INSTANCE.findById(gameData.userData.mbox.current_box_id);
        assertEquals(1, given.item_type);
        assertEquals(shell + given.value, gameData.coreData.shell);
        assertFalse(MysteryBoxManager.existsNewBox(gameData));
    }

    @Test
    public void thePauseSchedulesTheNotificationsAndBringsTheMailsReceivedOneAndAll() throws Exception {
        final FarmScene farm = FarmJobsTest.farmAfterTutorial(game);
        final GameData gameData = game.rootStage().gameData;
        final String code = gameData.coreData.code;
        // Three mails with reward types 3, 4 and 5; the last carries item id 10001, which the
        // warehouse count checks later.
        game.server.sendMail(code, "Shells", 3, "0", 100);
        game.server.sendMail(code, "Rubies", 4, "0", 5);
        game.server.sendMail(code, "Shovels", 5, "10001", 2);

        // The player sows carrots (two minutes), the work the notifications will announce.
        final Func1Object field = GameHarness.find(farm.farmLayer.decoLayer, Func1Object.class);
        final TileData td = GameHarness.field(field, "td");
        farm.scrollToImmediate(td.x, td.y, 0);
        game.tapWhenReachable(field);
        final SceneObject window = FarmJobsTest.awaitTopNamed(game, "FunctionWindow");
        final ScrollPaneH crops = game.await("the crops", 5, () -> GameHarness.find(window, ScrollPaneH.class));
        // The second button in the crop list is taken to be the carrots, which the wait confirms
        // through item id 2.
        game.tapWhenReachable(all(crops, AbstractButton.class::isInstance).get(1));
        game.await("the carrots sown", 5, () -> td.item_id == 2);

        // With the finish notifications turned off in the settings, a pause schedules none.
        final Application app = RuntimeEnvironment.getApplication();
        game.tapWhenReachable(farm.iconLayer.farmIconLayer.menuButton);
        // The first menu item opens the settings.
        game.tapWhenReachable(menuItems(game.awaitTop(MenuScene.class, 10)).get(0));
        final Group settingLayer = GameHarness.field(game.top(), "settingLayer");
        final Array<Actor> settings = game.await("the settings", 5, () -> {
            // Setting buttons are recognised by their superclass's simple name, and the list is
            // returned only once all three are present; the third toggles the finish
            // notifications.
            final Array<Actor> found = all(settingLayer, button -> button.getClass().getSuperclass().getSimpleName().equals("SettingButton"));
            return found.size == 3 ? found : null;
        });
        game.tapWhenReachable(settings.get(2));
        assertFalse(gameData.localSaveData.setting_data.finish_notification);
        game.pause();
        // Idling the main looper runs the work that the pause posted, before the stored
        // notification data is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NotificationServiceManager.getNotificationData(app).isEmpty());
        game.controller.resume();
        // The toggle is tapped again to turn the notifications back on before the second pause.
        game.tapWhenReachable(settings.get(2));
        FarmJobsTest.settle(game, farm);

        // On pause the save's answer lists the mails, and the alarm for the local notifications is set.
        game.pause();
        shadowOf(Looper.getMainLooper()).idle();
        final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The alarm that the pause set repeats at NotificationConstants.INTERVAL.
        final ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(NotificationConstants.INTERVAL, alarm.interval);
        final List<LocalNotificationLogic.NotificationData> due = NotificationServiceManager.getNotificationData(app);
        assertFalse(due.isEmpty());
        // The carrots' time comes as the pause begins: the alarm's service shows the notification.
        for (LocalNotificationLogic.NotificationData data : due) {
            // Moving every entry's time to the last check time makes all of them due at once when
            // the service runs.
            data.time = NotificationServiceManager.getLastTime(app);
        }
        NotificationServiceManager.putNotificationData(app, due);
        // The alarm's saved intent starts MooService directly, without waiting for the alarm to
        // fire; the notification shown carries the text of the last entry in the list.
        Robolectric.buildService(MooService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
        final Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(NotificationConstants.LOCAL_NOTIFICATION_ID);
        assertEquals(due.get(due.size() - 1).text, shadowOf(shown).getContentText());
        // Back in the game the alarm stops; a restart of the phone sets it again.
        game.controller.resume();
        // Resuming cancels the alarm; the boot broadcast schedules it again without the game being
        // paused.
        game.await("the alarm stopped", 5, () -> alarms.peekNextScheduledAlarm() == null);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        game.await("the alarm set again", 5, () -> alarms.peekNextScheduledAlarm() != null);

        // The three mails reach the session's mail list from the answer to the save sent on pause.
        game.await("the mails", 10, () -> gameData.sessionData.mailList.size == 3);
        game.tapWhenReachable(GameHarness.field(farm.mainStatus, "infoButton"));
        final InfoScene inbox = game.awaitTop(InfoScene.class, 10);
        // Opening the inbox for the first time brings its help; once the help is read, story step
        // 16 reaches 100.
        FarmJobsTest.readHelp(game, farm);
        assertEquals(100, UserDataManager.getStoryProgress(gameData, 16));
        final int shell = gameData.coreData.shell;
        final Actor shellRow = game.await("the shell row", 10, () -> {
            for (Actor row : inbox.actorArray) {
                // The shell mail's row is the one whose private InfoData has reward type 3; rows
                // may not all be built when the inbox first appears, so the search is polled.
                if (GameHarness.<InfoData>field(row, "infoData").rewardType == 3) {
                    return row;
                }
            }
            return null;
        });
        // Receiving one mail adds its 100 shells and removes it on the server, leaving two.
        game.tapWhenReachable(GameHarness.find((Group) shellRow, SingleReceiveButton.class));
        closeReceiveDialog(SingleReceiveDialog.class);
        assertEquals(shell + 100, gameData.coreData.shell);
        assertEquals(2, game.server.mailCount(code));

        final int ruby = gameData.coreData.ruby;
        final int shovels = WarehouseManager.getWarehouse(gameData, 10001);
        // The receive-all button collects the remaining ruby and shovel mails, emptying both the
        // server's mail box and the local list.
        game.tapWhenReachable(GameHarness.field(inbox, "multipleReceiveButton"));
        closeReceiveDialog(MultipleReceiveDialog.class);
        assertEquals(ruby + 5, gameData.coreData.ruby);
        assertEquals(shovels + 2, WarehouseManager.getWarehouse(gameData, 10001));
        assertEquals(0, game.server.mailCount(code));
        assertEquals(0, gameData.sessionData.mailList.size);
    }

    @Test
    public void theNewsShowsAfterTheTutorialAndFromTheMenuAndLinksElsewhereOpenTheBrowser() throws Exception {
        game.start();
        final FarmScene farm = NewPlayerTest.startNewGame(game);
        final GameData gameData = game.rootStage().gameData;
        // The tutorial is played until its progress reaches 100 with no story running, and either
        // the farm or a web page is on top.
        NewPlayerTest.playTutorial(game, () -> gameData.coreData.tutorial_progress >= 100 && !farm.storyManager.isActive()
                && (game.top() == farm || game.top() instanceof FramedWebViewScene));
        // The automatic pop-ups come in turn; the news page (never shown before) is among them.
        final FramedWebViewScene news = awaitNews(farm);
        // Showing the news records the page's last-modified time in the user data.
        assertTrue(gameData.userData.news_data.last_modified > 0);
        // The framed scene's webView field holds a wrapper whose own webView field is the Android
        // WebView.
        final WebView page = game.await("the page", 5, () -> GameHarness.<WebView>field(GameHarness.field(news, "webView"), "webView"));
        final WebViewClient client = shadowOf(page).getWebViewClient();
        // A link on the news host stays in the view (false), while a link to another host is
        // handled by the client (true), which starts an activity with that URL.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://assets.example/news/older.html"));
        assertTrue(client.shouldOverrideUrlLoading(page, "https://elsewhere.example.org/"));
        assertEquals("https://elsewhere.example.org/", shadowOf(game.controller.get()).getNextStartedActivity().getDataString());
        game.tapWhenReachable(GameHarness.find(news, CloseButton.class));
        game.await("the farm again", 10, () -> game.top() == farm);

        game.tapWhenReachable(farm.iconLayer.farmIconLayer.menuButton);
        final MenuScene menu = game.awaitTop(MenuScene.class, 10);
        // The second menu item opens the news; closing it returns to the menu rather than to the
        // farm.
        game.tapWhenReachable(menuItems(menu).get(1));
        game.tapWhenReachable(GameHarness.find(game.awaitTop(FramedWebViewScene.class, 10), CloseButton.class));
        game.await("the menu again", 10, () -> game.top() == menu);

        // The next start within six hours, the page unchanged, shows no news; six hours later it does.
        final long shown = gameData.userData.news_data.last_show;
        // A restart straight away keeps last_show unchanged, because the page was last shown less
        // than six hours before.
        FarmJobsTest.settle(game, restart());
        assertEquals(shown, game.rootStage().gameData.userData.news_data.last_show);
        // The last show time is moved six hours back, and the save is flagged as modified so the
        // change is carried through the restart, after which the news shows again and last_show
        // moves forward.
        game.rootStage().gameData.userData.news_data.last_show -= TimeUnit.HOURS.toMillis(6);
        game.rootStage().gameData.sessionData.isModifySaveData = true;
        awaitNews(restart());
        assertTrue(game.rootStage().gameData.userData.news_data.last_show > shown);
    }

    /** The menu's items in their order (settings, news, ...). */
    private static Array<RoundButton> menuItems(MenuScene menu) {
        // Each child group of the menu's main layer that holds a RoundButton adds the first one
        // found in it, so the list follows the children's order.
        final Array<RoundButton> items = new Array<>();
        for (Actor item : GameHarness.<Group>field(menu, "mainLayer").getChildren()) {
            if (item instanceof Group && GameHarness.find((Group) item, RoundButton.class) != null) {
                items.add(GameHarness.find((Group) item, RoundButton.class));
            }
        }
        return items;
    }

    /**
     * Pop-ups shown after the tutorial come one at a time before the news; each poll returns the
     * web scene once it is on top.
     */
    private FramedWebViewScene awaitNews(FarmScene farm) {
        return game.await("the news", 60, () -> {
            if (game.top() instanceof FramedWebViewScene) {
                return (FramedWebViewScene) game.top();
            }
            // Any other scene on top is dismissed with back, but not while the block layer is
            // showing, so back is pressed only when the game takes input; the whole wait is
            // allowed 60 seconds.
            if (game.top() != farm && !game.rootStage().blockLayer.isVisible()) {
                game.controller.get().onBackPressed();
            }
            return null;
        });
    }

    /** The app goes to the background, its save is sent, and it starts again to the farm. */
    private FarmScene restart() throws Exception {
        // The session is held before the stop, because after the relaunch the root stage holds new
        // game data and the old session's send time would not be seen.
        final SessionData session = game.rootStage().gameData.sessionData;
        game.pause();
        game.controller.resume();
        // The game is stopped only after a save has been sent successfully, so the relaunch loads
        // the state this test changed.
        game.await("the save", 10, () -> session.lastMillisToSendSavedataSuccess > 0);
        game.stop();
        game.launch();
        NewPlayerTest.tapTitle(game);
        return game.await("the farm", 60, () -> GameHarness.find(game.rootStage().rootLayer, FarmScene.class));
    }

    private void closeReceiveDialog(Class<? extends ReceiveDialog> type) {
        // Single and multiple receive dialogs both close through their own SingleReceiveButton;
        // the wait ends when the dialog is no longer on top.
        final ReceiveDialog dialog = game.awaitTop(type, 10);
        game.tapWhenReachable(GameHarness.find(dialog, SingleReceiveButton.class));
        game.await(type.getSimpleName() + " closed", 5, () -> game.top() != dialog);
    }

    private SocialScene openSocial(FarmScene farm) {
        // The social button opens the scene; FarmJobsTest.readHelp is then called before the scene
        // is returned to the test.
        game.tapWhenReachable(farm.iconLayer.farmIconLayer.socialButton);
        final SocialScene social = game.awaitTop(SocialScene.class, 10);
        FarmJobsTest.readHelp(game, farm);
        return social;
    }

    /** Taps the tab and returns its panel. */
    private Group showTab(SocialScene social, SocialComponent.TabType type) {
        final SocialComponent bar = GameHarness.field(social, "socialComponent");
        // Taps wait until the bar has no actions left, since a tab still sliding in would move
        // away from the point being tapped.
        game.await("the social bar up", 5, () -> !bar.hasActions());
        // The open panel lies over the lower half of the tabs; the player taps a tab's upper part.
        tapVisiblePart(GameHarness.<ObjectMap<SocialComponent.TabType, SocialTab>>field(bar, "tabs").get(type));
        // The panel is taken from the bar's components map; the wait retries until the tapped
        // tab's entry exists.
        return game.await(type + " panel", 5, () -> (Group) GameHarness.<ObjectMap<SocialComponent.TabType, Actor>>field(bar, "components").get(type));
    }

    /** Taps the actor where a finger reaches it, from its top down (part of it may lie under other actors). */
    private void tapVisiblePart(Actor actor) {
        // Points across the width are tried from the centre outward; rows run from 0.9 of the
        // height downward in steps of 0.2, giving 0.9, 0.7, 0.5, 0.3 and 0.1, so up to 25 points
        // are tried.
        final float[] across = {0.5f, 0.25f, 0.75f, 0.1f, 0.9f};
        final Vector2 point = game.await("a visible part of " + actor, 10, () -> {
            for (float y = 0.9f; y > 0; y -= 0.2f) {
                for (float x : across) {
                    final Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() * x, actor.getHeight() * y));
                    // A hit on the actor or on any child of it counts, found by walking up from
                    // the hit actor through its parents; hits are tested only on touchable actors.
                    for (Actor hit = game.rootStage().hit(p.x, p.y, true); hit != null; hit = hit.getParent()) {
                        if (hit == actor) {
                            return p;
                        }
                    }
                }
            }
            return null;
        });
        // The tap goes to the first point found where the stage's hit test reaches the actor.
        game.tapAt(point.x, point.y);
    }

    /** Types the code into the search box's prompt. */
    private void searchFor(Group search, String code) {
        game.tapWhenReachable(searchBox(search));
        // The tap on the box opens a text prompt, which the helper from TransferCodeInputTest
        // answers with the code.
        TransferCodeInputTest.answerPrompt(game, code);
    }

    private Actor searchBox(Group search) {
        final Actor ok = GameHarness.field(search, "okButton");
        for (Actor child : search.getChildren()) {
            // The search box is told apart from the OK button by holding the panel's
            // inputCodeTextObject; if no child matches, the test fails with an AssertionError.
            if (child instanceof AbstractButton && child != ok
                    && GameHarness.find((Group) child, TextObject.class) == GameHarness.field(search, "inputCodeTextObject")) {
                return child;
            }
        }
        throw new AssertionError("no search box");
    }

    /** The card of the player with the code under the group, if shown. */
    private static UserStatus status(Group root, String code) {
        // Only the first match in depth-first order is returned; null lets await keep polling
        // until the card appears.
        final Array<Actor> found = all(root, actor -> actor instanceof UserStatus && ((UserStatus) actor).userModel.code.equals(code));
        return found.isEmpty() ? null : (UserStatus) found.first();
    }

    /** The actors under root that pass the test, depth first. */
    private static Array<Actor> all(Group root, Predicate<Actor> test) {
        final Array<Actor> found = new Array<>();
        for (Actor child : root.getChildren()) {
            // A parent that passes is added before any of its descendants, and every Group is
            // searched whether or not it passed.
            if (test.test(child)) {
                found.add(child);
            }
            if (child instanceof Group) {
                found.addAll(all((Group) child, test));
            }
        }
        return found;
    }

    /** Waits for the message dialog with the text of the key (drawn as the dialog draws it) and taps its OK. */
    private void closeDialog(String key, boolean miniWindow) {
        // The wait ends only when a MessageDialog is on top and its content text has been set,
        // since comparing pixels earlier would fail.
        final MessageDialog dialog = game.await(key + " dialog", 10, () -> game.top() instanceof MessageDialog
                && GameHarness.field(game.top(), "content") != null ? (MessageDialog) game.top() : null);
        // The expected text is drawn with the font, size 27, centring, white and wrap width (480
        // for a mini window, 630 otherwise) used for the check, so equal pixel bytes mean equal
        // text and layout.
        final TextObject expected = new TextObject(game.rootStage(), 1024, 256);
        expected.setFont(1);
        expected.setText(LocalizeHolder.INSTANCE.getText(key), 27, Align.center, Color.WHITE, miniWindow ? 480 : 630);
        assertArrayEquals(key, pixels(GameHarness.field(expected, "pmap")),
                pixels(GameHarness.field(GameHarness.<TextObject>field(dialog, "content"), "pmap")));
        // The expected TextObject is disposed, as it is used only for this comparison.
        expected.dispose();
        game.tapWhenReachable(dialog.okButton);
        game.await(key + " closed", 5, () -> game.top() != dialog);
    }

    private static byte[] pixels(Pixmap pixmap) {
        // A duplicate shares the pixel bytes but has its own position, so rewinding and reading it
        // leaves the pixmap's own buffer position where it was.
        final ByteBuffer buffer = pixmap.getPixels().duplicate();
        buffer.rewind();
        final byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }
}
