/*
 * Opens the wallpaper's preference screen and checks its category layout, the intents its link
 * entries start, the theme-picker round trip, and the recommended apps fed by a local HTTP feed.
 * openSettings always starts the wallpaper service before building the activity. click taps an
 * entry through the list view so the preference's own click handling runs. The recommended-apps
 * test polls with awaitApps because the list fills after setup, and a second screen opened after
 * the feed stops must show the saved apps at once.
 */
package com.brilevan.newflower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import com.brilevan.clockwallpaperlib.AboutActivity;
import com.brilevan.clockwallpaperlib.SelectThemeActivity;

import com.sun.net.httpserver.HttpServer;

import feedserver.FeedServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The settings screen and its recommended apps. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Starts the wallpaper service, then creates, starts and resumes the settings activity through
	 * setup and returns its controller.
	 */
	static ActivityController<FlowerParadePreferencesActivity> openSettings() {
		Host.startWallpaperService();
		return Robolectric.buildActivity(FlowerParadePreferencesActivity.class).setup();
	}

	/** Clicks an entry, as a tap on its row does. */
	static void click(PreferenceActivity settings, Preference entry) {
		// performItemClick needs a row position and id rather than a Preference, so the row is
		// found by identity in the flattened adapter; an entry that is not listed, including the
		// null a missing key gives, ends in an AssertionError.
		ListAdapter rows = settings.getListView().getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) == entry) {
				settings.getListView().performItemClick(null, i, rows.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no entry " + entry);
	}

	static void click(PreferenceActivity settings, String key) {
		click(settings, settings.getPreferenceScreen().findPreference(key));
	}

	static String keys(PreferenceCategory category) {
		StringBuilder keys = new StringBuilder();
		for (int i = 0; i < category.getPreferenceCount(); i++) {
			// Joins keys with single spaces, so three children give "clock animated static" and an
			// empty category gives "".
			keys.append(i == 0 ? "" : " ").append(category.getPreference(i).getKey());
		}
		return keys.toString();
	}

	@Test
	public void showsPacksClockSettingsAndLinksWhichStartTheirScreens() {
		Host.installBrowser();
		FlowerParadePreferencesActivity settings = openSettings().get();
		ShadowActivity shown = shadowOf(settings);
		PreferenceScreen root = settings.getPreferenceScreen();

		// Indices 0 to 4 are the top-level categories in screen order; index 2, the recommended
		// apps, is checked only by title here because its entries come from the feed.
		assertEquals("clock animated static", keys((PreferenceCategory) root.getPreference(0)));
		assertEquals("clock_visible", keys((PreferenceCategory) root.getPreference(1)));
		assertEquals("Recommended apps", root.getPreference(2).getTitle());
		assertEquals("pref_key_rate_app_link pref_key_facebook_link pref_key_googleplus_link",
			keys((PreferenceCategory) root.getPreference(3)));
		assertEquals("pref_key_about", keys((PreferenceCategory) root.getPreference(4)));

		click(settings, "pref_key_facebook_link");
		assertEquals("http://touch.facebook.com/pages/x/FACEBOOK_PAGE_ID", shown.getNextStartedActivity().getDataString());
		click(settings, "pref_key_googleplus_link");
		assertEquals("https://plus.google.com/GOOGLE_PLUS_PAGE_ID", shown.getNextStartedActivity().getDataString());
		click(settings, "pref_key_about");
		assertEquals(AboutActivity.class.getName(), shown.getNextStartedActivity().getComponent().getClassName());

		// The first tap starts nothing and keeps the entry; after checkActivities(false) the tap
		// opens the store page and removes the entry, and a freshly opened settings screen leaves
		// it out as well.
		click(settings, "pref_key_rate_app_link");
		assertNull(shown.getNextStartedActivity());
		assertNotNull(root.findPreference("pref_key_rate_app_link"));
		shadowOf(settings.getApplication()).checkActivities(false);
		click(settings, "pref_key_rate_app_link");
		assertEquals("market://details?id=com.brilevan.newflower", shown.getNextStartedActivity().getDataString());
		assertNull(root.findPreference("pref_key_rate_app_link"));
		assertNull(openSettings().get().getPreferenceScreen().findPreference("pref_key_rate_app_link"));

		click(settings, "clock");
		ShadowActivity.IntentForResult picker = shown.getNextStartedActivityForResult();
		// The clock entry opens the theme picker for the "clock" pack with request code 27, and an
		// OK result finishes the settings screen.
		assertEquals(27, picker.requestCode);
		assertEquals(SelectThemeActivity.class.getName(), picker.intent.getComponent().getClassName());
		assertEquals("clock", picker.intent.getStringExtra("pack_id"));
		shown.receiveResult(picker.intent, Activity.RESULT_OK, null);
		assertTrue(settings.isFinishing());
	}

	/**
	 * Index 2 of the root screen is the recommended-apps category.
	 */
	static PreferenceCategory recommended(PreferenceActivity settings) {
		return (PreferenceCategory) settings.getPreferenceScreen().getPreference(2);
	}

	/**
	 * Polls up to 200 times at 50 ms each, about 10 seconds, running queued work through Host.idle
	 * each time; on timeout it returns quietly, so the caller's next assertion reports the
	 * failure.
	 */
	static void awaitApps(PreferenceActivity settings, int count) throws InterruptedException {
		for (int i = 0; i < 200 && recommended(settings).getPreferenceCount() != count; i++) {
			Thread.sleep(50);
			Host.idle();
		}
	}

	@Test
	public void syncedAppsAreSavedShownAtOnceAndOpenTheirPage() throws Exception {
		// Serves the files under stubs/feedserver/feed on port 8642; the finally block stops the
		// server so a failed assertion does not leave the port bound.
		HttpServer feed = FeedServer.start(new File("stubs/feedserver/feed"), 8642);
		try {
			FlowerParadePreferencesActivity first = openSettings().get();
			// Right after setup the category is empty, so the three apps awaited next must have
			// arrived later from the feed.
			assertEquals(0, recommended(first).getPreferenceCount());
			awaitApps(first, 3);
			assertEquals("Moon phase clock", recommended(first).getPreference(0).getTitle());
		} finally {
			feed.stop(0);
		}

		// With the server stopped, this second screen must show the three apps from saved data;
		// the wait and idle that follow check that a failed refresh does not clear them.
		FlowerParadePreferencesActivity again = openSettings().get();
		PreferenceCategory apps = recommended(again);
		assertEquals(3, apps.getPreferenceCount());
		assertEquals(48, ((BitmapDrawable) apps.getPreference(2).getIcon()).getBitmap().getWidth());
		Thread.sleep(500);
		Host.idle();
		assertEquals(3, recommended(again).getPreferenceCount());

		// Tapping the second app opens its store details page.
		click(again, recommended(again).getPreference(1));
		assertEquals("market://details?id=com.example.rainsounds", shadowOf(again).getNextStartedActivity().getDataString());
	}
}
