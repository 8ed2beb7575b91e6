package com.brilevan.clockwallpaperlib;

/**
 * Hard-coded id of the boolean that says whether the picker's background is scaled to the screen
 * density; it does not follow resource renumbering.
 */
public final class IconIds {
	public static final int scaleBackground = 0x7f080003;
}
