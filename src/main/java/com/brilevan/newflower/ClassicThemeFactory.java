package com.brilevan.newflower;

import com.brilevan.sevenartlib.EmptyTheme;
import com.brilevan.sevenartlib.Theme;
import com.brilevan.sevenartlib.ThemeFactory;
import com.brilevan.sevenartlib.ThemeResourceRef;

/**
 * Maps the theme resources of the animated wallpaper pack to their theme classes.
 */
final class ClassicThemeFactory implements ThemeFactory {

	@Override
	public final Theme createTheme(ThemeResourceRef ref) {
		// Resource ids outside the four listed return null, so new theme entries need a branch
		// here.
		return ref.resourceId == R.xml.classic_theme ? new FlowerClassicTheme() :
			ref.resourceId == R.xml.clouds_theme ? new CloudsTheme() :
			ref.resourceId == R.xml.river_theme ? new RiverTheme() :
			ref.resourceId == R.xml.all_all ? new EmptyTheme(ref.resourceId) :
		null;
	}
}
