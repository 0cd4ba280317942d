package com.quatera.school.host;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives AndroidGraphics' GLSurfaceView.Renderer callbacks (onSurfaceCreated / onSurfaceChanged /
 * onDrawFrame) on the calling thread, standing in for the GLThread, which under Robolectric starts
 * but waits forever for a surface that never comes.
 */
public final class GdxDriver {
    public static final GL10 GL10_STUB = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
        (proxy, m, args) -> {
            switch (m.getName()) {
                case "glGetString": {
                    int name = (Integer) args[0];
                    if (name == GL10.GL_VERSION) return "OpenGL ES 2.0 (robolectric stub)";
                    if (name == GL10.GL_EXTENSIONS) return "";
                    return "stub";
                }
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                case "toString": return "GL10_STUB";
                default: {
                    Class<?> r = m.getReturnType();
                    if (r == boolean.class) return false;
                    if (r == int.class) return 0;
                    if (r == float.class) return 0f;
                    return null;
                }
            }
        });

    private GdxDriver() {}

    public static AndroidGraphics graphics() { return (AndroidGraphics) Gdx.graphics; }

    /** What the GLThread does once the surface exists: create() then resize(w, h). */
    public static void surfaceCreated(int w, int h) {
        // AndroidGraphics.setupGL keeps an already-set gl20, so this stub replaces AndroidGL20 (GLES20).
        if (!Boolean.getBoolean("gdx.realGLES20")) graphics().setGL20(StubGL20.create());
        graphics().onSurfaceCreated(GL10_STUB, null);
        graphics().onSurfaceChanged(GL10_STUB, w, h);
    }

    /** n frames: posted runnables, queued input events, render(). */
    public static void frames(int n) {
        for (int i = 0; i < n; i++) graphics().onDrawFrame(GL10_STUB);
    }

    /** One frame whose Gdx.graphics.getDeltaTime() is (about) dt seconds, whatever the wall clock did. */
    public static void frame(float dt) {
        AndroidGraphics g = graphics();
        set(g, "lastFrameTime", System.nanoTime() - (long) (dt * 1e9));
        g.onDrawFrame(GL10_STUB);
    }

    /**
     * AndroidApplication.onPause waits for the GL thread to run onDrawFrame. For a plain pause libGDX
     * (1.9.12+) queues that on the GLSurfaceView's GLThread, which does run queued events under
     * Robolectric; but when the activity is finishing, AndroidGraphics.destroy() waits (no timeout)
     * for a frame nobody draws. This runs a lifecycle call (e.g. controller::pause) while a helper
     * thread plays the GL thread.
     */
    public static void withGlThreadStandIn(Runnable lifecycleCall) throws InterruptedException {
        AndroidGraphics g = graphics();
        Object synch = get(g, "synch");
        AtomicBoolean done = new AtomicBoolean();
        Thread t = new Thread(() -> {
            while (!done.get()) {
                boolean need;
                synchronized (synch) { need = (Boolean) get(g, "pause") || (Boolean) get(g, "destroy"); }
                if (need) g.onDrawFrame(GL10_STUB);
                else try { Thread.sleep(2); } catch (InterruptedException e) { return; }
            }
        }, "GdxDriver-GLThread-standin");
        t.start();
        try { lifecycleCall.run(); } finally { done.set(true); t.join(); }
    }

    static void set(Object o, String name, Object v) {
        try {
            Field f = AndroidGraphics.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, v);
        } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
    }

    static Object get(Object o, String name) {
        try {
            Field f = AndroidGraphics.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
    }
}
