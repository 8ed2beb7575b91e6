/*
 * Preference row for one theme pack, keyed by the pack id, the same key SevenArtWallpaper reads
 * for that pack's active theme.
 */
package com.brilevan.clockwallpaperlib;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

import com.brilevan.sevenartlib.ThemeManager;

final class ThemePackPreference extends Preference {

	final SevenArtPreferencesActivity activity;
	private final ThemeManager pack;

	ThemePackPreference(SevenArtPreferencesActivity activity, Context context, ThemeManager pack) {
		super(context);

		this.activity = activity;
		this.pack = pack;
		setKey(pack.getPackId());
		setTitle(pack.getTitlePrefs());
		setSummary(pack.getDescriptionPrefs());
	}

	/**
	 * Starts SelectThemeActivity with the pack_id extra that ActivityHelper.findPack resolves;
	 * request code 27 identifies this request in the activity's result callback.
	 */
	@Override
	protected void onClick() {
		Intent intent = new Intent(activity, SelectThemeActivity.class);
		intent.putExtra("pack_id", pack.getPackId());
		activity.startActivityForResult(intent, 27);
	}
}
