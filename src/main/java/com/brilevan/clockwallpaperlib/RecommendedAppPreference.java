/*
 * Preference row for one recommended app: its icon, title and optional summary come from the
 * RecommendedApp, and its intent views the app's URL. Each click also logs an analytics event
 * labelled with the row's title.
 */
package com.brilevan.clockwallpaperlib;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

public class RecommendedAppPreference extends IconPreferenceScreen {

	private final String url;

	public RecommendedAppPreference(Context context, com.brilevan.recommendedapps.RecommendedApp recommendedApp) {
		super(context, new BitmapDrawable(context.getResources(), recommendedApp.icon));
		setTitle(recommendedApp.title);
		if (recommendedApp.summary != null) {
			setSummary(recommendedApp.summary);
		}
		url = recommendedApp.url;
		setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	protected void onClick() {
		super.onClick();
		com.google.android.apps.analytics.GoogleAnalyticsTracker tracker = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();
		tracker.trackEvent("RecommendedApps", "OpenAppMarketPage", getTitle().toString());
	}

}
