package com.brilevan.clockwallpaperlib;

/**
 * Two hard-coded colour ids, of the page indicator; they do not follow resource renumbering.
 */
public final class ButtonIds {
	public static final int indicatorPageColor = 0x7f07000e;
	public static final int indicatorFillColor = 0x7f07000f;
}
