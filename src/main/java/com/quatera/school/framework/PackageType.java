package com.quatera.school.framework;

public class PackageType {
	public static final String API_BASE_URL = "https://app-api.example/";
	public static final String NEW_API_BASE_URL = "https://ext-api.example/";
	public static final String NEWS_URL_BASE
			= "https://news.example/notice/%s/%s/%s/index.html";

	/**
	 * Always false, so every Logger.debug call returns at once. NEWS_URL_BASE needs three %s
	 * arguments.
	 */
	public static boolean isDebugModePackage() {
		return false;
	}

	/**
	 * The server setting: with the system property school.server set (e.g. http://127.0.0.1:8080),
	 * a URL on one of the placeholder hosts (*.example) is sent there instead, path and query kept.
	 * Unset, every URL stays as written.
	 */
	public static String serverUrl(String url) {
		final String server = System.getProperty("school.server");
		if (server == null || url == null) {
			return url;
		}
		return url.replaceFirst("^https?://[^/]+\\.example(?=/|$)", server);
	}
}
