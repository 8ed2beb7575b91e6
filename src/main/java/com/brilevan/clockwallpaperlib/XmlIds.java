/*
 * Library code reads the hint's xml id here; the number is kept equal to that generated id by
 * hand.
 */
package com.brilevan.clockwallpaperlib;

/**
 * One hard-coded xml id, the settings hint's theme; it does not follow resource renumbering.
 */
public final class XmlIds {
	public static final int settingsHint = 0x7f040014;
}
