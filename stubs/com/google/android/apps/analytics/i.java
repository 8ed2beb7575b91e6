/*
 * Stand-in for the analytics library's tracker, which is not served by any registry. It sends
 * nothing anywhere: it writes what it is told to the log, under the tag "analytics".
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class i {
	private static final i tracker = new i();

	/** The one tracker. */
	public static i a() {
		return tracker;
	}

	/** Starts a session for an account. */
	public void a(String accountId, Context context) {
		Log.d("analytics", "start " + accountId);
	}

	/** A page view. */
	public void a(String page) {
		Log.d("analytics", "page " + page);
	}

	/** An event. */
	public void a(String category, String action, String label) {
		Log.d("analytics", "event " + category + "/" + action + "/" + label);
	}

	/** Sends what was collected. */
	public void b() {
		Log.d("analytics", "dispatch");
	}

	/** Ends the session. */
	public void d() {
		Log.d("analytics", "stop");
	}
}
