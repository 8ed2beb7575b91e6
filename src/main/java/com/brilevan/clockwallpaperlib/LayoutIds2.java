package com.brilevan.clockwallpaperlib;

/**
 * One hard-coded layout id; it does not follow resource renumbering.
 */
public final class LayoutIds2 {
	public static final int mainLayout = 0x7f040014;
}
