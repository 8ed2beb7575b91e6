/*
 * Shows an about screen without a title bar and wires two links: one opens a website through an
 * ACTION_VIEW intent, the other opens a mailto intent. onCreate builds both intents first, because
 * the icon beside each link is looked up from whatever activity the package manager finds for that
 * intent, and onClick later reuses the same intents. The screen and each successful link launch
 * are recorded as page views on the shared analytics tracker singleton, and onDestroy dispatches
 * the queued hits.
 */
package com.brilevan.clockwallpaperlib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class AboutActivity extends Activity implements View.OnClickListener {

	private Intent emailIntent;
	private Intent websiteIntent;
	
	
	@Override
	public void onClick(View v) {
		// Stays null when the launch throws or the clicked view is neither link, so no page view
		// is recorded for those clicks.
		String googleAnalyticsPage = null;
		
		try {
			if (v.getId() == ResId.emailUsLink) {
				// The page name is assigned only after startActivity returns, so an
				// ActivityNotFoundException skips it.
				startActivity(emailIntent);
				googleAnalyticsPage = "/emailUsLinkAboutStudio";
			} else if (v.getId() == ResId.visitWebsiteLink) {
				startActivity(websiteIntent);
				googleAnalyticsPage = "/visitWebsiteLinkAboutStudio";
			}
		} catch (ActivityNotFoundException e) {
			Log.d("AboutActivity", "no app opens this link");
		}
		
		if (googleAnalyticsPage != null) {
			com.google.android.apps.analytics.GoogleAnalyticsTracker tracker = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();
			tracker.trackPageView(googleAnalyticsPage);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResLayout.about);
		
		websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maker.example"));
		
		emailIntent = new Intent(Intent.ACTION_VIEW);
		emailIntent.setData(Uri.parse("mailto:hello@maker.example"));

		
		// getActivityIcon throws NameNotFoundException when no activity matches the intent; each
		// lookup has its own catch, so a missing email app does not stop the website icon from
		// loading.
		PackageManager packageManager =  getPackageManager();
		try {
			Drawable websiteIcon = packageManager.getActivityIcon(websiteIntent);
			View imageButton = findViewById(ResId.websiteIcon);
			((ImageView) imageButton).setImageDrawable(websiteIcon);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("AboutActivity", "failed to find component for browser icon");
		}
		
		
		
		try {
			Drawable emailIcon = packageManager.getActivityIcon(emailIntent);
			View imageButton = findViewById(ResId.emailIcon);
			((ImageView) imageButton).setImageDrawable(emailIcon);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("AboutActivity", "failed to find component for email icon");
		}
	
		// Both links share this activity as listener, and onClick tells them apart by view id.
		findViewById(ResId.emailUsLink).setOnClickListener(this);
		findViewById(ResId.visitWebsiteLink).setOnClickListener(this);
		
		com.google.android.apps.analytics.GoogleAnalyticsTracker tracker = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();
		tracker.trackPageView("/about7artStudioScreen");
	}

	@Override
	protected void onDestroy() {
		// Sends the hits queued by the page views above before the activity goes away.
		com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance().dispatch();
		super.onDestroy();
	}
}
