/*
 * Runs the live wallpaper on a W by H bitmap surface with the clock fixed at 03:40 UTC, and checks
 * the drawing by sampling pixels against known colours. Each test starts its own Host.Wallpaper,
 * advances it with run(milliseconds) and reads frame(). Preference writes made while it runs
 * switch themes and turn layers on or off. setClock and stop save and restore the default time
 * zone, and stop also ends a wallpaper left running. Two tests call the theme classes or the
 * renderer directly instead.
 */
package com.brilevan.newflower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.brilevan.clockwallpaperlib.SevenArtWallpaper;
import com.brilevan.clockwallpaperlib.ThemeRenderer;
import com.brilevan.sevenartlib.AbstractTheme;
import com.brilevan.sevenartlib.XmlContext;

import java.util.Random;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The wallpaper draws, switches themes, shows or hides the clock, opens its settings, migrates. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperJobsTest {
	/**
	 * Surface size in pixels; handPixel and topmostFlower use it too, so changing it moves every
	 * sampled point.
	 */
	static final int W = 320, H = 470;
	static final int CLASSIC_BACKGROUND = 0xff9ccc65, DIAL = 0xfffafafa, HOUR_HAND = 0xff212121,
		MINUTE_HAND = 0xff1a237e, GRASS = 0xff43a047, SUNSET = 0xffff7043;
	/**
	 * Every colour a flower may be drawn in; topmostFlower treats a pixel of any of them as
	 * flower.
	 */
	static final int[] FLOWERS = {0xffe53935, 0xffd81b60, 0xff8e24aa, 0xff5e35b1, 0xff1e88e5, 0xff00acc1,
		0xff00897b, 0xfffdd835, 0xfffb8c00, 0xffffffff};
	/** 03:40:00 UTC on the first day. */
	static final long TWENTY_TO_FOUR = (3 * 60 + 40) * 60000L;

	private TimeZone zone;
	private Host.Wallpaper wallpaper;
	private final SharedPreferences prefs =
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Before
	public void setClock() {
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		SystemClock.setCurrentTimeMillis(TWENTY_TO_FOUR);
	}

	@After
	public void stop() {
		if (wallpaper != null) {
			wallpaper.stop();
		}
		TimeZone.setDefault(zone);
	}

	/** The colour a clock hand at the given angle shows at the given distance from the centre. */
	static int handPixel(Bitmap frame, double degrees, int radius) {
		double angle = Math.toRadians(degrees);
		// Angles run clockwise from twelve o'clock, so y is subtracted: 110 degrees at radius 30
		// samples (188, 245) from the centre (160, 235).
		return frame.getPixel((int) Math.round(W / 2 + radius * Math.sin(angle)),
			(int) Math.round(H / 2 - radius * Math.cos(angle)));
	}

	static int topmostFlower(Bitmap frame) {
		// Scans rows top to bottom and returns the first row holding a flower pixel, or -1 if none
		// does.
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				for (int flower : FLOWERS) {
					if (frame.getPixel(x, y) == flower) {
						return y;
					}
				}
			}
		}
		return -1;
	}

	@Test
	public void drawsBackgroundRisingFlowersAndTheClockAtTheCurrentTime() throws Exception {
		wallpaper = Host.startWallpaper(W, H, false);
		// flowers drift sideways at random: this seed keeps the first one on the screen
		Object flowers = ReflectionHelpers.getField(SevenArtWallpaper.getPack(0).findTheme("classic"), "animator");
		// The "animator" and "random" fields are reached by reflection, so renaming them breaks
		// this test.
		ReflectionHelpers.setField(flowers, "random", new Random(3));
		wallpaper.run(6000);
		Bitmap first = wallpaper.frame();

		assertEquals(CLASSIC_BACKGROUND, first.getPixel(5, 5));
		assertEquals(DIAL, first.getPixel(W / 2 - 70, H / 2));
		// At 03:40 the hour hand is at 3 × 30 + 40 × 0.5 = 110 degrees and the minute hand at 40 ×
		// 6 = 240.
		assertEquals(HOUR_HAND, handPixel(first, 110, 30));
		assertEquals(MINUTE_HAND, handPixel(first, 240, 55));
		// The assertions expect the top flower to rise 20 pixels per second: after 6 s it is at H
		// − 120, after 7 s at H − 140.
		assertEquals(H - 6 * 20, topmostFlower(first));
		wallpaper.run(1000);
		assertEquals(H - 7 * 20, topmostFlower(wallpaper.frame()));

		wallpaper.run(2 * 3600000L);
		Bitmap later = wallpaper.frame();
		// Two hours later, at 05:40, the hour hand is at 170 degrees and the dial colour shows
		// where it was at 110.
		assertEquals(HOUR_HAND, handPixel(later, 170, 30));
		assertEquals(DIAL, handPixel(later, 110, 30));

		wallpaper.engine.onOffsetsChanged(1f, 0f, 0.5f, 0f, 0, 0);
		AbstractTheme classic = (AbstractTheme) SevenArtWallpaper.getPack(0).findTheme("classic");
		// An x offset of 1 with a step of 0.5 moves the left edge of the draw rectangle to 640 − W
		// = 320.
		assertEquals(640 - W, classic.getDrawRect().left);
	}

	@Test
	public void aStoredThemeIdReplacesTheDrawnThemeAndShowsItsPack() throws Exception {
		wallpaper = Host.startWallpaper(W, H, false);
		wallpaper.run(100);

		// Storing a theme id under its pack's key switches the drawn theme; the static pack's
		// theme also records "static" under "background".
		prefs.edit().putString("animated", "clouds").commit();
		wallpaper.run(100);
		assertEquals(GRASS, wallpaper.frame().getPixel(5, 300));

		prefs.edit().putString("static", "sunset").commit();
		wallpaper.run(100);
		assertEquals(SUNSET, wallpaper.frame().getPixel(5, 300));
		assertEquals("static", prefs.getString("background", null));
	}

	@Test
	public void animatedThemesScaleTheirLayersAlikeAndFailWithoutOne() {
		RuntimeEnvironment.setQualifiers("w320dp-h960dp");
		RiverTheme river = new RiverTheme();
		assertTrue(river.reloadResources(RuntimeEnvironment.getApplication()));
		// At w320dp-h960dp both river layers load 120 pixels high, so they scale alike.
		assertEquals(120, ((Bitmap) ReflectionHelpers.getField(river, "leavesBitmap")).getHeight());
		assertEquals(120, ((Bitmap) ReflectionHelpers.getField(river, "flowBitmap")).getHeight());

		// Theme XML that declares only these three bitmaps makes reloadResources return false
		// rather than draw without a layer.
		assertFalse(new CloudsTheme().reloadResources(new XmlContext("<arttheme id='clouds'>"
			+ "<bitmap id='clouds' resource='clouds_clouds'/><bitmap id='rainbow' resource='clouds_rainbow'/>"
			+ "<bitmap id='rays' resource='clouds_rays'/></arttheme>")));
	}

	@Test
	public void aRendererStoppedBeforeItRunsEnds() throws Exception {
		ThemeRenderer renderer = new ThemeRenderer(new Host.BitmapSurface(W, H));
		// Stopping before start must still let the thread end; join waits at most 5 seconds.
		renderer.stopRendering();
		renderer.start();
		renderer.join(5000);
		assertFalse(renderer.isAlive());
	}

	@Test
	public void clockAndGroupVisibilitySettingsStopAndStartTheirLayers() throws Exception {
		wallpaper = Host.startWallpaper(W, H, false);
		wallpaper.run(100);
		assertEquals(DIAL, wallpaper.frame().getPixel(W / 2 - 70, H / 2));

		prefs.edit().putBoolean("clock_visible", false).commit();
		wallpaper.run(100);
		assertEquals(CLASSIC_BACKGROUND, wallpaper.frame().getPixel(W / 2 - 70, H / 2));

		prefs.edit().putBoolean("clock_visible", true).commit();
		wallpaper.run(100);
		assertEquals(DIAL, wallpaper.frame().getPixel(W / 2 - 70, H / 2));

		prefs.edit().putBoolean("background_visible", false).commit();
		// Erasing the surface to transparent first proves the background layer stopped drawing,
		// since an old frame would still hold its colour.
		wallpaper.surface.bitmap.eraseColor(0);
		wallpaper.run(100);
		assertEquals(0, wallpaper.frame().getPixel(5, 5));
	}

	static void tap(Host.Wallpaper wallpaper, float x, float y) {
		// A down and an up at the same point, both stamped at time 0.
		wallpaper.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		wallpaper.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void doubleTapOpensSettingsAndThePreviewHintFadesOnATap() throws Exception {
		prefs.edit().putString("settings_hint", "show").commit();
		wallpaper = Host.startWallpaper(W, H, true);
		wallpaper.run(100);
		assertNotEquals(CLASSIC_BACKGROUND, wallpaper.frame().getPixel(W / 2, 32));

		tap(wallpaper, 100, 300);
		// Two taps 200 ms apart form a double tap, which starts the settings activity through the
		// application.
		SystemClock.sleep(200);
		tap(wallpaper, 100, 300);
		Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FlowerParadePreferencesActivity.class.getName(), settings.getComponent().getClassName());

		// A tap near the hint at the top fades it within a second and stores "hide", so a new
		// preview wallpaper starts without it.
		tap(wallpaper, W / 2, 40);
		wallpaper.run(1000);
		assertEquals(CLASSIC_BACKGROUND, wallpaper.frame().getPixel(W / 2, 32));
		assertEquals("hide", prefs.getString("settings_hint", null));

		wallpaper.stop();
		wallpaper = Host.startWallpaper(W, H, true);
		wallpaper.run(100);
		assertEquals(CLASSIC_BACKGROUND, wallpaper.frame().getPixel(W / 2, 32));
	}

	@Test
	public void oldPreferenceKeysMoveToThePackIdKeys() {
		prefs.edit().putString("pref_key_selected_theme", "river")
			.putString("pref_key_selected_clock_theme", "clock_modern")
			.putBoolean("pref_key_show_clock", false).commit();

		Host.startWallpaperService();

		// The old values move to the pack-id keys "animated", "clock" and "clock_visible", and the
		// old keys are removed.
		assertEquals("river", prefs.getString("animated", null));
		assertEquals("clock_modern", prefs.getString("clock", null));
		assertFalse(prefs.getBoolean("clock_visible", true));
		assertNull(prefs.getString("pref_key_selected_theme", null));
		assertFalse(prefs.contains("pref_key_selected_clock_theme") || prefs.contains("pref_key_show_clock"));
	}
}
