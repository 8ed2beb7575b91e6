/*
 * Mirrors four layout ids of the app's R class under library-side names.
 */
package com.brilevan.clockwallpaperlib;

import com.brilevan.newflower.R;

/**
 * Layouts of the about, pack credits and info screens and of the icon preference.
 */
public final class ResLayout {
	public static final int about = R.layout.about;
	public static final int aboutThemePack = R.layout.about_theme_pack;
	public static final int iconPreference = R.layout.icon_preference;
	public static final int info = R.layout.info;
}
