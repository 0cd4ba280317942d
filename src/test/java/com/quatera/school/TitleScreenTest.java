/*
 * Exercises what the title screen itself does once the game has reached it. Web buttons must start
 * ACTION_VIEW intents with fixed URLs, and back with OK on the quit dialog must finish the
 * activity. Deleting the local data needs two confirmations, and a start is then refused. A device
 * language changed between runs brings up an alert instead of a game. Widgets are reached by
 * private field name through GameHarness.field. okOf finds a dialog's OK button by the method its
 * class was declared in.
 */
package com.quatera.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.component.AbstractButton;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.dialog.MessageDialog;
import com.quatera.school.component.dialog.TwoButtonDialog;
import com.quatera.school.entity.LocalSaveData;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.scene.title.QuitDialog;
import com.quatera.school.scene.title.TitleScene;

import java.lang.reflect.Method;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The title's own jobs: web links, quit on back, deleting the local data, the language-changed alert. */
@RunWith(RobolectricTestRunner.class)
public class TitleScreenTest {
    private final GameHarness game = new GameHarness();
    /**
     * The JVM default locale is global, so it is saved here and put back after each test.
     */
    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void stop() throws Exception {
        game.stopAll();
        // Undoes the Locale.setDefault of the language test, so later tests see the device locale.
        Locale.setDefault(deviceLocale);
    }

    @Test
    public void faqAndPrivacyOpenTheBrowserAndBackAsksToQuit() throws Exception {
        game.start();
        final TitleScene title = game.awaitTop(TitleScene.class, 60);
        game.tapWhenReachable(GameHarness.field(title, "faq"));
        assertBrowserOpened("https://www.school.example/en/support/index.html");
        game.tapWhenReachable(GameHarness.field(title, "privacyPolicyButton"));
        assertBrowserOpened("https://www.school.example/en/privacy/index.html");

        // Back on the title asks to quit instead of leaving at once.
        game.controller.get().onBackPressed();
        final QuitDialog quit = game.awaitTop(QuitDialog.class, 5);
        game.tapWhenReachable(quit.okButton);
        // isFinishing turns true once the activity has called finish.
        game.await("the app to close", 5, () -> game.controller.get().isFinishing());
    }

    @Test
    public void deletingTheLocalDataTakesTwoConfirmations() throws Exception {
        game.start();
        final TitleScene title = game.awaitTop(TitleScene.class, 60);
        final AbstractButton delete = GameHarness.field(title, "userDeleteButton");
        // Without a registered player the delete button is hidden.
        assertFalse("no delete button without a player", delete.isVisible());
        // a new player, then back to the title from the download question
        game.tapWhenReachable(GameHarness.field(title, "touchArea"));
        final SceneObject download = game.await("the download question", 30,
                () -> game.top() != title && game.top().getClass().getSuperclass().getSimpleName().equals("DownloadConfirmDialog") ? game.top() : null);
        // Closing the dialog rather than accepting the download returns to the title with the new
        // player kept.
        game.tapWhenReachable(GameHarness.find(download, CloseButton.class));
        game.awaitTop(TitleScene.class, 5);
        final String code = game.rootStage().gameData.localSaveData.code;
        // Registering gave the player a six-character code.
        assertEquals(6, code.length());

        game.tapWhenReachable(GameHarness.field(title, "userDeleteButton"));
        final TwoButtonDialog sure = game.awaitTop(TwoButtonDialog.class, 5);
        // okOf is used because TwoButtonDialog has no public OK field.
        game.tapWhenReachable(okOf(sure));
        // The second dialog is another TwoButtonDialog, so it is told apart by identity from the
        // first.
        final TwoButtonDialog really = game.await("the second confirmation", 5,
                () -> game.top() instanceof TwoButtonDialog && game.top() != sure ? (TwoButtonDialog) game.top() : null);
        assertFalse("not deleted before the second OK", game.rootStage().gameData.localSaveData.user_data_delete);
        game.tapWhenReachable(okOf(really));
        final MessageDialog deleted = game.awaitTop(MessageDialog.class, 5);
        // The flag is also read through saveDataManager.getLocalSaveData, not only from gameData.
        final LocalSaveData saved = game.rootStage().saveDataManager.getLocalSaveData();
        assertTrue(saved.user_data_delete);
        game.tapWhenReachable(deleted.okButton);
        game.awaitTop(TitleScene.class, 5);
        // The delete button hides again once the data is marked deleted.
        assertFalse(((Actor) GameHarness.field(title, "userDeleteButton")).isVisible());

        game.tapWhenReachable(GameHarness.field(title, "touchArea"));
        final MessageDialog refused = game.awaitTop(MessageDialog.class, 5);
        // The refusal is a MessageDialog declared inside TitleScene, which its "TitleScene$" name
        // prefix shows.
        assertTrue("a start is refused", refused.getClass().getName().startsWith(TitleScene.class.getName() + "$"));
        // Marking the data deleted does not clear the code, and the refused start registered no
        // new one.
        assertEquals(code, game.rootStage().gameData.localSaveData.code);
    }

    @Test
    public void aDeviceLanguageChangedSinceTheAppStartedShowsTheAlert() throws Exception {
        game.start();
        game.awaitTop(TitleScene.class, 60);
        game.stop();
        // Both the Robolectric resource qualifiers and the JVM default locale become Japanese
        // before the relaunch. The app then sees a language different from that of the first run.
        RuntimeEnvironment.setQualifiers("ja");
        Locale.setDefault(Locale.JAPAN);
        game.launch();
        final TitleScene title = game.awaitTop(TitleScene.class, 60);
        game.tapWhenReachable(GameHarness.field(title, "touchArea"));
        // Any scene other than the title taking the top counts as the alert; its class is checked
        // by name next.
        final SceneObject alert = game.await("the language alert", 5, () -> game.top() != title ? game.top() : null);
        assertEquals("LangAlertDialog", alert.getClass().getSimpleName());
        // The alert stops the start before any player code is made.
        assertNull("no game started", game.rootStage().gameData.localSaveData.code);
        game.tapWhenReachable(GameHarness.find(alert, CommonButton.class));
        game.awaitTop(TitleScene.class, 5);
    }

    /** The dialog's OK button (the one built by deplayOkButton). */
    private static Actor okOf(Group dialog) {
        // Depth-first over the children: the first match in child order wins.
        for (Actor actor : dialog.getChildren()) {
            // getEnclosingMethod is non-null only for a local or anonymous class declared inside a
            // method. That is how a button built in deplayOkButton is recognized.
            final Method builder = actor.getClass().getEnclosingMethod();
            if (builder != null && builder.getName().equals("deplayOkButton")) {
                return actor;
            }
            final Actor inside = actor instanceof Group ? okOf((Group) actor) : null;
            if (inside != null) {
                return inside;
            }
        }
        // null when no actor in the tree was built by deplayOkButton.
        return null;
    }

    private void assertBrowserOpened(String url) {
        // getNextStartedActivity removes the intent it returns. Each call here therefore reads the
        // next link's intent in order: FAQ first, then the privacy policy.
        final Intent intent = game.await("the browser", 5, () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
