package com.quatera.school;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.entity.GameData;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.host.DeviceNet;
import com.quatera.school.host.GdxDriver;
import com.quatera.school.server.GameServer;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the game as a phone would: the server stand-in on 127.0.0.1, AndroidLauncher built under
 * Robolectric, the GL callbacks and the main looper driven from the calling thread.
 */
public final class GameHarness {
    public final GameServer server = new GameServer();
    private final Set<View> shownVideos = new HashSet<>();
    public ActivityController<AndroidLauncher> controller;
    /** Game time of one frame(); SchoolGame acts at most 1/15 s a frame, so more than that is lost. */
    public float frameSeconds = 1 / 60f;

    public GameHarness start() {
        server.start();
        System.setProperty("school.server", server.baseUrl());
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return launch();
    }

    /** Builds the activity again, as a new start of the app with the same local files. */
    public GameHarness launch() {
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        GdxDriver.surfaceCreated(1280, 720);
        return this;
    }

    public RootStage rootStage() {
        return controller.get().moo.rootStage;
    }

    /** The scene on top of the back stack. */
    public SceneObject top() {
        final RootStage stage = rootStage();
        return stage == null || stage.backStack.size == 0 ? null : stage.backStack.peek();
    }

    /** One 1/60 s frame, the Android main looper, and a moment for the network threads. */
    public void frame() {
        if (!(Gdx.net instanceof DeviceNet)) {
            Gdx.net = new DeviceNet(Gdx.net);
        }
        GdxDriver.frame(frameSeconds);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        createVideoSurfaces(controller.get().getWindow().getDecorView());
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Plays frames until the value is non-null (and not false), for at most the given game seconds,
     * and no less than as many real seconds (downloads and loads run on their own threads).
     */
    public <T> T await(String what, int seconds, Supplier<T> value) {
        final long end = System.nanoTime() + seconds * 1_000_000_000L;
        for (int i = 0; i < seconds / frameSeconds || System.nanoTime() < end; i++) {
            final T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            if (controller.get().isFinishing()) {
                throw new AssertionError("the app exited while waiting for " + what + "; top scene: " + top());
            }
            frame();
        }
        throw new AssertionError("timed out waiting for " + what + "; top scene: " + top());
    }

    public <T extends SceneObject> T awaitTop(Class<T> type, int seconds) {
        return type.cast(await(type.getSimpleName(), seconds, () -> type.isInstance(top()) ? top() : null));
    }

    /** The device gives a shown video view its surface (Robolectric does not). */
    private void createVideoSurfaces(View view) {
        if (view instanceof VideoView && view.isAttachedToWindow() && shownVideos.add(view)) {
            final SurfaceHolder holder = ((VideoView) view).getHolder();
            for (SurfaceHolder.Callback callback : shadowOf((VideoView) view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createVideoSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** A private field of a game object, such as a scene's button. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                final java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + owner.getClass());
    }

    /** The first actor of the type under root, depth first. */
    public static <T extends Actor> T find(Group root, Class<T> type) {
        for (Actor child : root.getChildren()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Group) {
                final T found = find((Group) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger down and up on the actor's centre, through the stage as a touch on the screen. */
    public void tap(Actor actor) {
        final Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        tapAt(p.x, p.y);
    }

    /** Plays frames until a finger on the actor's centre reaches it (no fade or dialog over it), then taps. */
    public void tapWhenReachable(Actor actor) {
        await("a touch to reach " + actor, 10, () -> reachable(actor));
        tap(actor);
    }

    /** Whether a finger on the actor's centre reaches it now (no fade or dialog over it). */
    public boolean reachable(Actor actor) {
        final Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        for (Actor hit = rootStage().hit(p.x, p.y, true); hit != null; hit = hit.getParent()) {
            if (hit == actor) {
                return true;
            }
        }
        return false;
    }

    /** A finger down and up at a point of the stage, as the device's touch screen sends them. */
    public void tapAt(float stageX, float stageY) {
        final Vector2 p = rootStage().stageToScreenCoordinates(new Vector2(stageX, stageY));
        final View view = GdxDriver.graphics().getView();
        final long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        frame();
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y, 0));
        frame();
    }

    /**
     * Two fingers down on either side of a point of the stage, moved in ten steps from one distance
     * apart to another, and up (the second finger first), as the device's touch screen sends them.
     */
    public void pinch(float stageX, float stageY, float fromDistance, float toDistance) {
        final View view = GdxDriver.graphics().getView();
        final long down = SystemClock.uptimeMillis();
        final int secondIndex = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_DOWN, 1, stageX, stageY, fromDistance));
        frame();
        view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | secondIndex, 2, stageX, stageY, fromDistance));
        frame();
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_MOVE, 2, stageX, stageY,
                    fromDistance + (toDistance - fromDistance) * i / 10));
            frame();
        }
        view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_UP | secondIndex, 2, stageX, stageY, toDistance));
        frame();
        view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_UP, 1, stageX, stageY, toDistance));
        frame();
    }

    /** The first (left) of count fingers held distance apart in the stage, level about a point. */
    private MotionEvent twoFingers(long down, int action, int count, float stageX, float stageY, float distance) {
        final MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            final Vector2 p = rootStage().stageToScreenCoordinates(new Vector2(stageX + (i - 0.5f) * distance, stageY));
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = p.x;
            coords[i].y = p.y;
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * The app goes to the background: SchoolGame.pause, which saves to the server and may run on
     * the GL view's own thread, ends with pauseTime; waits up to 5 s for it, then up to 5 s for the
     * server to hold the save it sent (the save's device time is set as it is sent).
     */
    public void pause() throws InterruptedException {
        final GameData gameData = rootStage().gameData;
        final long before = gameData.sessionData.pauseTime;
        GdxDriver.withGlThreadStandIn(() -> controller.pause());
        for (int i = 0; i < 500 && gameData.sessionData.pauseTime == before; i++) {
            Thread.sleep(10);
        }
        final String code = gameData.localSaveData.code;
        for (int i = 0; i < 500 && server.savedCoreData(code) != null
                && server.savedCoreData(code).device_time != gameData.coreData.device_time; i++) {
            Thread.sleep(10);
        }
    }

    /** Closes the app as Android does (the GL thread played by a helper thread), then the server. */
    public void stop() throws InterruptedException {
        final ActivityController<AndroidLauncher> c = controller;
        GdxDriver.withGlThreadStandIn(() -> {
            c.get().finish();
            c.pause().stop().destroy();
        });
    }

    public void stopAll() throws InterruptedException {
        stop();
        server.stop();
        System.clearProperty("school.server");
    }
}
