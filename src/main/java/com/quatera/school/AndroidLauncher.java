/*
 * Android activity that hosts the libGDX game SchoolGame and connects it to platform services.
 * onCreate tries to install a security provider, records itself as the static main activity, and
 * starts the game in immersive mode with no depth buffer. It then starts the device token task and
 * sets up the Play Games helper with automatic sign-in attempts set to zero. onStart and onStop
 * forward to that helper, and each resume queues a purchase query on the game thread. Activity
 * results go to billingManager for the billing request code and to PlayGameManager for all other
 * codes.
 */
package com.quatera.school;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.security.ProviderInstaller;
import com.quatera.common.billing.BillingConfig;
import com.quatera.common.billing.BillingManager;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PackageType;
import com.quatera.school.notification.DeviceTokenTask;
import com.quatera.school.playgameservices.PlayGameManager;

public class AndroidLauncher extends AndroidApplication implements ActivityCompat.OnRequestPermissionsResultCallback {

    private PlayGameManager playGameManager;
    private DeviceTokenTask deviceTokenTask;
    private FrameLayout frame;
    SchoolGame moo;
    EnvironmentImpl env;
    public ServiceConnection serviceConn;
    /**
     * onActivityResult dereferences this without a null check when the billing request code
     * arrives, so it has to be assigned before a purchase result comes back.
     */
    public BillingManager billingManager;
    /**
     * Set in onCreate and never cleared here, so getMainActivity returns the most recently created
     * launcher.
     */
    private static AndroidLauncher mainActivity;

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        // Multidex is installed while the base context is attached, before onCreate loads any
        // further classes.
        MultiDex.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Failures are swallowed so the game still starts when the provider cannot be
            // installed.
            ProviderInstaller.installIfNeeded(this);
        } catch (final Exception e) {
        }
        setMainActivity(this);

        final AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.depth = 0;
        config.useImmersiveMode = true;

        env = new EnvironmentImpl(this);
        moo = new SchoolGame(env) {
            // Makes billing setup run once, at the first resize after rootStage exists; if
            // initialisation throws, the app exits.
            boolean iapInited = false;

            @Override
            public void resize(int width, int height) {
                super.resize(width, height);
                if (rootStage != null && !iapInited) {
                    try {
                        AndroidLauncher.this.env.getIapManager().initInAppPurchaseAndroid();
                        iapInited = true;
                    } catch (final Exception e) {
                        Logger.debug("Init In-app billing initialize error", e);
                        Gdx.app.exit();
                    }
                }
            }

            @Override
            public void pause() {
                super.pause();
                try {
                    // Runs on every game pause; unbinding a connection that is not bound throws an
                    // IllegalArgumentException, which is caught and only logged.
                    unbindService(serviceConn);
                } catch (final RuntimeException e) {
                    Logger.debug("unbind error", e);
                }
            }

            @Override
            public void resume() {
                super.resume();
            }
        };
        initialize(moo, config);

        deviceTokenTask = new DeviceTokenTask(this);
        deviceTokenTask.execute();

        playGameManager = getPlayGameManager();
        playGameManager.getGameHelper().enableDebugLog(PackageType.isDebugModePackage());
        playGameManager.getGameHelper().setMaxAutoSignInAttempts(0);
        playGameManager.getGameHelper().setup(playGameManager);

    }

    /**
     * Creates the overlay FrameLayout once and adds it over the game view. Every call, the first
     * included, hides it again before returning, so callers must make it visible themselves.
     */
    public FrameLayout getFrame() {
        if (frame == null) {
            frame = new FrameLayout(this);
            addContentView(frame, createLayoutParams());
        }
        frame.setVisibility(View.GONE);
        return frame;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // playGameManager is assigned in onCreate, which always runs before onStart.
        playGameManager.getGameHelper().onStart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        env.dispose();
        env = null;
        moo = null;
    }

    @Override
    protected void onResume() {
        // Exceptions from super.onResume or from queuing the task are printed and otherwise
        // ignored.
        try {
            super.onResume();
            env.runGameThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the game thread rather than the UI thread, so the purchase check
                    // happens again on every resume.
                    env.getIapManager().queryPurchasesAsync();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        playGameManager.getGameHelper().onStop();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the back key never finishes the activity, and it
        // does nothing until rootStage exists.
        if (moo.rootStage != null) moo.rootStage.back();
    }

    @Override
    protected void onActivityResult(int req, int res, Intent intent) {
        super.onActivityResult(req, res, intent);
        Logger.debug("activity Result/req=" + req + "/res=" + res);
        switch (req) {
            case BillingConfig.REQUEST_CODE:
                billingManager.onResult(req, res, intent);
                break;
            default:
                playGameManager.onResult(req, res, intent);
                break;
        }
    }

    /**
     * Lazily creates the manager; onCreate calls this before first use, so the field is set from
     * then on.
     */
    public PlayGameManager getPlayGameManager() {
        if (playGameManager == null) {
            playGameManager = new PlayGameManager(this);
        }
        return playGameManager;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code is passed on; permission names and grant results are not
        // forwarded.
        PermissionDispatcher.dispatch(requestCode);
    }

    public String getDeviceToken() {
        return deviceTokenTask.getDeviceToken();
    }

    public static AndroidLauncher getMainActivity() {
        return mainActivity;
    }

    private static void setMainActivity(final AndroidLauncher mainActivity) {
        AndroidLauncher.mainActivity = mainActivity;
    }
}
