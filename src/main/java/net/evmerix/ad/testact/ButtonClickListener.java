/*
 * Holds the activity given at construction and, on every click, creates a fresh
 * EvmerixPosterManager for it with true as the second argument; the clicked view is ignored.
 */
package net.evmerix.ad.testact;

import android.app.Activity;
import android.view.View;

import net.evmerix.ad.poster.EvmerixPosterManager;

/**
 * Click on the poster test screen's "horizontal" button: asks the poster manager for a
 * horizontal poster over the activity.
 */
public final class ButtonClickListener implements View.OnClickListener {
	private final Activity activity;

	public ButtonClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		new EvmerixPosterManager(activity, true);
	}
}
