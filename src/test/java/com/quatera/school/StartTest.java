package com.quatera.school;

import static org.junit.Assert.assertFalse;

import com.quatera.school.scene.logo.LogoScene;
import com.quatera.school.scene.movie.OpeningMovieScene;
import com.quatera.school.scene.title.TitleScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        game.start();
        game.awaitTop(LogoScene.class, 5);
        game.awaitTop(OpeningMovieScene.class, 10);
        game.awaitTop(TitleScene.class, 60);

        game.stop();
        game.launch();
        game.awaitTop(LogoScene.class, 5);
        game.await("no movie on a later run", 10, () -> {
            assertFalse(game.top() instanceof OpeningMovieScene);
            return game.top() instanceof TitleScene;
        });
    }
}
