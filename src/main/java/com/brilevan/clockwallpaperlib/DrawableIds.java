package com.brilevan.clockwallpaperlib;

/**
 * Hard-coded drawable ids; they do not follow resource renumbering.
 */
public final class DrawableIds {
	public static final int firstDrawable = 0x7f020001;
	public static final int secondDrawable = 0x7f02002b;
	public static final int thirdDrawable = 0x7f02002f;
	public static final int fourthDrawable = 0x7f020047;
}
