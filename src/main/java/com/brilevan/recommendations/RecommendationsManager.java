/*
 * Keeps the recommended-app list for one key. loadSaved reads the feed text cached in preferences,
 * startSync fetches the feed on a worker thread, and report swaps the list and calls the listener
 * on the main thread. The saved text under the key is both the cache and the change check: an
 * identical download ends as no news, while a different one downloads every icon, writes them as
 * numbered files, stores the text and parses it. Icons match entries only by position, so parse
 * must see the entries in the same order that saveIcons wrote them.
 */
package com.brilevan.recommendations;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brilevan.newflower.R;
import com.brilevan.recommendedapps.RecommendedApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The apps recommended under one key. The list comes from the feed named by the string resource
 * recommendations_feed_url, as JSON {"apps": [{"title", "summary", "icon", "url"}]} with icon
 * addresses relative to the feed. The last list fetched is saved, with its icons, for loadSaved.
 */
public final class RecommendationsManager {
	private final Context context;
	private final String key;
	private final SharedPreferences prefs;
	/**
	 * Posts from the sync thread land on the main thread, where apps and listener are read and
	 * written.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private RecommendationsListener listener;
	private ArrayList<RecommendedApp> apps = new ArrayList<RecommendedApp>();

	public RecommendationsManager(Context context, String key) {
		// The application context is kept, so the sync thread holds no activity.
		this.context = context.getApplicationContext();
		this.key = key;
		// One preferences file serves every manager; entries differ only by key.
		prefs = context.getSharedPreferences("recommendations", Context.MODE_PRIVATE);
	}

	public void setListener(RecommendationsListener listener) {
		this.listener = listener;
	}

	/** Loads the list saved by the last sync that brought new apps. */
	public void loadSaved() {
		String feed = prefs.getString(key, null);
		if (feed == null) {
			return;
		}
		try {
			// On bad JSON the previous list stays as it was.
			apps = parse(new JSONObject(feed).getJSONArray("apps"));
		} catch (JSONException e) {
			Log.d("recommendations", "saved feed is not valid: " + e);
		}
	}

	public int getAppCount() {
		return apps.size();
	}

	public RecommendedApp getApp(int index) {
		// index must be below getAppCount(); otherwise ArrayList throws.
		return apps.get(index);
	}

	/** Fetches the feed on a thread of its own and reports how it went on the main thread. */
	public void startSync() {
		new Thread("recommendations-sync") {
			@Override
			public void run() {
				SyncStatus status;
				ArrayList<RecommendedApp> fetched = null;
				try {
					URL feedUrl = new URL(context.getString(R.string.recommendations_feed_url) + "?key=" + key);
					String feed = new String(fetch(feedUrl), "UTF-8");
					// Compared with the saved text before any parsing, so an unchanged feed costs
					// one request and writes nothing.
					if (feed.equals(prefs.getString(key, null))) {
						status = SyncStatus.SYNC_OK_NO_NEW_APPS;
					} else {
						JSONArray entries = new JSONObject(feed).getJSONArray("apps");
						// Icons are saved before the text, so if an icon fetch fails the old text
						// stays and the next sync tries again.
						saveIcons(feedUrl, entries);
						prefs.edit().putString(key, feed).commit();
						// Parsed after the icons are written, so parse decodes the new files.
						fetched = parse(entries);
						status = SyncStatus.SYNC_OK_NEW_APPS_AVAILABLE;
					}
				} catch (IOException e) {
					Log.d("recommendations", "sync failed: " + e);
					status = SyncStatus.SYNC_FAILED;
				} catch (JSONException e) {
					Log.d("recommendations", "feed is not valid: " + e);
					status = SyncStatus.SYNC_FAILED;
				}
				// fetched is non-null only when new apps were parsed; otherwise report keeps the
				// current list.
				report(status, fetched);
			}
		}.start();
	}

	/** No status is reported after this. */
	public void release() {
		// A report already posted then finds a null listener and only updates apps.
		listener = null;
	}

	private void report(final SyncStatus status, final ArrayList<RecommendedApp> fetched) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (fetched != null) {
					apps = fetched;
				}
				if (listener != null) {
					listener.onSyncStatusChanged(status);
				}
			}
		});
	}

	private ArrayList<RecommendedApp> parse(JSONArray entries) throws JSONException {
		ArrayList<RecommendedApp> result = new ArrayList<RecommendedApp>();
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			RecommendedApp app = new RecommendedApp();
			app.title = entry.getString("title");
			app.summary = entry.optString("summary", null);
			app.url = entry.getString("url");
			// decodeFile gives null when the file is missing or is not an image, so an app may
			// have no icon.
			app.icon = BitmapFactory.decodeFile(iconFile(i).getPath());
			result.add(app);
		}
		return result;
	}

	/** Every icon is fetched before any is written, so a failed sync leaves the saved ones. */
	private void saveIcons(URL feedUrl, JSONArray entries) throws IOException, JSONException {
		// One slot per entry; a missing icon field throws JSONException before any file is
		// written.
		byte[][] icons = new byte[entries.length()][];
		for (int i = 0; i < icons.length; i++) {
			icons[i] = fetch(new URL(feedUrl, entries.getJSONObject(i).getString("icon")));
		}
		for (int i = 0; i < icons.length; i++) {
			File file = iconFile(i);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(icons[i]);
			} finally {
				out.close();
			}
		}
	}

	private File iconFile(int index) {
		// For example, key main and index 2 give files/recommendations/main-2.png. Files beyond
		// the current entry count, left from a longer older feed, stay in place.
		return new File(context.getFilesDir(), "recommendations/" + key + "-" + index + ".png");
	}

	private static byte[] fetch(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// Ten-second limits, one for connecting and one for each read.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// Any status other than 200 fails the whole sync.
				throw new IOException(url + " answered " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4 KB chunks until end of stream, holding the whole body in memory.
			for (int n; (n = in.read(buffer)) != -1; ) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} finally {
			// Runs whether the fetch returns or throws.
			connection.disconnect();
		}
	}
}
