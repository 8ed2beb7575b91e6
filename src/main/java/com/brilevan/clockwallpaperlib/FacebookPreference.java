/*
 * Icon preference entry with fixed key pref_key_facebook_link, title and summary from ResString;
 * setOrder(1) places it after the order 0 rate entry.
 */
package com.brilevan.clockwallpaperlib;

import android.content.Context;
import android.graphics.drawable.Drawable;

final class FacebookPreference extends IconPreferenceScreen {

	final SevenArtPreferencesActivity activity;

	FacebookPreference(SevenArtPreferencesActivity activity, Context context,  Drawable icon) {
		super(context, icon);
		this.activity = activity;
		setKey("pref_key_facebook_link");
		setTitle(ResString.facebookTitle);
		setSummary(ResString.facebookSummary);
		setOrder(1);	
	}
}
