package com.quatera.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.ProgressBar;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.TutorialArrow;
import com.quatera.school.scene.farm.TutorialScriptListener;
import com.quatera.school.scene.title.TitleScene;
import com.quatera.school.scene.travel.TravelScene;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A first start: the title tap registers the player, the listed files are downloaded and unpacked,
 * and the farm opens in the first tutorial.
 */
@RunWith(RobolectricTestRunner.class)
public class NewPlayerTest {
    private final GameHarness game = new GameHarness();

    @After
    public void stop() throws Exception {
        game.stopAll();
    }

    @Test
    public void titleTapRegistersDownloadsAndOpensTheFarmInTheTutorial() throws Exception {
        game.start();
        final FarmScene farm = startNewGame(game);
        assertTrue(farm.storyManager.isActive());
        assertEquals(TutorialScriptListener.STORY_ID, farm.storyManager.story_id);
        assertEquals(TutorialScriptListener.PROGRESS_START, game.rootStage().gameData.coreData.tutorial_progress);
        // The guide talks, then the story opens the travel scene and points at its destination.
        playTutorial(game, () -> game.top() instanceof TravelScene
                && game.rootStage().gameData.coreData.tutorial_progress > TutorialScriptListener.PROGRESS_OPEN_TRAVEL);
    }

    /** Title tap to the farm of a new player, checking registration and the download on the way. */
    static FarmScene startNewGame(GameHarness game) throws Exception {
        tapTitle(game);
        final CommonSmallButton ok = game.await("download confirm dialog", 30,
                () -> game.top() == null ? null : GameHarness.find(game.top(), CommonSmallButton.class));
        final String code = game.rootStage().gameData.localSaveData.code;
        assertNotNull("x/user/begin registered the player", game.server.savedCoreData(code));
        game.await("dialog opened", 5, () -> !game.rootStage().blockLayer.isVisible());
        game.tap(ok);

        final Class<?> downloadScene = Class.forName("com.quatera.school.scene.title.DownloadScene");
        final SceneObject download = game.await("download scene", 10, () -> downloadScene.isInstance(game.top()) ? game.top() : null);
        final ProgressBar progress = GameHarness.find(download, ProgressBar.class);
        // Done: the bar is full and a tap beside the info window starts the game.
        game.await("download complete", 30, () -> {
            final Rectangle shown = GameHarness.field(progress, "localRect");
            final AtlasImage bar = GameHarness.field(progress, "bar");
            final Actor hit = game.rootStage().hit(20, 20, true);
            return shown.width == bar.getWidth() && hit != null && hit.getClass() == Actor.class;
        });
        game.tapAt(20, 20);
        final FarmScene farm = game.awaitTop(FarmScene.class, 30);

        // The downloaded archives passed their MD5 check and were unpacked into the atlases in use.
        final String local = Gdx.files.local("").file().getAbsolutePath();
        for (String atlas : new String[]{TextureAtlasConstants.DECO, TextureAtlasConstants.CHARA, TextureAtlasConstants.HOME_DECO}) {
            assertTrue(atlas, atlas.startsWith(local) && game.rootStage().assetManager.isLoaded(atlas, TextureAtlas.class));
        }
        return farm;
    }

    static void tapTitle(GameHarness game) {
        game.awaitTop(TitleScene.class, 90);
        game.await("title shown", 5, () -> !game.rootStage().fadeLayer.isVisible());
        game.tapAt(RootStage.GAME_WIDTH / 2f, RootStage.GAME_HEIGHT / 2f);
    }

    /**
     * Plays the tutorial as a player follows it, twice a second until done: the place the arrow
     * points at, else the OK of the deco being placed, else the button of the scene shown, else the
     * middle of the screen (talk balloons).
     */
    static void playTutorial(GameHarness game, BooleanSupplier done) {
        for (int step = 0; step < 240; step++) {
            for (int i = 0; i < 30; i++) {
                if (done.getAsBoolean()) {
                    return;
                }
                game.frame();
            }
            final SceneObject top = game.top();
            final TutorialArrow arrow = findShown(game.rootStage().getRoot(), TutorialArrow.class);
            Actor button = null;
            if (arrow != null) {
                button = arrow.getParent();
            } else if (top instanceof FarmScene && ((FarmScene) top).moveTool.isVisible()) {
                button = ((FarmScene) top).moveTool.getChildren().peek();
            } else if (!(top instanceof FarmScene)) {
                button = findShown(top, CommonSmallButton.class);
                if (button == null) {
                    button = findShown(top, CommonButton.class);
                }
            }
            if (button != null) {
                game.tap(button);
            } else {
                game.tapAt(RootStage.GAME_WIDTH / 2f, RootStage.GAME_HEIGHT / 2f);
            }
        }
        throw new AssertionError("the tutorial did not get there; top scene: " + game.top()
                + ", tutorial_progress " + game.rootStage().gameData.coreData.tutorial_progress);
    }

    /** The first visible actor of the type under root, depth first. */
    private static <T extends Actor> T findShown(Group root, Class<T> type) {
        for (Actor child : root.getChildren()) {
            if (!child.isVisible()) {
                continue;
            }
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Group) {
                final T found = findShown((Group) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
