/*
 * Mirrors string resource ids of the app's R class under library-side names for library code.
 */
package com.brilevan.clockwallpaperlib;

import com.brilevan.newflower.R;

/**
 * Texts of the settings links, the hint, the info screen and the wallpaper service.
 */
public final class ResString {
	public static final int aboutTitle = R.string.about_title;
	public static final int facebookTitle = R.string.facebook_title;
	public static final int facebookSummary = R.string.facebook_summary;
	public static final int googlePlusTitle = R.string.google_plus_title;
	public static final int googlePlusSummary = R.string.google_plus_summary;
	public static final int rateAppTitle = R.string.rate_app_title;
	public static final int rateAppSummary = R.string.rate_app_summary;
	public static final int hintText = R.string.hint_text;
	public static final int infoShortText = R.string.info_short_text;
	public static final int infoShortTitle = R.string.info_short_title;
	public static final int infoTitle = R.string.info_title;
	/**
	 * An id of the string resource that holds the analytics account id, not the account id itself.
	 */
	public static final int analyticsAccountId = R.string.analytics_account_id;
	public static final int openWallpaperListToast = R.string.open_wallpaper_list_toast;
	/**
	 * The version text comes from resources, so it changes with the strings and not with the code.
	 */
	public static final int appVersion = R.string.app_version;
}
