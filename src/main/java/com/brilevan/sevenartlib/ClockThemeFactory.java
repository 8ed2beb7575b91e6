/*
 * Builds the theme for a resource reference: the all_all xml gets an EmptyTheme, and every other
 * resource gets a ClockTheme.
 */
package com.brilevan.sevenartlib;

import com.brilevan.newflower.R;

final class ClockThemeFactory implements ThemeFactory {
	private final int themeOverrideId;
	private final int defaultId;

	ClockThemeFactory() {
		// The override is fixed at 0 here, so only defaultId can select an EmptyTheme.
		themeOverrideId = 0;
		defaultId = R.xml.all_all;
	}

	@Override
	public final Theme createTheme(ThemeResourceRef resourceRef) {
		Theme result;

		// An id of 0 disables that check. Matching ids get an EmptyTheme; every other id gets a
		// ClockTheme.
		if ( (themeOverrideId != 0 && resourceRef.resourceId == themeOverrideId) ||
		    (defaultId != 0 && resourceRef.resourceId == defaultId)) {
			result = new EmptyTheme(resourceRef.resourceId);
		} else {
			result = new ClockTheme(resourceRef.resourceId);
		}

		return result;
	}
}
