/*
 * Static helpers for the settings activities, all working off the static pack list that
 * SevenArtWallpaper fills. create wraps an activity only when packs are registered; otherwise it
 * finishes the activity and opens the system live wallpaper chooser. findPack maps an intent's
 * pack_id extra to a registered pack, close sends the activity to the same chooser, and trackEvent
 * forwards to the analytics tracker.
 */
package com.brilevan.clockwallpaperlib;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brilevan.sevenartlib.ThemeManager;

import java.util.Iterator;
import java.util.List;

/**
 * Simple instance for helping out with activities
 */

public final class ActivityHelper {

	final private Activity activity;

	private ActivityHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns null when no pack is registered, and by then the activity is already finishing, so
	 * callers must check for null before using the helper.
	 */
	static public ActivityHelper create(Activity activity) {
		if (activity == null)
			throw new RuntimeException("activity is null!");
		
		List packs = SevenArtWallpaper.getPacks();
		ActivityHelper helper;
		if (packs == null || packs.isEmpty()) {
			Log.d("ActivityHelper", "WARNING: no registered theme packs found, finishing activity");
			launchLivePicker(activity);
			helper = null;
		} else {
			helper = new ActivityHelper(activity);
		}
		return helper;
	}

	/**
	 * Linear search by pack id; returns null both when the extra (or the intent) is missing and
	 * when no registered pack matches, logging which case occurred.
	 */
	static public ThemeManager findPack(Intent intent) {
		String packId = null;
		if (intent != null)
			packId = intent.getStringExtra("pack_id");
		
		if (packId != null) {
			for (Iterator i = SevenArtWallpaper.getPacks().iterator(); i.hasNext();) {
				ThemeManager pack = (ThemeManager)i.next();
				if (packId.equals(pack.getPackId()))
					return pack;
			}
			Log.d("ActivityHelper", "no registered pack with id=" + packId);
		} else {
			Log.d("ActivityHelper", "pack id is null, pass correct intent extras!");
		}
		return null;
	}

	public void close() {
		launchLivePicker(activity);
	}

	static public void trackEvent(String category, String action,
		String label) {
		final com.google.android.apps.analytics.GoogleAnalyticsTracker tracker = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();
		tracker.trackEvent(category, action, label);
	}

	/**
	 * The chooser is started from the application context, which is not an activity, so
	 * FLAG_ACTIVITY_NEW_TASK is required; if no chooser exists this is only logged.
	 */
	static private void launchLivePicker(Activity activity) {
		activity.finish();
		Context appContext = activity.getApplicationContext();

		Intent intent = new Intent();
		intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			appContext.startActivity(intent);
		} catch (ActivityNotFoundException receivedEx) {
			Log.d("ActivityHelper", "Failed to display LivePicker activity");
		}
	}

}
