/*
 * Drives the game through a GameHarness into starts that fail, and checks which dialog appears and
 * that the player ends up back on the title. Each test waits up to 60 s for the TitleScene, then
 * changes the harness server or the "school.server" property, and taps the title's touchArea.
 * localSaveData.code is the measure of success: null means no player was registered by the failed
 * start. stop tears the harness down after every test.
 */
package com.quatera.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quatera.school.component.FramedWebViewScene;
import com.quatera.school.component.dialog.ForceUpdateDialog;
import com.quatera.school.component.dialog.MessageDialog;
import com.quatera.school.component.dialog.NetworkErrorDialog;
import com.quatera.school.component.dialog.ServerMaintenanceDialog;
import com.quatera.school.framework.SaveDataManager;
import com.quatera.school.scene.title.TitleScene;

import java.net.ServerSocket;
import java.time.Clock;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the title does when the start fails: no server, maintenance, an app too old, a wrong device clock. */
@RunWith(RobolectricTestRunner.class)
public class StartErrorsTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own harness.
     */
    private final GameHarness game = new GameHarness();

    @After
    public void stop() throws Exception {
        // Runs after every test, passing or failing, to end what the test started.
        game.stopAll();
    }

    @Test
    public void anUnreachableServerIsRetriedThenTheNetworkErrorLeadsBackToTheTitle() throws Exception {
        game.start();
        final TitleScene title = game.awaitTop(TitleScene.class, 60);
        final int closedPort;
        // Port 0 lets the OS pick a free port. Closing the socket at once leaves a port with no
        // listener, so the game's connections are refused rather than answered.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Points the school.server property, which these tests use to choose the game's server, at
        // the closed port.
        System.setProperty("school.server", "http://127.0.0.1:" + closedPort);
        game.tapWhenReachable(GameHarness.field(title, "touchArea"));
        // three retries, 5·n + 0..9 s after the n-th failure: at least 30 s of game time
        game.frameSeconds = 1 / 15f;
        // A one-element array, because the lambda may only capture an effectively final local.
        final int[] frames = {0};
        final NetworkErrorDialog error = game.await("the network error", 70, () -> {
            frames[0]++;
            return game.top() instanceof NetworkErrorDialog ? (NetworkErrorDialog) game.top() : null;
        });
        assertTrue("retried for " + frames[0] * game.frameSeconds + " s", frames[0] * game.frameSeconds >= 30);
        // Restores the normal 1/60 s step before tapping on.
        game.frameSeconds = 1 / 60f;
        game.tapWhenReachable(error.okButton);
        // The same TitleScene instance shows the dialog led back to the existing title rather than
        // to a new one.
        assertTrue(game.awaitTop(TitleScene.class, 5) == title);
        assertNull(game.rootStage().gameData.localSaveData.code);

        // Pointing back at the live server and tapping again shows the title still works after the
        // error. await polls until the code is non-null.
        System.setProperty("school.server", game.server.baseUrl());
        game.tapWhenReachable(GameHarness.field(title, "touchArea"));
        game.await("a start once the server answers", 10, () -> game.rootStage().gameData.localSaveData.code);
    }

    @Test
    public void maintenanceShowsItsNoticeThenTheNews() throws Exception {
        game.start();
        final TitleScene title = game.awaitTop(TitleScene.class, 60);
        game.server.setMaintenance(true);
        game.tapWhenReachable(GameHarness.field(title, "touchArea"));
        final ServerMaintenanceDialog notice = game.awaitTop(ServerMaintenanceDialog.class, 10);
        game.tapWhenReachable(notice.okButton);
        // OK on the maintenance notice opens the news in a framed web view.
        game.awaitTop(FramedWebViewScene.class, 5);
        // The title stays in rootLayer underneath the news.
        assertTrue(game.rootStage().rootLayer.getChildren().contains(title, true));
        assertNull(game.rootStage().gameData.localSaveData.code);
    }

    @Test
    public void loginRefusesAnAppTooOldAndAWrongDeviceClock() throws Exception {
        game.start();
        final TitleScene title = game.awaitTop(TitleScene.class, 60);
        // A minimum version the test takes to be above the app's own brings up the force-update
        // dialog.
        game.server.setMinimumVersion("1.0.1");
        game.tapWhenReachable(GameHarness.field(title, "touchArea"));
        final ForceUpdateDialog update = game.awaitTop(ForceUpdateDialog.class, 10);
        game.tapWhenReachable(update.okButton);
        // getNextStartedActivity returns null until an activity is started, so await polls until
        // OK has launched the store intent.
        final Intent store = game.await("the store", 5, () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("https://play.google.com/store/apps/details?id=com.quatera.school&hl=en", store.getDataString());
        game.awaitTop(TitleScene.class, 5);

        // Lowering the minimum lets the version through, so the clock check is the only one left
        // to fail.
        game.server.setMinimumVersion("1.0.0");
        game.server.setClock(Clock.offset(Clock.systemUTC(), Duration.ofHours(2)));
        // The first tap registered a player before the version was refused, so this second attempt
        // is a login of an existing player.
        assertNotNull("registered before the refused login", game.rootStage().gameData.localSaveData.code);
        game.tapWhenReachable(GameHarness.field(title, "touchArea"));
        final MessageDialog clock = game.awaitTop(MessageDialog.class, 10);
        // Of all MessageDialogs, the device-time one is told apart as a nested class of
        // SaveDataManager: its name starts with that class name plus "$".
        assertTrue("the device-time dialog", clock.getClass().getName().startsWith(SaveDataManager.class.getName() + "$"));
        game.tapWhenReachable(clock.okButton);
        game.awaitTop(TitleScene.class, 5);
    }
}
