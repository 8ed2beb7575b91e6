/*
 * Preference entry with the fixed key pref_key_about and the about title; clicking it starts
 * AboutActivity through the intent attached with setIntent.
 */
package com.brilevan.clockwallpaperlib;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

final class AboutPreference extends Preference {

	final SevenArtPreferencesActivity activity;

	AboutPreference(SevenArtPreferencesActivity activity, Context context) {
		super(context);
		this.activity = activity;
		setKey("pref_key_about");
		setTitle(ResString.aboutTitle);
		setIntent(new Intent(activity, AboutActivity.class));
	}	
}
