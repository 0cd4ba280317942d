/*
 * Drives the party tutorial the way a player would and checks its results. `playTutorial` first
 * puts the saved data at the tutorial's start: level 7, second tutorial done and Tom a close
 * friend. It then polls the top scene, recording each scene's name and tapping what the tutorial
 * arrow or the scene offers, until story 12 reaches 100. The test here and `PartyAndSubMapTest`
 * both call it on a farm that is past the first tutorial.
 */
package com.quatera.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.school.component.AbstractButton;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.entity.GameData;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.levelup.LevelUpScene;
import com.quatera.school.scene.levelup.layout.ReceiveButton;
import com.quatera.school.scene.purchase.model.WelcomePackageAnnounceDialog;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The party, used as a player meets it: its tutorial (story 12) at the level up to 8.
 */
@RunWith(RobolectricTestRunner.class)
public class PartyTest {
    /** Tom: the tutorial party's only guest, a close friend since the second tutorial. */
    private static final int TOM = 4;
    private final GameHarness game = new GameHarness();

    @After
    public void stop() throws Exception {
        game.stopAll();
    }

    @Test
    public void theLevelUpToEightLeadsFromThePartyBalloonThroughTheGuestAndTheEffectToTheRewards() throws Exception {
        final FarmScene farm = FarmJobsTest.farmAfterTutorial(game);
        final GameData gameData = game.rootStage().gameData;
        // Read before the tutorial runs, so the later comparison shows that the party's rewards
        // added shells.
        final int shell = gameData.coreData.shell;
        final Set<String> seen = playTutorial(game, farm);
        assertTrue(seen.toString(), seen.contains("PartyBalloonScene") && seen.contains("PartyScene") && seen.contains("PartyCharaSelectScene")
                && seen.contains("PartyEffectScene") && seen.contains("UpgradeCharaWindow") && seen.contains("PartyResultScene"));
        assertEquals(8, gameData.coreData.lv);
        assertEquals(CollectionManager.CharaStatus.BEST_FRIEND, CollectionManager.getCharaStatus(gameData, TOM));
        assertTrue(gameData.coreData.shell > shell);
        // The next party is set for later.
        assertTrue(gameData.userData.party_data.open_party_millis > System.currentTimeMillis());
    }

    /** The party tutorial played to its end; returns the names of the scenes met. */
    static Set<String> playTutorial(GameHarness game, FarmScene farm) {
        final GameData gameData = game.rootStage().gameData;
        // A player of level 7 at the XP of level 8, the second tutorial played (it leaves Tom a
        // close friend).
        gameData.userData.second_tutorial_progress = 100;
        gameData.userData.collection_data.chara_progress.put(TOM, CollectionManager.CharaStatus.CLOSE_FRIEND.threshold);
        gameData.coreData.lv = 7;
        gameData.coreData.xp = 280;

        // Each scene is closed, or its tutorial arrow followed, as a player does.
        final Set<String> seen = new LinkedHashSet<>();
        final int[] frames = {0};
        // The predicate is polled until it returns true or the wait runs out, and each poll also
        // feeds the next tap.
        game.await("the party tutorial over", 120, () -> {
            final SceneObject scene = game.top();
            // An anonymous subclass has an empty simple name, so it is recorded under its
            // superclass, e.g. as "PartyScene".
            seen.add(scene.getClass().getSimpleName().isEmpty() ? scene.getClass().getSuperclass().getSimpleName() : scene.getClass().getSimpleName());
            // This check comes before the throttle below, so the end is seen on any poll, not only
            // every 60th.
            if (UserDataManager.getStoryProgress(gameData, 12) == 100 && !farm.storyManager.isActive()) {
                return true;
            }
            // At most one tap per 60 polls, and none while the block layer is visible.
            if (++frames[0] % 60 != 0 || game.rootStage().blockLayer.isVisible()) {
                return false;
            }
            // A leftover arrow that is no longer attached to a stage is ignored.
            Actor target = farm.storyManager.currentArrow != null && farm.storyManager.currentArrow.getStage() != null ? farm.storyManager.currentArrow : null;
            // The arrow sits inside the button it points at; climbing its parents finds that
            // button, or null, which lets the per-scene fallbacks below apply.
            while (target != null && !(target instanceof AbstractButton)) {
                target = target.getParent();
            }
            if (target == null && scene instanceof WelcomePackageAnnounceDialog) {
                target = GameHarness.find(scene, CloseButton.class);
            } else if (target == null && scene instanceof LevelUpScene) {
                target = GameHarness.find(scene, ReceiveButton.class);
            } else if (target == null) {
                // A `CommonSmallButton` is preferred over a `CommonButton`.
                target = GameHarness.find(scene, CommonSmallButton.class) != null ? GameHarness.find(scene, CommonSmallButton.class) : GameHarness.find(scene, CommonButton.class);
            }
            if (target != null) {
                game.tap(target);
            } else {
                // With nothing to press, a tap at a fixed point moves talk on.
                game.tapAt(640, 360);
            }
            return false;
        });
        // A `LinkedHashSet`, so the names come back in the order first met.
        return seen;
    }
}
