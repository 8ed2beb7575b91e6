/*
 * Icon preference entry with fixed key pref_key_googleplus_link, title and summary from ResString;
 * setOrder(2) places it after the rate (0) and Facebook (1) entries.
 */
package com.brilevan.clockwallpaperlib;

import android.content.Context;
import android.graphics.drawable.Drawable;

final class GooglePlusPreference extends IconPreferenceScreen {

	final SevenArtPreferencesActivity activity;

	GooglePlusPreference(SevenArtPreferencesActivity activity, Context context,  Drawable icon) {
		super(context, icon);
		this.activity = activity;
		setKey("pref_key_googleplus_link");
		setTitle(ResString.googlePlusTitle);
		setSummary(ResString.googlePlusSummary);
		setOrder(2);	
	}
}
