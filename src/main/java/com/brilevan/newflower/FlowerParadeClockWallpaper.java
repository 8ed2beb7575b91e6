/*
 * Sets up the wallpaper's three theme packs and moves settings stored under old preference keys to
 * per-pack keys. registerPacks adds the wallpaper, static and clock packs in that order, so
 * getPack(0) and getPack(2) below refer to the wallpaper and clock packs. The migration must come
 * after adding them because the new keys are built from pack ids. getSettingsIntent opens
 * FlowerParadePreferencesActivity.
 */
package com.brilevan.newflower;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brilevan.clockwallpaperlib.SevenArtWallpaper;
import com.brilevan.sevenartlib.ClockTheme;
import com.brilevan.sevenartlib.ThemeFactory;

public class FlowerParadeClockWallpaper extends SevenArtWallpaper {

	/**
	 * The wallpaper pack uses ClassicThemeFactory, the static pack DefaultThemeFactory, and any
	 * other resource the clock theme factory.
	 */
	private static ThemeFactory factoryFor(int resId) {
		if (resId == R.xml.wallpaper_themes) return new ClassicThemeFactory();
		else if (resId == R.xml.static_themes) return new DefaultThemeFactory();
		else return ClockTheme.createFactory();
	}

	@Override
	protected final void registerPacks() {
		// load packs -- should come first so that migrations below can find
		// the pack ids!
		addPack(R.xml.wallpaper_themes, factoryFor(R.xml.wallpaper_themes));
		addPack(R.xml.static_themes, factoryFor(R.xml.static_themes));
		addPack(R.xml.clock_themes, factoryFor(R.xml.clock_themes));

		// migrate old preference names to new format -- after the loading above
		// because we need the pack ids
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String oldThemeId = sp.getString("pref_key_selected_theme", null);
		String oldClockThemeId = sp.getString("pref_key_selected_clock_theme", null);
		// Old keys are removed in the same commit that writes the new ones, so this block runs
		// only while an old key is still stored.
		if (oldThemeId != null || oldClockThemeId != null) {
			SharedPreferences.Editor edit = sp.edit();
			if (oldThemeId != null) edit.putString(getPack(0).getPackId(), oldThemeId);
			if (oldClockThemeId != null) edit.putString(getPack(2).getPackId(), oldClockThemeId);
			edit.remove("pref_key_selected_theme");
			edit.remove("pref_key_selected_clock_theme");
			edit.commit();
			Log.d("FlowerService", "migrated preferences to new pack id keys");
		}

		// migrate old show_clock preference into the clock pack's visibility key
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (preferences.contains("pref_key_show_clock")) {
			boolean showClock = preferences.getBoolean("pref_key_show_clock", true);

			// Only a false value is migrated and removed; a stored true stays under the old key.
			if (!showClock) {
				SharedPreferences.Editor edit = preferences.edit();
				// The clock pack's visibility is stored under its pack id plus "_visible".
				edit.putBoolean(getPack(2).getPackId() + "_visible", false);
				edit.remove("pref_key_show_clock");
				edit.commit();
			}
			Log.d("FlowerService", "migrated preferences to new show clock key");
		}
	}

	@Override
	protected final Intent getSettingsIntent() {
		return new Intent(this, FlowerParadePreferencesActivity.class);
	}
}
