package com.quatera.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.SoundPool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.RoundButton;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.LevelHolder;
import com.quatera.school.framework.PlatformServiceManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.levelup.LevelUpScene;
import com.quatera.school.scene.levelup.layout.ReceiveButton;
import com.quatera.school.scene.menu.MenuScene;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

/**
 * The sound settings as the player hears them, and Play Games achievements and leaderboards, whose
 * sign-in (a stand-in) never connects.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesAndSoundTest {
    private final GameHarness game = new GameHarness();

    @After
    public void stop() throws Exception {
        game.stopAll();
    }

    /**
     * BGM off stops the farm's music and SE off silences the buttons, its own switch first; both
     * hold after a new start and a pause. A level-up asks for the achievements, and the save after
     * it leaves them waiting for a sign-in. The switches turned on again bring music and sound back.
     */
    @Test
    public void theSoundSwitchesTakeEffectAndHoldAndALevelUpWaitsForASignIn() throws Exception {
        FarmScene farm = FarmJobsTest.farmAfterTutorial(game);
        final BgmManagerImpl firstBgm = (BgmManagerImpl) game.rootStage().bgmManager;
        game.await("the farm's music", 5, () -> firstBgm.currentBgm != null && firstBgm.currentBgm.isPlaying());
        Array<Actor> switches = openSettings(farm);
        final int played = soundsPlayed();
        game.tapWhenReachable(switches.get(0));
        assertTrue("the BGM switch sounds", soundsPlayed() > played);
        assertNull("the music stopped", firstBgm.currentBgm);
        game.tapWhenReachable(switches.get(1));
        final int silent = soundsPlayed();
        game.controller.get().onBackPressed();
        game.controller.get().onBackPressed();
        FarmJobsTest.settle(game, farm);
        assertEquals("no sound once SE is off", silent, soundsPlayed());

        // A new start: no title music, a silent start tap, a silent farm.
        game.stop();
        game.launch();
        NewPlayerTest.tapTitle(game);
        farm = game.await("the farm", 60, () -> GameHarness.find(game.rootStage().rootLayer, FarmScene.class));
        FarmJobsTest.settle(game, farm);
        final BgmManagerImpl bgm = (BgmManagerImpl) game.rootStage().bgmManager;
        assertNull(bgm.currentBgm);

        // A player of level 3 (second tutorial not begun) who has played up to the XP of level 4,
        // whose level-up brings no story.
        final GameData gameData = game.rootStage().gameData;
        final PlatformServiceManager playGames = game.rootStage().environment.getPlatformServiceManager();
        assertFalse(playGames.shouldAchieve());
        gameData.coreData.lv = 3;
        gameData.coreData.xp = LevelHolder.INSTANCE.findById(4).required_xp;
        game.tapWhenReachable(GameHarness.find(game.awaitTop(LevelUpScene.class, 10), ReceiveButton.class));
        assertTrue("the level-up asks for the achievements", playGames.shouldAchieve());
        FarmJobsTest.settle(game, farm);
        // The save on pause: not signed in, the achievements and scores wait for a sign-in.
        game.pause();
        game.controller.resume();
        game.await("the save", 10, () -> gameData.sessionData.lastMillisToSendSavedataSuccess > 0);
        assertFalse(playGames.isLogIn());
        assertTrue(playGames.shouldAchieve());
        assertEquals(4, game.server.savedCoreData(gameData.localSaveData.code).lv);
        assertNull("no music after the pause either", bgm.currentBgm);
        assertEquals(0, soundsPlayed());

        // Both on again: the farm's music plays, and the SE switch sounds.
        switches = openSettings(farm);
        game.tapWhenReachable(switches.get(0));
        game.await("the farm's music again", 5, () -> bgm.currentBgm != null && bgm.currentBgm.isPlaying());
        assertEquals(0, soundsPlayed());
        game.tapWhenReachable(switches.get(1));
        assertTrue("the SE switch sounds", soundsPlayed() > 0);
    }

    /** The menu's first entry, the settings; their first two switches are BGM and SE. */
    private Array<Actor> openSettings(FarmScene farm) {
        game.tapWhenReachable(farm.iconLayer.farmIconLayer.menuButton);
        final MenuScene menu = game.awaitTop(MenuScene.class, 5);
        game.tapWhenReachable(GameHarness.find(GameHarness.field(menu, "mainLayer"), RoundButton.class));
        final Group settings = GameHarness.field(menu, "settingLayer");
        game.await("the settings", 5, () -> settings.isVisible() && !game.rootStage().blockLayer.isVisible());
        final Array<Actor> switches = new Array<>();
        for (Actor child : settings.getChildren()) {
            if (child instanceof CommonSmallButton) {
                switches.add(child);
            }
        }
        return switches;
    }

    /** Sounds the device's sound pool has played since this start. */
    private static int soundsPlayed() {
        final SoundPool pool = GameHarness.field(Gdx.audio, "soundPool");
        return GameHarness.<List<?>>field(Shadow.extract(pool), "playedSounds").size();
    }
}
