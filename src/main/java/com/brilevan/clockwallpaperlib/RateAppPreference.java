/*
 * Icon preference entry with fixed key pref_key_rate_app_link, title and summary from ResString;
 * setOrder(0) puts it before the Facebook and Google+ entries.
 */
package com.brilevan.clockwallpaperlib;

import android.content.Context;
import android.graphics.drawable.Drawable;

final class RateAppPreference extends IconPreferenceScreen {

	final SevenArtPreferencesActivity activity;

	RateAppPreference(SevenArtPreferencesActivity activity, Context context,  Drawable icon) {
		super(context, icon);
		this.activity = activity;
		setKey("pref_key_rate_app_link");
		setTitle(ResString.rateAppTitle);
		setSummary(ResString.rateAppSummary);
		setOrder(0);	
	}
}
