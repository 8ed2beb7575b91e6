/*
 * Holds fixed drawable resource ids as literals, which do not follow resource renumbering.
 */
package com.brilevan.clockwallpaperlib;

public final class DrawableIds {
	public static final int rateIcon = 0x7f020001;
	public static final int facebookIcon = 0x7f02002b;
	public static final int googlePlusIcon = 0x7f02002f;
	public static final int selectThemeBackground = 0x7f020047;
}
