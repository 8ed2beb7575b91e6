/*
 * Combines several themes into one theme. Parallel arrays hold the themes and a visibility flag
 * for each. Size, offsets, touches and taps go to every theme, while drawing skips hidden ones.
 * With visibility gating on, only visible themes are loaded, and setThemeVisible loads or releases
 * a theme as its flag changes, using the context saved by loadResources. The group also counts
 * touches in a small hit area so that a quick repeated tap opens a settings intent. It can draw a
 * settings hint overlay, and once the hint is gone, "hide" is saved to the preferences.
 */
package com.brilevan.clockwallpaperlib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import com.brilevan.sevenartlib.AbstractTheme;
import com.brilevan.sevenartlib.Theme;

//grouping of several themes
public final class ThemeGroup extends AbstractTheme {

	/**
	 * Both arrays stay null until the first addTheme and are kept the same length by it.
	 */
	private Theme[] themes;
	private boolean[] themeVisibility;
	/** enables virtualization of themes that should not be active */
	private boolean visibilityGating = true;

	/**
	 * Repeated taps count toward opening settings only inside this area; loadResources sizes it
	 * and onTouchDown moves it.
	 */
	private final RectF hitArea = new RectF();
	/**
	 * Number of touch-downs in the current sequence; onTap needs at least 2.
	 */
	private int tapCount;
	private long lastTapTime;
	private boolean previewMode;
	/**
	 * Saved by loadResources and cleared by recycle; theme loading in setThemeVisible, the hint
	 * and onTap all need it non-null.
	 */
	private Context context;
	/** set from outside */
	private Intent settingsIntent;
	private HintOverlay settingsHint;
	/**
	 * Set by updateSettingsHint; drawOverlay draws the hint only while this is true.
	 */
	private boolean settingsHintVisible;

	@Override
	protected final Rect loadResources(Context source) {

		// Returns null when there are no themes or any visible theme fails reloadResources. Even
		// on success the rect can be null, when no theme is visible or getThemeWidth returns 0.
		if (themes != null) {
			Rect rect = null;
			int i = 0;
			
			Theme firstVisible = null;
			
			for (Theme theme: themes) {
				
				//skip invisible themes, if gating is enabled
				if (!visibilityGating ||themeVisibility[i++]) {
					if (theme.reloadResources(source)) {
						
						// Only the first visible theme that loads is kept, and its width sizes the
						// group rect.
						if (firstVisible == null)
							firstVisible = theme;
					} else {
						Log.d("ThemeGroup", "failed to load theme resources! id: " + theme.getId());
						// Stops at the first failure: later themes are not loaded and no new
						// context is saved.
						return null;
					}
				} else {
					Log.d("test", "skipping load resources for " + theme.getId() + " - theme is invisible");
				}
			}			

			if (settingsHint != null) {

				// A hint that fails to load is set to null, so every later use skips it.
				if (!settingsHint.reloadResources(source)) {
					Log.d("ThemeGroup", "Warning! Failed to load resources of settings hint, not showing it");
					settingsHint = null;
				}
			}
			
			if (firstVisible != null) {
				// Example: getThemeWidth returns 480, so the rect is (0, 0, 480, 10).
				int width = firstVisible.getThemeWidth();
				if (width != 0)
					rect = new Rect(0, 0, width, 10);
			} else {
				Log.d("ThemeGroup", "unable to set theme group canvas rect: no visible themes");
			}

			this.context = source;		
			

			//initialize hit rectangle
			float density = source.getResources().getDisplayMetrics().density;
			// A 60 dp square. At density 2.0 that is 120 x 120 px. onTouchDown later uses only its
			// width, as a diameter.
			hitArea.set(0, 0,60 * density, 60 * density);
			// Must follow saving the context, since updateSettingsHint treats a null context as
			// hint hidden.
			updateSettingsHint();

			return rect;

		} else {
			Log.d("ThemeGroup", "theme list is empty, nothing to load");
			return null;
		}
	}

	@Override
	protected final void recycle() {
		if (themes != null) {
			for (Theme theme: themes)
				theme.release();
			// Without a context, setThemeVisible no longer loads resources and onTap no longer
			// starts the settings activity.
			context = null;
		}
		
		// The hint is released even when no themes exist.
		if (settingsHint != null) {
			settingsHint.release();
		}
	}

	public final synchronized Theme getTheme(int index) {
		// Returns null past the end or with no themes, but a negative index still reaches the
		// array and throws.
		if (themes != null && index < themes.length && themes.length >= 0) {
			return themes[index];
		} else
			return null;
	}

	@Override 
	public final void onTouchMove(float x, float y) {
		// Needs at least one added theme; with themes still null this loop throws.
		for (Theme theme: themes)
			theme.onTouchMove(x, y); 
	}

	

	@Override 
	public final synchronized void setSize(int w, int h) {
		super.setSize(w, h, true);
		// Hidden themes are sized too; setThemeVisible sizes a theme again when it loads it.
		for (Theme theme: themes) {
			theme.setSize(w, h); 
		}

		if (settingsHint != null)
			settingsHint.setSize(w, h);



	}

	@Override 
	public final synchronized void setOffsets(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep) {
		for (Theme theme: themes)
			theme.setOffsets(xOffset, yOffset, xOffsetStep, yOffsetStep); 
	}



	@Override 
	public final void onTouchDown(float x, float y) {
		for (Theme theme: themes)
			theme.onTouchDown(x, y); 

		// tapCount != 0 makes the very first touch start a sequence even inside the initial area
		// at the origin. Example: width 120 and a touch at (300, 500) give area (240, 440, 360,
		// 560) and tapCount 1; a second touch at (310, 505) raises it to 2.
		if (hitArea.contains(x, y) && (tapCount != 0)) {
			tapCount++;

		} else {
			// Reuses the current width, so the area keeps its 60 dp size as it moves.
			float radius = hitArea.width() / 2;
			hitArea.set(x - radius, y - radius, x + radius, y + radius); 
			tapCount = 1;
		}



	}

	@Override 
	public final synchronized void draw(Canvas canvas, int timePassed) {
		int i = 0;
		// Hidden themes are skipped here whether or not gating is on.
		for (Theme theme: themes) {
			//---skips invisible themes---
			if (themeVisibility[i++]) {
				theme.draw(canvas, timePassed);
			}

		}
	}

	//add a theme at end of group
	public final synchronized void addTheme(Theme theme)  {

		if (theme == null)
			throw new IllegalArgumentException("null theme passed");


		// Both arrays grow by one with the old entries copied over, and the new theme starts
		// visible.
		if (themes != null) {
			Theme[]bufferThemes = themes; boolean[] bufferVisibility = themeVisibility;
			themes = new Theme[bufferThemes.length + 1];
			themeVisibility = new boolean[bufferVisibility.length + 1];

			System.arraycopy(bufferThemes, 0, themes, 0, bufferThemes.length);
			System.arraycopy(bufferVisibility, 0, themeVisibility, 0, bufferVisibility.length);
			themes[bufferThemes.length] = theme; themeVisibility[bufferVisibility.length] = true;
			
		} else {
			themes = new Theme[1]; themeVisibility = new boolean[1];
			themes[0] = theme; themeVisibility[0] = true;
		}
	}

	//replace theme at specified index, throws IndexOutOfBoundsException if index does not exist
	public final synchronized void setTheme(int index, Theme theme)  {
		if (theme == null)
			throw new IllegalArgumentException("null theme was passed");

		if (themes != null) {
			// Only the theme changes: its visibility flag stays, the new theme is not loaded here,
			// and an index past the end throws from the array.
			themes[index] = theme;
		} else
			throw new IndexOutOfBoundsException();

	}

	//set theme visibility, does not change the order of themes (just applies the invisible flag, throws exception if theme index not found
	public final synchronized void setThemeVisible(int index, boolean visible) {
		if (themeVisibility != null) {
			
			// Nothing happens when the flag already matches, so repeated calls neither reload nor
			// release.
			if (themeVisibility[index] != visible) {
				themeVisibility[index] = visible;
			
				if (visibilityGating) {
					// Loads only with a saved context and an unloaded theme, then gives it the
					// group's current view size.
					if (visible && context != null && !themes[index].isLoaded()) {
						Log.d("test", themes[index].getId() + " became visible, loading resources");
						themes[index].reloadResources(context);
						themes[index].setSize(getViewWidth(), getViewHeight());
						
					} 
					
					// Hiding releases a loaded theme even when no context is saved.
					if (!visible && themes[index].isLoaded()) {
						Log.d("test", themes[index].getId() + " became invisible, releasing resources");
						themes[index].release();
					}
				}
			}
		} else
			throw new IndexOutOfBoundsException();
	}

	public final void setSettingsIntent(Intent intent) {
		settingsIntent = intent;
		// NEW_TASK is needed because onTap starts this intent from the saved context, which need
		// not be an Activity; setFlags replaces any flags already on the intent.
		settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}
	
	public final void initSettingsHint(SharedPreferences sp) {
		// With null preferences the hint is always created; otherwise only a stored "hide"
		// prevents it.
		if (sp == null || !"hide".equals(sp.getString("settings_hint", ""))) {
			settingsHint = new HintOverlay(XmlIds.settingsHint);
		}
	}
	
	public final synchronized int getThemeCount() {
		return themes == null? 0: themes.length;
	}

	public final synchronized void setPreviewMode(boolean state) {
		previewMode = state;
		updateSettingsHint();
	}
	
	public final void updateSettingsHint() {
		// The hint can show only in preview mode, with a hint present and a context saved.
		if (settingsHint == null || context == null || !previewMode)
			settingsHintVisible = false;
		else {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// Only "show" turns the flag on; any other value leaves it as it was.
			if ("show".equals(prefs.getString("settings_hint", null))) {
				settingsHintVisible = true;
			}
		}		
	}
	@Override 
	public final void onTap(float x, float y) {

		//detect taps in hit area
		if (tapCount >= 2 && hitArea.contains(x, y)) {
			long tapDelta = SystemClock.uptimeMillis() - lastTapTime;
			if (tapDelta <= 500 && context != null && settingsIntent != null) {

				context.startActivity(settingsIntent);

				// Each opening is also sent as an analytics event, labelled by preview or
				// homescreen.
				com.google.android.apps.analytics.GoogleAnalyticsTracker googleAnalyticsTracker = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();
				googleAnalyticsTracker.trackEvent("General", "OpenSettingsByTap", previewMode? "from preview": "from homescreen");
				googleAnalyticsTracker.dispatch();


			}
		}

		// Recorded on every tap, so the next check measures from this one.
		lastTapTime = SystemClock.uptimeMillis();
		for (Theme theme: themes)
			theme.onTap(x, y);

		if (settingsHint != null) {
			settingsHint.onTap(x, y);
		}

	}

	@Override 
	public final boolean loadBasics(Context source) {
		return true;
	}

	@Override
	public final String getId() {
		// Derived from hashCode, not from the contained themes.
		return "theme_group" + this.hashCode();
	}

	@Override 
	public final synchronized void drawOverlay(Canvas canvas, int timePassed) {
		int i = 0;
		for (Theme theme: themes) {
			if (themeVisibility[i++]) {
				theme.drawOverlay(canvas, timePassed);
			}
		}
		
		if ((settingsHint != null) && settingsHintVisible) {
			settingsHint.drawOverlay(canvas, timePassed);
			// Once the hint reports it is no longer visible, it is dropped and "hide" is
			// committed, so initSettingsHint skips it when given the default preferences.
			if (!settingsHint.isVisible()) {
				settingsHint = null;
				PreferenceManager.getDefaultSharedPreferences(context)
						.edit()
						.putString("settings_hint", "hide")
						.commit();
			}
		}
	}

	@Override 
	public final synchronized boolean needsReload(Context source) {
		// The base check comes first; then, with gating on, only visible themes are asked.
		if (super.needsReload(source))
			return true;

		int i = 0;
		for (Theme theme: themes) {
			//skip this if themes are visibility-dependent
			if (!visibilityGating || themeVisibility[i++])
				if (theme.needsReload(source))
					return true;
		}

		return false;
	}
}
