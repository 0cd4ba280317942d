/*
 * Android implementation of the game's Environment, giving the shared game code its platform
 * services and native views. Most managers are created on first request and the same instance is
 * returned afterwards; several take the RootStage, so setRootStage must run before those getters.
 * Work is moved between the Android main thread (runUiThread) and the libGDX render thread
 * (runGameThread). The full-screen movie builds native views over the game surface, sizes them
 * from the display and the movie's aspect ratio, and on finish hops render, UI and render threads
 * to tear the views down and close the scene.
 */
package com.quatera.school;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.quatera.school.ad.AppsFlyerManagerImpl;
import com.quatera.school.ad.MetapsManagerImpl;
import com.quatera.school.ad.SuperSonicManagerImpl;
import com.quatera.school.ad.TapjoyManagerImpl;
import com.quatera.school.constant.Lang;
import com.quatera.school.framework.CollaborationManager;
import com.quatera.school.framework.ContentAreaMargin;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.NotificationManager;
import com.quatera.school.framework.PlatformServiceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.TextRenderer;
import com.quatera.school.framework.ad.AppsFlyerManager;
import com.quatera.school.framework.ad.MetapsManager;
import com.quatera.school.framework.ad.RewardedVideoManager;
import com.quatera.school.framework.ad.chartboost.ChartboostManager;
import com.quatera.school.framework.ad.supersonic.SuperSonicManager;
import com.quatera.school.framework.ad.tapjoy.TapjoyManager;
import com.quatera.school.framework.iap.IapManager;
import com.quatera.school.logic.BgmManager;
import com.quatera.school.logic.SeManager;
import com.quatera.school.logic.SocialManager;
import com.quatera.school.notification.NotificationManagerImpl;
import com.quatera.school.playgameservices.PlatformServiceManagerImpl;
import com.quatera.school.scene.credit.CreditScene;
import com.quatera.school.scene.movie.OpeningMovieScene;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds one launcher for its whole life; every other field starts null, except version, which
 * starts empty, and is filled on demand.
 */
class EnvironmentImpl implements Environment {
    private RootStage rootStage;
    private final AndroidLauncher androidLauncher;
    private IapManager iapManager;
    private BgmManager bgmManager;
    private SeManager seManager;
    private TextRendererImpl textRenderer;
    private ContentAreaMargin contentAreaMargin;
    /**
     * An empty string means the version has not been read yet; getAppVersion fills it once.
     */
    private String version = "";
    private NotificationManager notificationManager;
    private SocialManager socialManager;
    private PlatformServiceManager platformServiceManager;
    private TapjoyManager tapjoyManager;
    private MetapsManager metapsManager;
    /**
     * Typed as the implementation because the same object is returned both as the
     * SuperSonicManager and as the RewardedVideoManager.
     */
    private SuperSonicManagerImpl superSonicManager;
    private AppsFlyerManager appsFlyerManager;
    private CollaborationManager collaborationManager;

    public EnvironmentImpl(AndroidLauncher androidLauncher) {
        this.androidLauncher = androidLauncher;
    }

    @Override public void setRootStage(RootStage rootStage) {
        this.rootStage = rootStage;
        // The social manager is built only here, so getSocialManager returns null until this runs,
        // and a second call replaces it with one bound to the new stage.
        this.socialManager = new SocialManagerImpl(rootStage, androidLauncher);
    }

    @Override public ChartboostManager getChartboostManager() {
        return null;
    }

    @Override public TapjoyManager getTapjoyManager() {
        if (this.tapjoyManager == null) {
            this.tapjoyManager = new TapjoyManagerImpl(rootStage);
        }
        return tapjoyManager;
    }

    @Override public BgmManager getBgmManager() {
        if (bgmManager == null) {
            // Dereferences rootStage, so calling this before setRootStage throws a
            // NullPointerException.
            bgmManager = new BgmManagerImpl(rootStage.gameData);
        }
        return bgmManager;
    }

    @Override public SeManager getSoundManager() {
        if (seManager == null) {
            seManager = new SeManagerImpl(rootStage);
        }
        return seManager;
    }

    /**
     * The cast requires Gdx.app to be an Activity; runOnUiThread runs the task at once when
     * already on the main thread, otherwise it queues it behind earlier posts.
     */
    @Override public void runUiThread(Runnable runnable) {
        ((Activity) Gdx.app).runOnUiThread(runnable);
    }

    @Override public void runGameThread(Runnable runnable) {
        // libGDX runs posted runnables on the render thread before the next frame, in the order
        // they were posted.
        Gdx.app.postRunnable(runnable);
    }

    @Override public int getOS() {
        return 1;
    }

    @Override public TextRenderer getTextRenderer() {
        if (textRenderer == null) {
            textRenderer = new TextRendererImpl(androidLauncher);
        }
        return textRenderer;
    }

    public void dispose() {
        if (textRenderer != null) {
            textRenderer.dispose();
        }
    }

    @Override public Lang getLang() {
        // Only a Japanese locale yields JA; any other language, including an empty one, falls back
        // to EN.
        if ("ja".equalsIgnoreCase(getLocale().getLanguage())) {
            return Lang.JA;
        } else {
            return Lang.EN;
        }
    }

    @Override public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override public String getOsDetail() {
        return Build.MODEL;
    }

    @Override public String getOsName() {
        return "android";
    }

    @Override public WebView getWebViewForCredit(final String url) {
        // Scales game units to screen pixels by height; for example, a screen twice GAME_HEIGHT
        // tall gives aspect 2, so a topbar of 100 units becomes a 200-pixel top margin and the
        // view fills the rest of the height.
        float aspect = (float) Gdx.graphics.getHeight() / RootStage.GAME_HEIGHT;
        float offset = CreditScene.getTopbarHeight();
        int height = (int) ((RootStage.GAME_HEIGHT - offset) * aspect);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        param.topMargin = (int) (offset * aspect);
        return new WebViewImpl(rootStage, androidLauncher, url, param);
    }

    @Override
    public WebView getWebView(String url, float x, float y, float width, float height) {
        float aspect = (float) Gdx.graphics.getHeight() / RootStage.GAME_HEIGHT;
        int webViewWidth = (int) (width * aspect);
        int webViewHeight = (int) (height * aspect);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(webViewWidth, webViewHeight);

        // x and y are offsets from the screen centre in game units; with a 1920-pixel-wide screen,
        // aspect 2 and width 400, the view is 800 pixels wide and leftMargin is 560 plus twice x.
        param.leftMargin = (Gdx.graphics.getWidth() - webViewWidth) / 2 + (int) (x * aspect);
        // y is subtracted because game y grows upward while Android margins grow downward.
        param.topMargin = (Gdx.graphics.getHeight() - webViewHeight) / 2 - (int) (y * aspect);
        return new WebViewImpl(rootStage, androidLauncher, url, param);
    }

    @Override public ContentAreaMargin getContentAreaMargin() {
        if (contentAreaMargin == null) {
            contentAreaMargin = new ContentAreaMargin(0, 0, 0, 0);
        }
        return contentAreaMargin;
    }

    @Override public boolean isConnectedNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) androidLauncher.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override public String getAppVersion() {
        try {
            // Reads the package version only once; later calls return the cached value.
            if (version.isEmpty()) {
                PackageInfo packageInfo = androidLauncher.getPackageManager()
                        .getPackageInfo(androidLauncher.getPackageName(), 0);
                version = packageInfo.versionName;
            }
            return version;
        } catch (Exception e) {
            return "0.0.0";
        }
    }

    @Override public IapManager getIapManager() {
        if (iapManager == null) {
            iapManager = new IapManagerImpl(rootStage);
        }
        return iapManager;
    }

    /**
     * Each call builds a new movie player whose views are created on the UI thread as soon as the
     * object is constructed.
     */
    @Override public FullScreenMovie getFullScreenMovie(OpeningMovieScene movieScene) {
        return new FullScreenMovie() {
            /** ムービーの動画サイズ */
            private static final int videoWidth = 1137;
            private static final int videoHeight = 770;
            // Requires Gdx.app to be the AndroidLauncher, because its frame and window manager are
            // used below.
            private AndroidLauncher context = (AndroidLauncher) Gdx.app;
            private FrameLayout frame;
            private RelativeLayout layout;
            private VideoView2 video;
            // Guards remove so the completion listener and the touch listener tear down the views
            // at most once.
            private boolean isRemoved;
            private Point displaySize;

            {
                // The view tree is built asynchronously on the UI thread, so the fields set below
                // may still be null right after construction returns.
                runUiThread(new Runnable() {
                    @Override public void run() {
                        // 表示枠：一：フレーム->二：ビューの枠レイアウト->三：動画
                        frame = context.getFrame();

                        // 一：縦横比から動画適合させた大きさの計算
                        Point size = getSizeToFitVideo();

                        // 二：ビュー枠を作成
                        layout = new RelativeLayout(context);
                        // The layout has the fitted video size, which is larger than the display
                        // along one axis, so the overflow is cut off by the frame.
                        layout.setLayoutParams(new RelativeLayout.LayoutParams(size.x, size.y));
                        frame.addView(layout);

                        // 三：動画を作成
                        video = new VideoView2(layout.getContext());
                        // Puts the video surface above the window, including the game's GL
                        // surface, so the movie is not hidden behind it.
                        video.setZOrderOnTop(true);// これが Surface を前面に描画
                        RelativeLayout.LayoutParams videoLayout = new RelativeLayout.LayoutParams(size.x, size.y);
                        // A negative margin shifts the oversized video back by half its overflow
                        // so it is centred; on a 1440x1080 display the width becomes 1595, giving
                        // leftMargin -77.
                        if (isFitedDisPlayHeight()) {
                            // このときは横に動画がはみ出しているということなので、全てを見せるように横マージンを出しておく
                            videoLayout.leftMargin = -((size.x - getDisplaySize().x) / 2);
                        } else {
                            // 以下同文
                            videoLayout.topMargin = -((size.y - getDisplaySize().y) / 2);
                        }
                        video.setLayoutParams(videoLayout);
                        layout.addView(video);

                        // 再生が完了したら閉じる
                        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override public void onCompletion(MediaPlayer mp) {
                                remove();
                            }
                        });

                        // 再生済みの場合のみ。画面全体にタッチリスナをつけてタッチされたら再生を終了
                        if (rootStage.gameData.localSaveData.isPlayedOpeningMovie) {
                            // The movie can be skipped by touch only after it has been watched
                            // once; on the first viewing it always plays to the end.
                            video.setOnTouchListener(new View.OnTouchListener() {
                                @Override public boolean onTouch(View v, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        remove();
                                    }
                                    // Returning true consumes every touch event, so taps do not
                                    // reach the game underneath while the movie is shown.
                                    return true;
                                }
                            });
                        }

                        // 動画をセット@assetsを指定
                        video.setVideoPath("movie/op.mp4");

                        // Makes the launcher's frame visible only after the layout and video have
                        // been attached to it.
                        frame.setVisibility(View.VISIBLE);
                    }
                });
                // Set on the constructing thread, independently of the queued UI runnable.
                isRemoved = false;
            }

            @Override public void play() {
                // Queued after the constructor's UI runnable, so video already exists when the
                // prepared listener is attached, and playback starts only once the media is
                // prepared.
                runUiThread(new Runnable() {
                    @Override public void run() {
                        // 動画の準備が出来たら再生しにいく
                        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override public void onPrepared(MediaPlayer mp) {
                                video.start();
                            }
                        });
                    }
                });
            }

            private void remove() {
                // Makes a second call, for example a touch arriving just as playback completes, a
                // no-op.
                if (isRemoved) {
                    return;
                }
                isRemoved = true;

                // Turns the scene background white on the render thread first, so no stale frame
                // shows when the native views disappear; only then are the views removed on the UI
                // thread.
                runGameThread(new Runnable() {
                    @Override public void run() {
                        // GLスレッド上
                        movieScene.setBackgroundColorToWhite();

                        runUiThread(new Runnable() {
                            @Override public void run() {
                                // UIスレッド上
                                layout.removeAllViews();
                                frame.removeView(layout);
                                video.setVisibility(View.GONE);
                                layout.setVisibility(View.GONE);
                                frame.setVisibility(View.GONE);
                                // Dropping the references lets the detached views be collected;
                                // nothing else in this object uses them after removal.
                                video = null;
                                layout = null;

                                // Closes the scene back on the render thread only after the views
                                // are gone, so the next scene is never covered by the video.
                                runGameThread(new Runnable() {
                                    @Override public void run() {
                                        // GLスレッド上
                                        Logger.debug("動画再生終了");
                                        movieScene.closeScene();
                                    }
                                });
                            }
                        });
                    }
                });
            }

            // Fills the display along one axis and scales the other to keep 1137:770; on 1920x1080
            // the width stays 1920 and the height becomes ceil(1920/1137*770) = 1301, overflowing
            // by 221 pixels.
            private Point getSizeToFitVideo() {
                int width;
                int height;
                if (isFitedDisPlayHeight()) {
                    width = (int) Math.ceil((float) getDisplaySize().y * 1.0f / videoHeight * (float) videoWidth);
                    height = getDisplaySize().y;
                } else {
                    width = getDisplaySize().x;
                    height = (int) Math.ceil((float) getDisplaySize().x * 1.0f / videoWidth * (float) videoHeight);
                }
                return new Point(width, height);
            }

            private boolean isFitedDisPlayHeight() {
                // Compares the display and video aspect ratios; a display narrower than about
                // 1.477 fits the height and overflows the width, a wider one fits the width.
                return ((float) getDisplaySize().x * 1.0f / (float) getDisplaySize().y) < ((float) videoWidth * 1.0f / (float) videoHeight);
            }

            private Point getDisplaySize() {
                // Queried once and cached, so later rotation or resizing is not reflected.
                if (displaySize == null) {
                    displaySize = new Point();
                    context.getWindowManager().getDefaultDisplay().getSize(displaySize);
                }
                return displaySize;
            }
        };
    }

    @Override public TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    @Override public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = new NotificationManagerImpl(androidLauncher, rootStage);
        }
        return notificationManager;
    }

    @Override public Locale getLocale() {
        Configuration configuration = androidLauncher.getResources().getConfiguration();
        // From Nougat on, a configuration carries a list of locales; the first entry is the user's
        // top preference, while older versions expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android N (Nougat) 以上
            return configuration.getLocales().get(0);
        } else {
            // Android N 未満
            return configuration.locale;
        }
    }

    @Override public FileHandle getCacheDirectory() {
        // Wraps the app-private cache directory as an absolute libGDX file handle.
        return Gdx.files.absolute(androidLauncher.getCacheDir().getPath());
    }

    @Override public PlatformServiceManager getPlatformServiceManager() {
        if (platformServiceManager == null) {
            platformServiceManager = new PlatformServiceManagerImpl(androidLauncher, rootStage);
        }
        return platformServiceManager;
    }

    @Override public SocialManager getSocialManager() {
        return socialManager;
    }

    @Override public MetapsManager getMetapsManager() {
        if (metapsManager == null) {
            metapsManager = new MetapsManagerImpl(androidLauncher, rootStage);
        }
        return metapsManager;
    }

    @Override public SuperSonicManager getSuperSonicManager() {
        if (superSonicManager == null) {
            // getRewardedVideoManager creates the same field, so whichever getter runs first
            // builds the one shared instance.
            superSonicManager = new SuperSonicManagerImpl();
        }
        return superSonicManager;
    }

    @Override public AppsFlyerManager getAppsFlyerManager() {
        if (appsFlyerManager == null) {
            appsFlyerManager = new AppsFlyerManagerImpl(androidLauncher);
        }
        return appsFlyerManager;
    }

    @Override public RewardedVideoManager getRewardedVideoManager() {
        // Shares the SuperSonic instance with getSuperSonicManager rather than creating a separate
        // rewarded-video object.
        if (superSonicManager == null) {
            superSonicManager = new SuperSonicManagerImpl();
        }
        return superSonicManager;
    }

    @Override public CollaborationManager getCollaborationManager() {
        if (collaborationManager == null) {
            collaborationManager = new CollaborationManagerImpl(androidLauncher, rootStage);
        }
        return collaborationManager;
    }

    @Override public String getDeviceToken() {
        return androidLauncher.getDeviceToken();
    }

    @Override public void showToast(final String message){
        runUiThread(new Runnable() {
            @Override
            public void run() {
                // Created on the UI thread because a Toast needs a thread with a Looper; this lets
                // game code call showToast from the render thread.
                Toast.makeText(androidLauncher, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
