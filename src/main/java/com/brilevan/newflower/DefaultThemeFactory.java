/*
 * Builds themes for the static pack: the all_all resource gets an EmptyTheme and every other
 * resource id an ImageTheme, so it never returns null.
 */
package com.brilevan.newflower;

import com.brilevan.sevenartlib.EmptyTheme;
import com.brilevan.sevenartlib.ImageTheme;
import com.brilevan.sevenartlib.Theme;
import com.brilevan.sevenartlib.ThemeFactory;
import com.brilevan.sevenartlib.ThemeResourceRef;

final class DefaultThemeFactory implements ThemeFactory {

	@Override
	public final Theme createTheme(ThemeResourceRef ref) {
		// general case: just expose an image
		return ref.resourceId == R.xml.all_all ?
				new EmptyTheme(ref.resourceId) :
				new ImageTheme(ref.resourceId);
	}
}
