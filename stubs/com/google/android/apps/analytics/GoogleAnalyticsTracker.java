/*
 * Stand-in for the analytics library's tracker, which is not served by any registry. It sends
 * nothing anywhere: it writes what it is told to the log, under the tag "analytics".
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker tracker = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return tracker;
	}

	/** Starts a session for an account. */
	public void start(String accountId, Context context) {
		// The context goes unused in this stub, while the library's tracker keeps collected hits
		// on it until dispatch.
		Log.d("analytics", "start " + accountId);
	}

	public void trackPageView(String page) {
		Log.d("analytics", "page " + page);
	}

	public void trackEvent(String category, String action, String label) {
		Log.d("analytics", "event " + category + "/" + action + "/" + label);
	}

	/** Sends what was collected. */
	public void dispatch() {
		Log.d("analytics", "dispatch");
	}

	/** Ends the session. */
	public void stop() {
		Log.d("analytics", "stop");
	}
}
