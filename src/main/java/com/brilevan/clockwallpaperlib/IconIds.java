package com.brilevan.clockwallpaperlib;

/**
 * Constant id holder; the value is hard-coded, not looked up.
 */
public final class IconIds {
	public static final int icon = 0x7f080003;
}
