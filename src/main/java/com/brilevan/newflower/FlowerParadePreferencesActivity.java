/*
 * Configures the shared preferences screen for this wallpaper: its recommendations key, the order
 * its packs are listed in, a clock settings section for the clock pack, and on create the
 * preferences layout plus a poster manager.
 */
package com.brilevan.newflower;

import android.os.Bundle;

import com.brilevan.clockwallpaperlib.ClockSettingsSection;
import com.brilevan.clockwallpaperlib.SevenArtPreferencesActivity;
import com.brilevan.clockwallpaperlib.SevenArtWallpaper;
import com.brilevan.sevenartlib.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import net.evmerix.ad.poster.EvmerixPosterManager;

public class FlowerParadePreferencesActivity extends SevenArtPreferencesActivity {

	@Override
	protected final String getRecommendationsKey() {
		return "flowerparade";
	}

	@Override
	protected final int[] getPackOrder() {
		// Lists the clock pack (index 2) first, then the wallpaper and static packs.
		return new int[] { 2, 0, 1 };
	}

	@Override
	protected final List getCategoryProviders() {
		List providers = new ArrayList();

		// clock settings
		ThemeManager clockThemePack = (ThemeManager) SevenArtWallpaper.getPacks().get(2);
		providers.add(new ClockSettingsSection(clockThemePack.getPackId()));
		return providers;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferences);
		new EvmerixPosterManager(this, true);
	}
}
