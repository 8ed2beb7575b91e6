package com.brilevan.clockwallpaperlib;

/**
 * Two hard-coded view ids; they do not follow resource renumbering.
 */
public final class ButtonIds {
	public static final int primaryButton = 0x7f07000e;
	public static final int secondaryButton = 0x7f07000f;
}
