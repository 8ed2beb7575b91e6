/*
 * Mirrors the picker's button texts, its hint and the settings category titles from the app's R
 * class.
 */
package com.brilevan.clockwallpaperlib;

import com.brilevan.newflower.R;

/**
 * Texts of the theme picker and of the settings categories.
 */
public final class StringIds {
	public static final int applyTheme = R.string.apply_theme;
	public static final int purchase = R.string.purchase;
	public static final int purchasePending = R.string.purchase_pending;
	public static final int selectThemeHint = R.string.select_theme_hint;
	public static final int themePacksTitle = R.string.theme_packs_title;
	public static final int recommendedAppsTitle = R.string.recommended_apps_title;
	public static final int socialTitle = R.string.social_title;
}
