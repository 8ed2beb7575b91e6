/*
 * Fills a preference category for one pack: the category gets the display settings title and one
 * checkbox keyed packId_visible, the key SevenArtWallpaper.applyVisibility reads to show or hide
 * that pack.
 */
package com.brilevan.clockwallpaperlib;

import android.preference.PreferenceCategory;

import com.brilevan.newflower.R;
import com.brilevan.sevenartlib.PreferenceCategoryInitializer;

public final class ClockSettingsSection implements PreferenceCategoryInitializer {

	final private int categoryTitleRes;
	final int titleRes;
	final int summaryRes;
	final String packId;
	
	public ClockSettingsSection(String packId)
	{
		categoryTitleRes = R.string.display_settings_pref_title;
		titleRes = R.string.show_clock_pref_title;
		summaryRes = R.string.show_clock_pref_summary;
		this.packId = packId;
	}
	
	@Override
	public void initCategory(PreferenceCategory category) {
		category.setTitle(categoryTitleRes);
		category.addPreference( new ClockVisibilityPreference(this, category.getContext()) );
	}
}
