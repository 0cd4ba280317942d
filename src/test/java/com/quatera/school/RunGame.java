package com.quatera.school;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not a test (surefire's default includes do not match the name):
 * mvn -q test -Dtest=RunGame -Dgame.seconds=N
 * starts the server stand-in on 127.0.0.1, builds AndroidLauncher under Robolectric, plays frames
 * for N seconds and prints the Android log.
 */
@RunWith(RobolectricTestRunner.class)
public class RunGame {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        final int seconds = Integer.getInteger("game.seconds", 10);
        final GameHarness game = new GameHarness().start();
        System.out.println("[RunGame] server " + game.server.baseUrl() + ", playing " + seconds + " s");
        Object shown = null;
        final long end = System.nanoTime() + seconds * 1_000_000_000L;
        while (System.nanoTime() < end && !game.controller.get().isFinishing()) {
            game.frame();
            if (game.top() != shown) {
                shown = game.top();
                Class<?> type = shown == null ? null : shown.getClass();
                while (type != null && type.isAnonymousClass()) {
                    type = type.getSuperclass();
                }
                System.out.println("[RunGame] scene: " + (type == null ? null : type.getName()));
            }
            Thread.sleep(14);
        }
        game.stopAll();
        System.out.println("[RunGame] stopped");
    }
}
