package com.brilevan.clockwallpaperlib;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brilevan.sevenartlib.ThemeManager;

/**
 * activity used for displaying theme pack credits 
 */
public class AboutThemePackActivity extends Activity {

	private ActivityHelper activityHelper;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);         
		activityHelper = ActivityHelper.create(this);

		// When create returns null, no layout or title setting is applied. onDestroy checks
		// the same field and skips its tracker call.
		if (activityHelper != null) {

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(ResLayout.aboutThemePack);

			ThemeManager themePack = ActivityHelper.findPack(getIntent());

			// An intent without a theme pack goes to close, and none of the text views
			// are filled.
			if (themePack == null) {
				activityHelper.close();

			} else {
				final TextView themePackTitleTextView = (TextView) findViewById(ResId.themePackTitle);
				themePackTitleTextView.setText(Html.fromHtml(themePack.getTitle()));
				final TextView themePackDescriptionTextView = (TextView) findViewById(ResId.themePackDescription);
				themePackDescriptionTextView.setText(Html.fromHtml(themePack.getDescription()));
				
				if (themePack.getAuthorInfo() != null) {
					final TextView themePackAuthorInfo = (TextView) findViewById(ResId.themePackAuthorInfo);
					themePackAuthorInfo.setText(Html.fromHtml(themePack.getAuthorInfo()));
				} else {
					// INVISIBLE rather than GONE, so the author block keeps its space in the
					// layout.
					findViewById(ResId.themePackAuthorInfoLayout).setVisibility(View.INVISIBLE);
				}

				//track page impression
				String googleAnalyticsPage = "/aboutThemePackScreen-" + themePack.getPackId();
				
				com.google.android.apps.analytics.GoogleAnalyticsTracker tracker = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();
				tracker.trackPageView(googleAnalyticsPage);
			}
		}
	}

	@Override
	protected void onDestroy() {

		// Same guard as onCreate: the tracker call runs only when the helper was obtained.
		if (activityHelper != null) {
			com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance().dispatch();
		}
		super.onDestroy();
	}
}
