package com.brilevan.sevenartlib;

/**
 * Unchecked theme-reading error; parseThemeXml turns it into a failed load.
 */
public final class ThemeException extends RuntimeException {
	public ThemeException() {}

	public ThemeException(String detailMessage) {
		super(detailMessage);
	}
}
