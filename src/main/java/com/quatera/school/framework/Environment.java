/*
 * Platform abstraction through which shared game code reaches device-specific features. It reports
 * locale, time zone, app and OS details, and network state. It hands out the platform managers for
 * ads, purchases, sound, notifications, social features and collaborations. It also supplies the
 * text renderer, cache directory and content margins, runs runnables on the UI or game thread,
 * creates web views and full-screen movies, and shows toasts.
 */
package com.quatera.school.framework;

import com.badlogic.gdx.files.FileHandle;
import com.quatera.school.constant.Lang;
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
import com.quatera.school.scene.movie.OpeningMovieScene;

import java.util.Locale;
import java.util.TimeZone;

public interface Environment {
	Locale getLocale();
	TimeZone getTimeZone();
	String getAppVersion();

	int getOS();
	String getOsName();
	String getOsVersion();
	String getOsDetail();
	Lang getLang();
	boolean isConnectedNetwork();
	String getDeviceToken();
	PlatformServiceManager getPlatformServiceManager();
	IapManager getIapManager();
	SeManager getSoundManager();
	BgmManager getBgmManager();
	NotificationManager getNotificationManager();
	AppsFlyerManager getAppsFlyerManager();
	RewardedVideoManager getRewardedVideoManager();
	TapjoyManager getTapjoyManager();
	SuperSonicManager getSuperSonicManager();
	ChartboostManager getChartboostManager();
	MetapsManager getMetapsManager();
	TextRenderer getTextRenderer();
	FileHandle getCacheDirectory();
	SocialManager getSocialManager();
	/**
	 * Queues the runnable on the platform UI thread, as opposed to runGameThread, which targets
	 * the game thread.
	 */
	void runUiThread(java.lang.Runnable runnable);
	void runGameThread(java.lang.Runnable runnable);

	CollaborationManager getCollaborationManager();
	FullScreenMovie getFullScreenMovie(OpeningMovieScene openingMovieScene);
	ContentAreaMargin getContentAreaMargin();
	/**
	 * Handle for a full-screen movie obtained for an opening movie scene; play starts it.
	 */
	public interface FullScreenMovie {
		void play();
	}
	/**
	 * Native web view handle with history navigation, visibility control and removal.
	 */
	public interface WebView {
		void remove();
		boolean canGoBack();
		boolean canGoForward();
		void goBack();
		void goForward();
		void setVisible(boolean visible);
	}

	/**
	 * Gives the implementation the stage it works with.
	 */
	void setRootStage(RootStage rootStage);
	/**
	 * Creates a web view for the URL at the given position and size.
	 */
	WebView getWebView(String url, float x, float y, float width, float height);
	WebView getWebViewForCredit(String url);
	void showToast(String message);
}
