/*
 * Holds fixed theme attribute id arrays as literals that do not follow resource renumbering:
 * themeAttrs has eight entries, themeIconAttrs one, themeFrameAttrs thirteen and themeSizeAttrs
 * four.
 */
package com.brilevan.clockwallpaperlib;

public final class StyleableIds {
	public static final int[] themeAttrs = new int[] { 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b };
	public static final int[] themeIconAttrs = new int[] { 0x7f010019 };
	public static final int[] themeFrameAttrs = new int[] { 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018 };
	public static final int[] themeSizeAttrs = new int[] { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003 };
}
