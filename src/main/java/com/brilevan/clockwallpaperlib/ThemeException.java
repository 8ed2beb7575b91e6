/*
 * Checked exception for theme errors, with or without a message.
 */
package com.brilevan.clockwallpaperlib;

public final class ThemeException extends java.lang.Exception {
	public ThemeException() {
		super();
	}

	public ThemeException(String message) {
		super (message);
	}
}
