package com.quatera.school.constant;

import com.quatera.school.framework.PackageType;
import com.quatera.school.framework.RootStage;

/**
 * Web pages opened in the browser or in a web view. Apart from the store page they are
 * placeholders on .example hosts, like the API hosts.
 */
public final class Url {

	private Url() {
	}

	private static final String APP_ID = "school";
	private static final String PACKAGE_NAME = "com.quatera.school";
	private static final String SITE_BASE = "https://www.school.example/";

	/**
	 * PackageType.NEWS_URL_BASE filled with app id, OS name and language code, e.g.
	 * https://news.example/notice/school/android/ja/index.html.
	 */
	public static String getNewsUrl(Lang lang, String osName) {
		return String.format(PackageType.NEWS_URL_BASE, APP_ID, osName, getLangCode(lang));
	}

	public static String getDownloadingInfoUrl(Lang lang, String osName) {
		return SITE_BASE + getLangCode(lang) + "/download/" + osName + ".html";
	}

	public static String getSupportUrl(RootStage rootStage) {
		return SITE_BASE + getLangCode(rootStage.gameData.sessionData.lang) + "/support/index.html";
	}

	public static String getPrivacyPolicyUrl(RootStage rootStage) {
		return SITE_BASE + getLangCode(rootStage.gameData.sessionData.lang) + "/privacy/index.html";
	}

	/**
	 * Google Play page of this package.
	 */
	public static String getStoreUrl(Lang lang) {
		return "https://play.google.com/store/apps/details?id=" + PACKAGE_NAME + "&hl=" + getLangCode(lang);
	}

	public static String getTwitterUrl(Lang lang) {
		return "https://twitter.example/" + APP_ID + "_" + getLangCode(lang);
	}

	public static String getTransferGuideUrl(Lang lang) {
		return SITE_BASE + getLangCode(lang) + "/transfer/index.html";
	}

	public static String getSocialHelpUrl(Lang lang) {
		return SITE_BASE + getLangCode(lang) + "/help/social.html";
	}

	public static String getCreditsUrl(Lang lang) {
		return SITE_BASE + getLangCode(lang) + "/credits/index.html";
	}

	/**
	 * "ja" for JA; every other language uses the English pages.
	 */
	private static String getLangCode(Lang lang) {
		return lang == Lang.JA ? "ja" : "en";
	}
}
