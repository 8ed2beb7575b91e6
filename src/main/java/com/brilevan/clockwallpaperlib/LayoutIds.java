/*
 * Gives library code the picker layout's id through a library-side name.
 */
package com.brilevan.clockwallpaperlib;

import com.brilevan.newflower.R;

/**
 * Layout of the theme picker.
 */
public final class LayoutIds {
	public static final int selectTheme = R.layout.select_theme;
}
