/*
 * Holds the app's shared constants: preference and key names, request codes, date and number
 * patterns, service endpoint URLs and the string tags that pair requests with those URLs. Most
 * URLs are made by joining PZ_SERVICE_HOST to a path, and many end in a query parameter such as
 * key= or session=, so the caller appends the value. serviceHost is the only method: it reads a
 * system property and falls back to the host the caller passes.
 */
package com.prirolin.utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class Constants {

	public static final String CODABAR = "CODABAR";

	public static final String GD_DB_NAME = "PZ_DB";

	/**
	 * Three distinct request-code integers.
	 */
	public static final int ADD_CARD = 2753;
	public static final int EDIT_CARD = 3777;
	public static final int ADD_STORE = 2769;

	public static final String SUMMARYSEARCH = "summary";
	public static final String DISCOUNTSEARCH = "discount";

	/**
	 * HH is a 24-hour clock; hh with a is a 12-hour clock with an AM/PM marker, and MMM is the
	 * short month name in the default locale.
	 */
	public static final String YMDHMS_PATTERN = "yyyy-MM-dd HH:mm:ss";
	/**
	 * The underscore patterns contain no slash, colon or space, unlike their slash-separated
	 * counterparts.
	 */
	public static final String M_D_Y_Pattern = "MM_dd_yyyy";
	public static final String MDY_Pattern = "MM/dd/yyyy";
	public static final String MDYHMS_PATTERN = "MM/dd/yyyy HH:mm:ss";
	public static final String M_D_Y_H_M_Pattern = "MM_dd_yyyy_HH_mm";
	public static final String MMMDDYHMA_PATTERN = "MMM dd, yyyy hh:mm a";
	public static final String M_D_Y_H_M_A_Pattern = "MM/dd/yyyy, hh:mm a";

	public static final String HOMEPAGEKEY = "homepage";
	public static final String MENUTABKEY = "menutab";
	public static final String CARDVIEWKEY = "cardview";
	public static final String ADDCARDKEY = "addcard";
	/**
	 * Preference key and the value it is compared with for an admin user.
	 */
	public static final String PREF_USER_TYPE = "acl";
	public static final String PREF_USER_TYPE_ADMIN = "admin";

	/**
	 * Hard-coded host on port 8080, not built from PZ_SERVICE_HOST; CHECK_STATUS_URL uses the same
	 * host on the default port.
	 */
	public static final String LOGO_URL = "http://api.appservice.example:8080/logo/";
	public static final String CHECK_STATUS_URL = "http://api.appservice.example/WebServices/check_request_status/";

	public static final String NOTIFY_ALARM = "notify_alarm";

	public static final String RESPONSE = "response";
	/**
	 * A string code, so a response must be compared as text, not as a number.
	 */
	public static final String SESSION_EXPIRED = "202";
	public static final String CONNECTIONFAILED = "Failed";
	public static final String TIMED_OUT = "time-out";
	public static final String REQUEST_ID = "request_id";
	/**
	 * Ends with sessionID=, so the session id is appended directly.
	 */
	public static final String SESSION_URL = "http://api.appservice.example/WebServices/EstablishSession?sessionID=";
	public static final String CARD_RESULT_KEY = "CardResult";

	public static final String ACC_KEY = "account_key";

	public static final String PREF_NAME = "PZ_preferences";
	public static final String TMPDATA_NAME = "PZ_TmpData";
	public static final String ALARM_ON = "alarm_on";

	public static final String SAVED = "saved";
	public static final String UPDATED = "update";
	public static final String DISCARD = "discard";
	public static final String BACKUP_WHEN = "backup_when";

	public static final String APP_START_KEY = "app-start-key";
	public static final String LOGIN = "login";

	// Get JSON url for discountcard.
	public static final String MP_CARD_LIST_URL = "http://api.appservice.example/WebServices/GetMPCards";

	// Get JSON url for search discountcard.
	public static final String SEARCH_CARD_LIST_URL = "http://api.appservice.example/WebServices/GetMPCardsByName";

	/**
	 * Always two decimals: 0.5 formats as "0.50" and 3.456 as "3.46". A shared DecimalFormat is
	 * not thread-safe.
	 */
	public static final DecimalFormat numberFormat = new DecimalFormat("0.00");
	/**
	 * Same pattern as MDY_Pattern. SimpleDateFormat keeps parse state, so threads sharing this one
	 * instance need outside synchronization.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

	/**
	 * All strings joined to this host are compile-time constants and keep this value; changing the
	 * host means changing this line.
	 */
	public static final String PZ_SERVICE_HOST = "http://api.appservice.example:8080";
	public static final String FEEDBACK_URL = PZ_SERVICE_HOST + "/user/feedback?key=";
	public static final String FAQ_URL = "http://appservice.example/faq.html";
	public static final String ALL_SEARCH_URL = PZ_SERVICE_HOST + "/search?key=";

	public static final String COUPON = "Coupon";
	public static final String LOYALTY = "Loyalty";
	public static final String GIFT = "Gift";

	/**
	 * Same string as DGC_ALL_URL; code that needs to tell the two requests apart must rely on
	 * their GET_DGC_ tags.
	 */
	public static final String DGC_MERCHANT_URL = PZ_SERVICE_HOST + "/discountedgiftcard?key=";
	public static final String DGC_FEATURED_URL = PZ_SERVICE_HOST + "/discountedgiftcard/featured?key=";
	public static final String DGC_NEARBY_URL = PZ_SERVICE_HOST + "/discountedgiftcard/nearby?key=";
	public static final String DGC_FAVORITE_URL = PZ_SERVICE_HOST + "/discountedgiftcard/favorites?key=";
	public static final String DGC_CATEGORY_URL = PZ_SERVICE_HOST + "/discountedgiftcard/category?key=";
	public static final String DGC_ALL_URL = PZ_SERVICE_HOST + "/discountedgiftcard?key=";
	public static final String DGC_STORE_LIST_URL = PZ_SERVICE_HOST + "/discountedgiftcard/merchant?key=";

	/**
	 * Tags that name which request a response belongs to, one per DGC URL above, plus
	 * GET_DGC_JSON.
	 */
	public static final String GET_DGC_MERCHANT = "merchant";
	public static final String GET_DGC_FEATURED = "featured";
	public static final String GET_DGC_NEARBY = "nearby";
	public static final String GET_DGC_FAVORITE = "favorite";
	public static final String GET_DGC_CATEGORY = "dgc_category";
	public static final String GET_DGC_ALL = "alldiscount";
	public static final String GET_DGC_STORE_LIST = "dgc_store_list";
	public static final String GET_DGC_JSON = "mpdiscount";

	public static final String SD_BU_TIME_KEY = "sd_bu_time_key";
	public static final String GD_BACKUP_SWITCH_KEY = "gd_bu_switch_key";
	public static final String GD_BU_LATER_KEY = "gd_bu_later";
	public static final String GD_BU_TIME_KEY = "gd_bu_time_key";

	public static final String BETA_LOGIN_URL = "http://api.appservice.example:8080/login";
	public static final String GENERATE_KEY_URL = "http://api.appservice.example:8080/user/generatekey";
	public static final String PRODUCT_IMAGE_URL = "http://api.appservice.example:8080/img";
	public static final String LOGIN_URL = PZ_SERVICE_HOST + "/pzcrawler/api/user/login";

	// Authentication Header
	public static final String HTTP_USERNAME = "YOUR_HTTP_USERNAME";
	public static final String HTTP_PASSWORD = "YOUR_HTTP_PASSWORD";

	// Native ad placement ids
	public static final String NATIVEAD_HOMEPAGE_PLACEMENT_KEY = "YOUR_NATIVEAD_PLACEMENT_ID"; // Home_Page id
	public static final String NATIVEAD_COUPONS_PLACEMENT_KEY = "YOUR_NATIVEAD_PLACEMENT_ID"; // Coupons id

	/**
	 * The one setting that points the app at its web service: the system property
	 * "prirolin.service.host" (e.g. "http://127.0.0.1:8080"). Unset, each URL keeps its own host.
	 */
	public static final String SERVICE_HOST_PROPERTY = "prirolin.service.host";

	/**
	 * Returns the property when it is set, else defaultHost. None of the URL constants here call
	 * it, so to take the property into account a caller must build its URL from serviceHost.
	 */
	public static String serviceHost(String defaultHost) {
		return System.getProperty(SERVICE_HOST_PROPERTY, defaultHost);
	}

	public static final String PREF_NOTIFICATION = "pref_notification";
	public static final String PREF_NEED_NATIVEAD = "pref_need_nativead";

	public static final String PREF_NEED_ADMIN_RIGHTS = "pref_need_admin_rights";
	/**
	 * Ends with session=, so the admin session value is appended; the two URLs after it take no
	 * query suffix.
	 */
	public static final String UAPPROVAL_DEALS_URL = PZ_SERVICE_HOST + "/pzcrawler/api/userdeals/list?session=";
	public static final String DEAL_APPROVAL_URL = PZ_SERVICE_HOST + "/pzcrawler/api/userdeals/update";
	public static final String ADMIN_SESSION_URL = PZ_SERVICE_HOST + "/pzcrawler/api/user/generatekey";

	/**
	 * Request tags for the search, key, admin-deal, card, feedback and login calls.
	 */
	public static final String GET_ALL_SEARCH = "all_search";
	public static final String GET_GENERATE_KEY = "get_generate_key";
	public static final String GET_UNAPPROVED_DEALS = "unapproved_deals";
	public static final String GET_MP_CARDS = "get_mp_cards";
	public static final String GET_SEARCH_MP_CARDS = "get_search_mp_cards";
	public static final String POST_FEEDBACK = "post_feedback";
	public static final String POST_LOGIN = "post_login";
	public static final String POST_DEAL_APPROVAL = "post_deal_approval";
	public static final String POST_ADMIN_SESSION = "post_admin_session";

	/**
	 * Each coupon URL is paired with the GET_COUPON_ tag on the line after it; the "all" request
	 * uses the /coupon/summary path.
	 */
	public static final String COUPON_DEALS_URL = PZ_SERVICE_HOST + "/deals?key=";
	public static final String GET_COUPON_DEALS = "coupon_deals";
	public static final String GET_COUPON_DEALS_RESULT = "coupon_deals_result";

	public static final String COUPON_MERCHANT_URL = PZ_SERVICE_HOST + "/coupon?key=";
	public static final String GET_COUPON_MERCHANT = "coupon_merchant";

	public static final String COUPON_FEATURED_URL = PZ_SERVICE_HOST + "/coupon/featured?key=";
	public static final String GET_COUPON_FEATURED = "coupon_featured";

	public static final String COUPON_NEARBY_URL = PZ_SERVICE_HOST + "/coupon/nearby?key=";
	public static final String GET_COUPON_NEARBY = "coupon_nearby";

	public static final String COUPON_FAVORITE_URL = PZ_SERVICE_HOST + "/coupon/favorites?key=";
	public static final String GET_COUPON_FAVORITE = "coupon_favorite";

	public static final String COUPON_CATEGORY_URL = PZ_SERVICE_HOST + "/coupon/category?key=";
	public static final String GET_COUPON_CATEGORY = "coupon_category";

	public static final String COUPON_ALL_URL = PZ_SERVICE_HOST + "/coupon/summary?key=";
	public static final String GET_COUPON_ALL = "coupon_all";

	public static final String COUPON_STORE_LIST_URL = PZ_SERVICE_HOST + "/coupon/merchant?key=";
	public static final String GET_COUPON_STORE_LIST = "coupon_store_list";

	/**
	 * Fixed host on the default port, with no query parameter to append.
	 */
	public static final String FENCE_LIST_URL = "http://api.appservice.example/WebServices/submit_request";

	public static final String GET_MY_COUPON = "my_coupon";
	public static final String CardLocationEnableDisable = "check_out";

}
