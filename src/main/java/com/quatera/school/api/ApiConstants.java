/*
 * Holds the constants the API layer shares: client-side error codes, the request timeout, relative
 * endpoint paths, server error codes compared as strings, and numeric codes for social results,
 * gacha types and recommendation kinds.
 */
package com.quatera.school.api;

import java.nio.charset.Charset;

public final class ApiConstants {

	private ApiConstants() {
	}

	/**
	 * Used for every conversion between JSON text and bytes in the HTTP classes.
	 */
	public static Charset UTF8 = Charset.forName("UTF-8");

	// ステータスコード
	public static final int STATUSCODE_SERVER_MAINTENANCE = 503;

	// ERROR CODE Client
	public static int SUSPEND_SENDING = -4;
	/**
	 * Client-side codes are negative so they can't clash with the positive HTTP statuses that also
	 * reach onFailure as errorCode.
	 */
	public static final int ERROR_NOT_CONNECTED = -1;
	/**
	 * Used for cancelled requests and for transport failures once retries run out.
	 */
	public static final int ERROR_IO = -2;
	/**
	 * Used when a 200 response can't be mapped to its response class.
	 */
	public static final int ERROR_CONVERT_RESPONSE = -3;
	/**
	 * Not final, like SUSPEND_SENDING.
	 */
	public static int ERROR_DOWNLOAD = -5;

	// 配送先
	public static final int TARGET_TYPE_ALL = 0;
	/**
	 * The platform-specific values share their numbers with OS_ANDROID and OS_IOS; TARGET_TYPE_ALL
	 * is 0.
	 */
	public static final int TARGET_TYPE_ANDROID = 1;
	public static final int TARGET_TYPE_IOS = 2;
	/**
	 * Sits after the per-platform values.
	 */
	public static final int TARGET_TYPE_INDIVIDUALLY = 3;

	/**
	 * OS codes, numbered like the matching TARGET_TYPE constants.
	 */
	public static final int OS_ANDROID = 1;
	public static final int OS_IOS = 2;

	/**
	 * 60 × 1000 = 60000 ms, set on AbstractHttp and HttpHead requests; OnMemoryDownloader uses its
	 * own 90 s timeout.
	 */
	public static final int TIME_OUT_MILLIS = 60 * 1000;

	// URL
	public static final String API_URL_SESSION_BEGIN = "x/user/session";
	/**
	 * Endpoint paths are relative; PackageType.serverUrl turns each into the full URL. Session and
	 * begin calls use the "x/" prefix, most others "c/".
	 */
	public static final String API_URL_GAME_BEGIN = "x/user/begin";
	public static final String API_URL_LOGIN = "c/user/login";
	public static final String API_URL_UPDATE = "c/user/update";
	public static final String API_URL_TOKEN = "c/user/token";
	public static final String API_URL_RUBY = "c/user/ruby";
	public static final String API_URL_HOMEDATA = "c/user/homedata";
	public static final String API_URL_ASSETS = "c/user/assets";
	/**
	 * The path ends in welcome_package2.
	 */
	public static final String API_URL_WELCOME_PACKAGE = "c/user/welcome_package2";
	public static final String API_URL_SALE = "c/campaign/sale";
	public static final String API_URL_CAMPAIGN = "c/campaign/prereg";
	/**
	 * Android purchases use a "v2/" prefixed path, unlike the iOS and desktop ones.
	 */
	public static final String API_URL_PURCHASE_ANDROID = "v2/purchase/android/school";
	/**
	 * Each platform has a separate welcome-package purchase path next to its normal purchase path.
	 */
	public static final String API_URL_PURCHASE_ANDROID_WELCOME_PACKAGE = "c/purchase/welcome_package/android";
	public static final String API_URL_PURCHASE_IOS = "c/purchase/ios";
	public static final String API_URL_PURCHASE_IOS_WELCOME_PACKAGE = "c/purchase/welcome_package/ios";
	public static final String API_URL_PURCHASE_DESKTOP = "c/purchase/desktop";
	public static final String API_URL_PURCHASE_DESKTOP_WELCOME_PACKAGE = "c/purchase/welcome_package/desktop";
	public static final String API_URL_PURCHASE_BONUS = "c/campaign/bonus";
	public static final String API_URL_GACHA_LIST = "c/gacha/list";
	public static final String API_URL_GACHA_RUN = "c/gacha/run";
	/**
	 * Ticket variants sit next to their base gacha and roulette paths.
	 */
	public static final String API_URL_GACHA_RUN_TICKET = "c/gacha/run/ticket";
	/**
	 * Path ends in rlist.
	 */
	public static final String API_URL_DECO_LIST = "c/deco/rlist";
	public static final String API_URL_DECO_ROULETTE_TICKET = "c/deco/roulettes/ticket";
	public static final String API_URL_DECO_ROULETTE = "c/deco/roulette";
	public static final String API_URL_MODEL_CHANGE = "c/user/mchange";
	public static final String API_URL_MODEL_CHANGE_CANCEL = "c/user/mc_cancel";
	public static final String API_URL_MODEL_CHANGE_CONFIRM = "c/user/mc_confirm";
	public static final String API_URL_MODEL_CHANGE_COMPLETE = "c/user/mc_complete";
	/**
	 * Ranking-event paths come in result and progress groups, each with all, border and friends
	 * variants.
	 */
	public static final String API_URL_RANKING_USER_RESULT = "c/ranking_event/user/result";
	public static final String API_URL_RANKING_EVENT = "c/ranking_event/event";
	public static final String API_URL_RANKING_USER_PROGRESS = "c/ranking_event/user/progress";
	public static final String API_URL_RANKING_ALL_RESULTS = "c/ranking_event/all/results";
	public static final String API_URL_RANKING_BORDER_RESULTS = "c/ranking_event/border/results";
	public static final String API_URL_RANKING_FRIENDS_RESULTS = "c/ranking_event/friends/results";
	public static final String API_URL_RANKING_ALL_PROGRESS = "c/ranking_event/all/progress";
	public static final String API_URL_RANKING_BORDER_PROGRESS = "c/ranking_event/border/progress";
	public static final String API_URL_RANKING_FRIENDS_PROGRESS = "c/ranking_event/friends/progress";
	/**
	 * Called under user/ like the user result and progress paths.
	 */
	public static final String API_URL_RANKING_RECEIVE = "c/ranking_event/user/receive";
	public static final String API_URL_LIMITED_DECO_LIST = "c/limited_deco/list";
	public static final String API_URL_LIMITED_DECO_PURCHASE = "c/limited_deco/purchase";
	public static final String API_URL_EVENT = "c/event/event";

	// mailbox
	public static final String API_URL_MAIL_READ = "c/mailbox/read";

	// Social
	public static final String API_URL_SOCIAL_RG = "c/social/rg";
	/**
	 * Social and list paths share the c/ prefix; short names such as rg and rgl are used as they
	 * stand.
	 */
	public static final String API_URL_SOCIAL_FOLLOW = "c/social/follow";
	public static final String API_URL_SOCIAL_UNFOLLOW = "c/social/unfollow";
	public static final String API_URL_SOCIAL_APP = "c/social/approval";
	public static final String API_URL_SOCIAL_FOLLOWERS = "c/social/followers";
	public static final String API_URL_SOCIAL_FOLLOWING = "c/social/following";
	public static final String API_URL_SOCIAL_GARDEN = "c/social/garden";
	public static final String API_URL_SOCIAL_DEL = "c/social/del";
	public static final String API_URL_SOCIAL_REQ = "c/social/req";
	public static final String API_URL_SOCIAL_FAV = "c/social/fav";
	public static final String API_URL_SOCIAL_REJ = "c/social/reject";
	public static final String API_URL_SOCIAL_RGL = "c/social/rgl";
	public static final String API_URL_SOCIAL_BOX = "c/social/box";
	/**
	 * Invite and friend lists are under c/list rather than c/social.
	 */
	public static final String API_URL_LIST_INVITE = "c/list/invite";
	public static final String API_URL_LIST_FRIEND = "c/list/friend";

	/**
	 * Search and recommend have their own paths; the recommend path pairs with the
	 * RECOMMEND_USER_DIV values.
	 */
	public static final String API_URL_SOCIAL_SEARCH = "c/social/search";
	public static final String API_URL_LIST_RECOMMEND = "c/list/recommend";

	// エラーコード
	public static final String INVALID_RECEIPT = "1";
	/**
	 * Server error codes are strings so they can be compared with ErrorRes.code by equals.
	 */
	public static final String TRANSFER_DOWNGRADE = "10";
	public static final String ERROR_VERSION_MISMATCH = "91";
	public static final String ERROR_DEVICE_TIME = "98";
	public static final String ERROR_CHEAT_USER = "99";
	/**
	 * AbstractHttp marks a result as a network error when an error body carries this code.
	 */
	public static final String ERROR_CRYPTO = "50";

	// ソーシャルコード
	public static final int SOCIAL_SUCCESS = 1;
	/**
	 * Social result codes are ints; SOCIAL_SUCCESS is 1, and failure codes run from 9 to 23.
	 */
	public static final int SOCIAL_DUPLICATE_FRIEND_REQUEST = 9;
	public static final int SOCIAL_SELF_CODE = 10;
	public static final int SOCIAL_PLAYER_WITH_MAX_FRIENDS = 11;
	public static final int SOCIAL_MAX_FRIENDS = 12;
	public static final int SOCIAL_PLAYER_WITH_MAX_REQUESTS = 13;
	/**
	 * The values skip from 1 to 9, then run 9–15 and 20–23.
	 */
	public static final int SOCIAL_INVALID_CODE = 14;

	/**
	 * The follow-related codes are 20 to 22.
	 */
	public static final int SOCIAL_ALREADY_FRIEND = 15;
	public static final int SOCIAL_FOLLOW_MAX = 20;
	public static final int SOCIAL_FOLLOW_MAX_PER_DAY = 21;
	public static final int SOCIAL_FOLLOWER_MAX = 22;
	public static final int SOCIAL_USER_NOT_FOUND = 23;

	/**
	 * Shares the value 9 with SOCIAL_DUPLICATE_FRIEND_REQUEST, so the two must be read in their
	 * own contexts.
	 */
	public static final int ERROR_CODE_CHANGE_MACHINE = 9;

	// ガチャタイプ
	public static final int GACHA_TYPE_FARM_DECO = 1;
	/**
	 * Gacha types are numbered 1 to 4, FARM_DECO being 1.
	 */
	public static final int GACHA_TYPE_SEARCH_CHARA = 2;
	public static final int GACHA_TYPE_DEFENCE_CHARA = 3;
	public static final int GACHA_TYPE_ROOM_DECO = 4;

	// お勧めユーザ区分
	public static final int RECOMMEND_USER_DIV_RECOMMEND = 1;
	/**
	 * Recommendation kinds: 1 recommended, 2 random.
	 */
	public static final int RECOMMEND_USER_DIV_RANDOM = 2;
}
