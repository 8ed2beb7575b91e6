/*
 * Sends one analytics page view, then opens the system live wallpaper chooser and finishes when it
 * returns, with request code 2 tying the result to this launch. When no chooser exists, the toast
 * is cancelled and the Info screen opens under the same code.
 */
package com.brilevan.clockwallpaperlib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class OpenWallpaperListActivity extends Activity {

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2) {
			finish();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        //track page impression
        com.google.android.apps.analytics.GoogleAnalyticsTracker tracker = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();
        // The tracker is started, dispatched and stopped right here, so this single hit is sent at
        // once instead of waiting in a queue.
        tracker.start(getResources().getString(ResString.analyticsAccountId) , this);
        tracker.trackPageView("/openLiveWallpaperList");
        tracker.dispatch();
        tracker.stop();

		Toast toast = Toast.makeText(this, ResString.openWallpaperListToast, Toast.LENGTH_LONG);
		Intent intent = new Intent();
		intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");

		toast.show();
		try {
			startActivityForResult(intent, 2);
		} catch (final ActivityNotFoundException e) {
			Log.d("FlowerParadeWallpaper", "Failed to display LivePicker activity, launching Info instead");
			toast.cancel();
			startActivityForResult(new Intent(this, Info.class), 2);
		}
	}

}
