/*
 * Wallpaper service that keeps one ThemeGroup in step with the default SharedPreferences. onCreate
 * clears the static pack list, lets the subclass fill it, then adds each pack's stored or first
 * theme to the group in list order and computes visibility. Preference changes under a pack id
 * swap that pack's theme, while packId_visible and group_visible keys recompute which themes show.
 * Packs sharing a group are shown one at a time, with the group key naming the active pack.
 */
package com.brilevan.clockwallpaperlib;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;

import com.brilevan.sevenartlib.Theme;
import com.brilevan.sevenartlib.ThemeFactory;
import com.brilevan.sevenartlib.ThemeManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Base live wallpaper service. Subclasses register their theme packs
 * in registerPacks() by calling addPack for each pack.<br>
 * 
 *  This class also takes care of analytics and settings.
 *  Reports whether the wallpaper is removed or is just a preview.
 */

public abstract class SevenArtWallpaper extends WallpaperService implements 
	SharedPreferences.OnSharedPreferenceChangeListener 
{
	/**
	 * Static so that activities in the same process (see ActivityHelper) see the packs the service
	 * registered. A pack's index here is used as its theme position in themeGroup by
	 * updateVisibility and onSharedPreferenceChanged.
	 */
	final private static List themePacks = new ArrayList();

	/**
	 * Created in onCreate and shared with every WallpaperEngine, which calls into it from its
	 * surface, touch and offset callbacks.
	 */
	ThemeGroup themeGroup;
	/**
	 * Read by each WallpaperEngine in its onCreate to turn touch events on or off.
	 */
	boolean touchEnabled = true;

	static public ThemeManager getPack(int index) {
		return (ThemeManager) themePacks.get(index);
	}

	/**
	 * Returns the static list itself, so callers see packs later added or cleared by the service.
	 */
	static public List getPacks() {
		return themePacks;
	}

	abstract protected void registerPacks();

	abstract protected Intent getSettingsIntent();

	/**
	 * The value stored under a pack's id names its active theme; a missing value, or one findTheme
	 * resolves to null, falls back to the pack's first theme.
	 */
	private void loadActiveThemes(SharedPreferences settings) {
		for (Iterator i = themePacks.iterator(); i.hasNext();) {
			ThemeManager pack = (ThemeManager)i.next();
			String themeId = settings.getString(pack.getPackId(), null);
			// If either exception is caught below, this pack adds no theme to the group; only the
			// log text differs.
			try {
				Theme theme = null;
				if (themeId != null) {
					Log.d("SevenArtWallpaper", "loading ["+pack.getPackId()
						+"], active theme: "+themeId);
					theme = pack.findTheme(themeId);
				}
				if (theme == null) {
					Log.d("SevenArtWallpaper", "using default theme for ["
						+pack.getPackId()+"]");
					theme = pack.getThemeAt(0);
				}
				themeGroup.addTheme(theme);
			} catch (IllegalArgumentException receivedEx) {
				Log.d("SevenArtWallpaper", "Failed to load theme with id: " + themeId);
			} catch (IndexOutOfBoundsException receivedEx) {
				Log.d("SevenArtWallpaper", "Failed to load theme with id: " + themeId);
				Log.d("SevenArtWallpaper", "Also no default theme was found => not using any ["
					+pack.getPackId()+"[ theme");
			}
		}
		// Visibility is computed once all themes are added, with sendAnalytics false so loading
		// sends no SetVisibility events.
		updateVisibility(false);
	}
	
	/**
	 * Applies a pack's stored packId_visible to position pos; if the key was never stored nothing
	 * changes. When a stored group_visible disagrees, for example group false and pack true, the
	 * pack's value is ignored.
	 */
	private void applyVisibility(SharedPreferences settings, ThemeManager pack, int pos, boolean sendAnalytics) {
		final String visibilityPrefName = pack.getPackId()+"_visible";
		if (!settings.contains(visibilityPrefName))
			return;
		
		String groupVisibilityPrefName = null;
		if (pack.getGroup() != null)
			groupVisibilityPrefName = pack.getGroup() + "_visible";
		
		boolean visible = settings.getBoolean(visibilityPrefName, true);
		if ( (groupVisibilityPrefName != null) && (settings.contains(groupVisibilityPrefName))
			 && (settings.getBoolean(groupVisibilityPrefName, true) != visible) ) {
			Log.d("SevenArtWallpaper", "tried to "+(visible ? "show [" : "hide [")+pack.getPackId()
				+"], but it contradicts group visibility, so ignored!");
		} else {
			themeGroup.setThemeVisible(pos, visible);
			if (sendAnalytics) {
				final com.google.android.apps.analytics.GoogleAnalyticsTracker tracker = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();
				tracker.trackEvent("Themes", "SetVisibility-"+pack.getPackId(), visible ? "visible" : "hidden");
				tracker.dispatch();
			}
		}

	}
	
	/**
	 * Stores this pack's id under its group name, marking it the group's active member, then
	 * recomputes visibility so the group's other members are hidden; standalone packs return at
	 * once.
	 */
	private void persistTheme(ThemeManager pack) {
		//short circuit for standalone packs
		if (pack.getGroup() == null)
			return;
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(pack.getGroup(), pack.getPackId());
		editor.commit();
		
		updateVisibility(true);
	}
	
	/**
	 * Position i in themeGroup is paired with the pack at index i. Example: packs A and B in group
	 * g with no stored g key give A visible and B hidden; once persistTheme(B) stores g=B, A is
	 * hidden and B shown.
	 */
	private void updateVisibility(boolean sendAnalytics) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		int size = themeGroup.getThemeCount();
		Set activeThemesInGroups = new HashSet();
		for (int i = 0; i < size; ++i) {
			boolean visible = true;
			ThemeManager pack = (ThemeManager) themePacks.get(i);
			String group = pack.getGroup();
			if (group != null) { //short circuit for standalone packs
				// A stored group key wins: only the pack it names is visible.
				if (settings.contains(group)) {
					String active = settings.getString(group, null);
					visible = pack.getPackId().equals(active);
				} else {
					// With no stored key, the first pack of each group in list order is the
					// visible one.
					visible = !activeThemesInGroups.contains(group);
					if (visible)
						activeThemesInGroups.add(group);
				}
				
				// A stored group_visible of false hides every member regardless of the choice
				// above.
				if (settings.getBoolean(group + "_visible", true) == false)
					visible = false;

				themeGroup.setThemeVisible(i, visible);
			}
			// Runs for standalone packs too; a stored packId_visible that does not contradict
			// group_visible overrides the result above.
			applyVisibility(settings, pack, i, sendAnalytics);
		}
	}
	
	/**
	 * Throws on a null factory and on a pack that loads with zero themes, since loadActiveThemes
	 * falls back to getThemeAt(0); a pack that fails to load is only logged and skipped.
	 */
	public final void addPack(int nameId, ThemeFactory factory) {
		if (factory == null)
			throw new IllegalArgumentException("factory is null"); 
		
		ThemeManager pack = new ThemeManager(factory);
		if (pack.load(this, nameId)) {
			if (pack.getThemeCount() != 0)
				themePacks.add(pack);
			else
				throw new RuntimeException("pack [" + pack.getPackId() + "] contains no themes");
		} else {
			Log.d("SevenArtWallpaper", "failed to load theme pack with id " + nameId);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		String analyticsId = getResources().getString(ResString.analyticsAccountId);
		com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance().start(analyticsId, this);
		
		themeGroup = new ThemeGroup();
		themeGroup.setSettingsIntent(getSettingsIntent());
		// The list is static, so it is cleared before registerPacks to avoid keeping packs from an
		// earlier service instance in the same process.
		themePacks.clear();

		registerPacks();
		
		// Creation fails outright rather than running with an empty group.
		if (themePacks.isEmpty())
			throw new RuntimeException("no theme packs registered");

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		settings.registerOnSharedPreferenceChangeListener(this);
		themeGroup.initSettingsHint(settings);
		
		loadActiveThemes(settings);

		//send firstStart analytics event (on very first launch)
		long firstStart;
		// A stored value of another type makes getLong throw ClassCastException; the entry is
		// removed and treated as absent (0).
		try {
			firstStart = settings.getLong("pref_key_first_start", 0);
		} catch (ClassCastException receivedEx) {
			Log.d("SevenArtWallpaper", "found old first_start value in prefs, converting to new format");
			settings.edit().remove("pref_key_first_start").commit();
			firstStart = 0;
		}
		
		// Zero means no first start was recorded: the current time is stored, so the firstStart
		// page view, tagged with appVersion, is sent once per preferences store.
		if (firstStart == 0) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("pref_key_first_start", System.currentTimeMillis());
			editor.commit();
			final String version = getResources().getString(ResString.appVersion);
			final com.google.android.apps.analytics.GoogleAnalyticsTracker tracker = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();
			tracker.trackPageView("/firstStart-v" + version);
			tracker.dispatch();
		}
	}

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine(this);
	}
	
	@Override
	public void onDestroy() {
		// The listener is removed before the group is released, so later preference changes do not
		// reach a released group.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		settings.unregisterOnSharedPreferenceChangeListener(this);
		if (themeGroup != null)
			themeGroup.release();
		// Clearing the static list makes ActivityHelper.create treat the wallpaper as having no
		// packs after the service ends.
		themePacks.clear();

		final com.google.android.apps.analytics.GoogleAnalyticsTracker tracker = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();
		tracker.dispatch();
		tracker.stop();
		super.onDestroy();
	}

	// implements SharedPreferences.OnSharedPreferenceChangeListener
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// settings_hint belongs to the group alone and returns before any pack key is checked.
		if (key.equals("settings_hint")) {
			themeGroup.updateSettingsHint();
			return;
		}

		// pos counts packs in list order and is used as the theme position; the first pack with a
		// matching key ends the loop.
		int pos = 0;
		for (Iterator i = themePacks.iterator(); i.hasNext(); ++pos) {
			ThemeManager pack = (ThemeManager)i.next();
			if (key.equals(pack.getPackId())) {
				String themeId = sharedPreferences.getString(key, null);
				if (themeId != null) {
					Log.d("SevenArtWallpaper", "New [" + key +"] theme selected, changing to \"" 
							+ themeId + "\"");
					Theme newTheme = pack.findTheme(themeId);
					// An unknown theme id returns without persisting, leaving the current theme in
					// place.
					if (newTheme == null) {
						Log.d("SevenArtWallpaper", "Theme '" + themeId + "' not found");
						return;
					}
					
					ThemeManager correctPack = (ThemeManager) themePacks.get(pos);
					Theme previous = themeGroup.getTheme(pos);
					
					// Choosing the theme already at this position changes nothing but is still
					// persisted below.
					if (previous != null && newTheme.getId().equals(previous.getId())) {
						Log.d("SevenArtWallpaper", "Ignoring attempt to set the same theme");
					} else {
						// Only a theme passing reloadResources is sized to the current view
						// and installed. The previous theme is released only after the new one is set.
						if (newTheme.reloadResources(this)) {
							newTheme.setSize(themeGroup.getViewWidth(), themeGroup.getViewHeight());
							themeGroup.setTheme(pos, newTheme);
							if (previous != null)
								previous.release();
							
							final com.google.android.apps.analytics.GoogleAnalyticsTracker tracker = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();
							tracker.trackEvent("Themes", "SetTheme-"+correctPack.getPackId(), newTheme.getId());
							tracker.dispatch();
						}
					}
					
					// Runs even when the theme was unchanged or failed to reload, so for a grouped
					// pack the group key still names this pack.
					persistTheme(correctPack);
				}
				break;
			}
			// A pack's own visibility key affects only its position and sends an analytics event.
			if (key.equals(pack.getPackId()+"_visible")) {
				applyVisibility(sharedPreferences, pack, pos, true);
				break;
			}
			if (pack.getGroup() == null)
				continue; //don't act on visibility changes in standalone packs

			// A group's visibility key recomputes every position, since it applies to all members
			// of that group.
			if (key.equals(pack.getGroup()+"_visible")) {
				updateVisibility(true);
				break;
			}
		}
	}
}
