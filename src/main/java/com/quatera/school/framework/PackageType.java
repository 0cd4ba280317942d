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
}
