/*
 * Launches the app through the harness and follows the top scene. The first run shows the logo,
 * then the opening movie, then the title. A relaunch shows the logo and reaches the title with no
 * movie. A pause, resume and back key straight after setup, with the surface upright, must throw
 * nothing.
 */
package com.quatera.school;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.quatera.school.host.GdxDriver;

import com.quatera.school.scene.logo.LogoScene;
import com.quatera.school.scene.movie.OpeningMovieScene;
import com.quatera.school.scene.title.TitleScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** The app starts from AndroidLauncher: logo, the opening movie on the first run only, then the title. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final GameHarness game = new GameHarness();

    @After
    public void stop() throws Exception {
        game.stopAll();
    }

    @Test
    public void logoThenMovieOnFirstRunThenTitle() throws Exception {
        // game.start() is the full launch, leading to the logo, the movie and the title.
        game.start();
        game.awaitTop(LogoScene.class, 5);
        game.awaitTop(OpeningMovieScene.class, 10);
        game.awaitTop(TitleScene.class, 60);

        // stop then launch restarts the app within the same test. What the first run saved is what
        // makes the movie skipped.
        game.stop();
        game.launch();
        game.awaitTop(LogoScene.class, 5);
        game.await("no movie on a later run", 10, () -> {
            // Asserting inside the poll fails at once if the movie ever reaches the top, not only
            // at the end.
            assertFalse(game.top() instanceof OpeningMovieScene);
            return game.top() instanceof TitleScene;
        });
    }

    /** Android may pause and resume the app, and the back key be pressed, while the screen is still upright. */
    @Test
    public void pauseResumeAndBackWhileUpright() throws Exception {
        final AtomicReference<Throwable> crash = new AtomicReference<>();
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Records any uncaught exception from any thread so the assertion below can fail on it.
        // The previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            game.server.start();
            System.setProperty("school.server", game.server.baseUrl());
            game.controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
            // 720 wide by 1280 high: an upright surface.
            GdxDriver.surfaceCreated(720, 1280);
            GdxDriver.withGlThreadStandIn(() -> game.controller.pause().resume());
            GdxDriver.frames(1);
            game.controller.get().onBackPressed();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertNull(crash.get());
        // Switching the surface to 1280 by 720, landscape, lets the start go on to the logo.
        GdxDriver.graphics().onSurfaceChanged(GdxDriver.GL10_STUB, 1280, 720);
        game.awaitTop(LogoScene.class, 5);
    }
}
