/*
 * Checks the loading rules of the theme readers, the pack reader, the theme manager and
 * AbstractTheme, and the clock-hand angles. It runs under Robolectric with native graphics, so
 * decoded bitmaps have real sizes. Most cases feed xml text through XmlContext and compare the
 * message that loadError catches, where null means the load succeeded. Readers are reused across
 * loads, so the order of calls matters: a failed load keeps the earlier values and a successful
 * one replaces them.
 */
package com.brilevan.sevenartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.SystemClock;

import com.brilevan.newflower.R;

import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The rules of theme and pack reading, theme loading and the clock's hands. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SevenArtLibRulesTest {

	/** The message of the exception that loading the xml throws, or null. */
	static String loadError(Consumer<Context> load, String xml) {
		// Any exception other than these two escapes and fails the calling test, so a crash is
		// never mistaken for a rule being kept.
		try {
			load.accept(new XmlContext(xml));
			return null;
		} catch (ThemeException | ThemePackException e) {
			return e.getMessage();
		}
	}

	static String loadError(ThemeReader reader, String xml) {
		// Whatever load does with the 1, every xml it asks the XmlContext for is the given text,
		// so the number never picks what is parsed.
		return loadError(context -> reader.load(context, 1), xml);
	}

	static String packError(ThemePackReader reader, String xml) {
		return loadError(context -> reader.load(context, 1), xml);
	}

	@Test
	public void basicReaderNeedsARootWithAnIdAndWholeBitmapTags() {
		BasicThemeReader reader = new BasicThemeReader();
		// The root must be arttheme itself: a different tag and an arttheme nested one level down
		// fail the same way.
		assertEquals("root tag not found", loadError(reader, "<theme id='a'/>"));
		assertEquals("root tag not found", loadError(reader, "<outer><arttheme id='a'/></outer>"));
		assertEquals("no theme id specified", loadError(reader, "<arttheme productId='p'/>"));
		assertEquals("no bitmap id specified", loadError(reader, "<arttheme id='a'><bitmap resource='flower_1'/></arttheme>"));
		assertEquals("no bitmap resource specified", loadError(reader, "<arttheme id='a'><bitmap id='main'/></arttheme>"));
		assertEquals("xml parse failed", loadError(reader, "<arttheme id='a'><bitmap"));
		assertNull(reader.getId());

		// Two bitmaps share the id main, and the load accepts the duplicate rather than failing.
		Context context = new XmlContext("<arttheme id='a' productId='p' coordUnits='px'>"
			+ "<bitmap id='main' resource='flower_1'/><bitmap id='main' resource='clock_classic_dial'/></arttheme>");
		reader.load(context, 1);
		assertEquals("p", reader.getProductId());
		// px reads as 1; the later load of theme b shows that an unknown unit such as cm reads as
		// 0.
		assertEquals(1, reader.getCoordUnits());
		assertEquals(150, reader.getBitmap(context, "main").getWidth());
		assertNull(reader.getBitmap(context, "other"));

		// A failed load leaves the previous theme's id and units in place.
		assertEquals("root tag not found", loadError(reader, "<other/>"));
		assertEquals("a", reader.getId());
		assertEquals(1, reader.getCoordUnits());
		reader.load(new XmlContext("<arttheme id='b' coordUnits='cm'/>"), 1);
		assertEquals(0, reader.getCoordUnits());
	}

	/**
	 * The second-hand tag is spliced in verbatim, so tests can leave it out or give it bad
	 * attributes.
	 */
	static String clock(String units, String secondHand) {
		return "<arttheme id='c' coordUnits='" + units + "'>"
			+ "<bitmap id='dial' resource='clock_classic_dial'/><bitmap id='hands' resource='clock_classic_hands'/>"
			+ "<hour-hand x1='0' y1='20' x2='8' y2='70' xCenter='4' yCenter='45'/>"
			+ "<minute-hand x1='10' y1='5' x2='16' y2='70' xCenter='3' yCenter='60'/>" + secondHand + "</arttheme>";
	}

	@Test
	public void analogReaderNeedsThreeWholeHandsAndCutsThemFromTheHandsBitmap() {
		AnalogClockThemeReader reader = new AnalogClockThemeReader();
		assertEquals("required tags are missing: [second-hand]", loadError(reader, clock("px", "")));
		// A missing yCenter, and in the next case a fractional y2 of 7.5, both count as an
		// undefined rectangle.
		assertEquals("second-hand hand rectangle not defined",
			loadError(reader, clock("px", "<second-hand x1='20' y1='0' x2='23' y2='75' xCenter='1'/>")));
		assertEquals("second-hand hand rectangle not defined",
			loadError(reader, clock("px", "<second-hand x1='20' y1='0' x2='23' y2='7.5' xCenter='1' yCenter='68'/>")));

		// In px units coordinates are used as written whatever the density: the hour hand is 8
		// wide (8 - 0) and 50 high (70 - 20), and the minute hand is 65 high (70 - 5).
		Context px = new XmlContext(clock("px", "<second-hand x1='20' y1='0' x2='23' y2='95' xCenter='1' yCenter='68'/>"), 1.5f);
		reader.load(px, 1);
		Bitmap[] cut = reader.createHandBitmaps(px);
		// cut[0] is an uncut bitmap; cut[1] to cut[3] are the hour, minute and second hands.
		assertEquals(150, cut[0].getWidth());
		assertEquals(8, cut[1].getWidth());
		assertEquals(50, cut[1].getHeight());
		assertEquals(65, cut[2].getHeight());
		// The second hand asks for y 0 to 95 but comes out 80 high.
		assertEquals(80, cut[3].getHeight());
		assertEquals(new Point(4, 45), reader.getHandCenters(px)[0]);

		// In dp units values are multiplied by the density 1.5: 150 becomes 225 and 8 by 50
		// becomes 12 by 75, while the second hand's width 3 gives 4.5 and comes out 5, and its
		// center (1, 68) gives (1.5, 102) and comes out (2, 102).
		Context dp = new XmlContext(clock("dp", "<second-hand x1='20' y1='0' x2='23' y2='75' xCenter='1' yCenter='68'/>"), 1.5f);
		reader.load(dp, 1);
		cut = reader.createHandBitmaps(dp);
		assertEquals(225, cut[0].getWidth());
		assertEquals(12, cut[1].getWidth());
		assertEquals(75, cut[1].getHeight());
		assertEquals(5, cut[3].getWidth());
		assertEquals(new Point(2, 102), reader.getHandCenters(dp)[2]);
	}

	@Test
	public void packReaderNeedsAnIdAndKnownThemesAndPicksTextsByLocale() {
		ThemePackReader reader = new ThemePackReader();
		assertEquals("no pack id specified", packError(reader, "<artthemepack group='g'/>"));
		assertEquals("no theme resource specified in themeref", packError(reader, "<artthemepack id='p'><themeref/></artthemepack>"));
		// A themeref resource is looked up by name among the xml resources, and an unknown name
		// fails with that name quoted.
		assertEquals("xml resource \"nothing_here\" not found",
			packError(reader, "<artthemepack id='p'><themeref resource='nothing_here'/></artthemepack>"));

		Locale locale = Locale.getDefault();
		// The default locale is process-wide, so it is restored in finally even when the load
		// fails.
		Locale.setDefault(Locale.GERMANY);
		try {
			// Under a German locale the title tagged de wins over the untagged titles before and
			// after it and over the French one; TRUE counts as true despite its case.
			assertNull(packError(reader, "<artthemepack id='p' showPreviewFrame='TRUE'><title>Plain</title>"
				+ "<title lang='de'>Deutsch</title><title>Later</title><title lang='fr'>Francais</title>"
				+ "<description>Text</description><themeref resource='classic_theme'/></artthemepack>"));
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals("Deutsch", reader.getTitle());
		// With no title-prefs tag the prefs title falls back to the chosen title.
		assertEquals("Deutsch", reader.getTitlePrefs());
		assertEquals("Text", reader.getDescriptionPrefs());
		assertTrue(reader.isShowPreviewFrame());
		assertEquals(R.xml.classic_theme, ((ThemeResourceRef) reader.getThemeRefs().get(0)).resourceId);

		// A pack without an id fails before its title replaces the one already read.
		assertEquals("no pack id specified", packError(reader, "<artthemepack><title>Other</title></artthemepack>"));
		assertEquals("Deutsch", reader.getTitle());

		// A successful load clears what the new xml lacks, so title and theme refs become null;
		// yes reads as false, and with no attribute at all the flag defaults to true.
		assertNull(packError(reader, "<artthemepack id='q' showPreviewFrame='yes'><title-prefs>Prefs</title-prefs></artthemepack>"));
		assertFalse(reader.isShowPreviewFrame());
		assertEquals("Prefs", reader.getTitlePrefs());
		assertNull(reader.getTitle());
		assertNull(reader.getThemeRefs());
		assertNull(packError(reader, "<artthemepack id='r'/>"));
		assertTrue(reader.isShowPreviewFrame());
	}

	@Test
	public void themeManagerDropsAPackWithABadThemeAndLooksThemesUp() {
		Context app = RuntimeEnvironment.getApplication();
		ThemeManager clocks = new ThemeManager(ClockTheme.createFactory());
		// The clock pack yields three themes: the second is the first with a product id, and the
		// third, all_all, is an EmptyTheme.
		assertTrue(clocks.load(app, R.xml.clock_themes));
		assertEquals(1, clocks.indexOfFirstWithProductId());
		assertEquals(2, clocks.indexOfTheme("all_all"));
		assertEquals(-1, clocks.indexOfTheme(null));
		assertNull(clocks.findTheme("nothing"));
		assertTrue(clocks.findTheme("all_all") instanceof EmptyTheme);
		// Clearing the list that getThemes returns leaves getThemeCount at 3.
		clocks.getThemes().clear();
		assertEquals(3, clocks.getThemeCount());
		try {
			clocks.getThemeAt(3);
			fail();
		} catch (IndexOutOfBoundsException expected) {
		}

		// The wallpaper pack fails with false and the three clock themes stay.
		assertFalse(clocks.load(app, R.xml.wallpaper_themes));
		assertEquals(3, clocks.getThemeCount());
		assertEquals("animated", clocks.getPackId());

		try {
			// A factory that builds null makes load throw rather than return false.
			new ThemeManager(ref -> null).load(app, R.xml.static_themes);
			fail();
		} catch (RuntimeException expected) {
		}
		assertEquals(-1, new ThemeManager(ClockTheme.createFactory()).indexOfFirstWithProductId());
	}

	@Test
	public void abstractThemeScalesReloadsOnlyWhenNeededAndScrollsItsWindow() {
		// The results match the larger of the view-to-theme width and height ratios, or 1 when
		// both are under 1: 320/640 = 0.5 and 470/480 ≈ 0.98 give 1, 320/160 gives 2, and 470/100
		// = 4.7 beats 320/100 = 3.2.
		assertEquals(1f, AbstractTheme.computeScale(640, 480, 320, 470), 0f);
		assertEquals(2f, AbstractTheme.computeScale(160, 480, 320, 470), 0f);
		assertEquals(4.7f, AbstractTheme.computeScale(100, 100, 320, 470), 0.0001f);

		Context app = RuntimeEnvironment.getApplication();
		AbstractTheme sunset = new ImageTheme(R.xml.static_sunset);
		// A fresh theme needs a reload; after a successful one it does not until the screen
		// configuration changes.
		assertTrue(sunset.needsReload(app));
		assertTrue(sunset.reloadResources(app));
		assertFalse(sunset.needsReload(app));
		assertEquals(640, sunset.getThemeWidth());

		// For the 640-wide theme in a 320-wide view, x offset 0.5 puts the window's left edge at
		// (640 - 320) × 0.5 = 160; a 400-wide view gives (640 - 400) × 0.5 = 120.
		sunset.setSize(320, 470);
		sunset.setOffsets(0.5f, 1f, 1f, 1f);
		assertEquals(160, sunset.getDrawRect().left);
		sunset.setSize(400, 470);
		assertEquals(120, sunset.getDrawRect().left);
		assertEquals(400, sunset.getDestRect().right);

		RuntimeEnvironment.setQualifiers("w480dp-h800dp");
		assertTrue(sunset.needsReload(app));
		sunset.release();
		assertFalse(sunset.isLoaded());

		// Given a pack's xml instead of a theme's, reload fails, the theme stays unloaded and
		// keeps asking to be reloaded.
		AbstractTheme broken = new EmptyTheme(R.xml.wallpaper_themes);
		assertFalse(broken.reloadResources(app));
		assertFalse(broken.isLoaded());
		assertTrue(broken.needsReload(app));
		assertFalse(new EmptyTheme(0).loadBasics(app));
	}

	@Test
	public void clockHandsPointAtTheTime() {
		TimeZone zone = TimeZone.getDefault();
		// With the default zone set to UTC, the millis below read 15:30:15; the old zone is
		// restored in finally.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			SystemClock.setCurrentTimeMillis(((15 * 60 + 30) * 60 + 15) * 1000L);
			RotationAngles angles = new ClockHands().getAngles();
			// The hour hand is 3 o'clock (90°) plus 0.5° per minute for 30.25 minutes (15.125°),
			// which is 105.125°; the minute hand is 30.25 × 6° = 181.5°.
			assertEquals(105.125f, angles.hour, 0.001f);
			assertEquals(181.5f, angles.minute, 0.001f);
			// The second hand is 15 s × 6° = 90°, and the 0.61° tolerance is about a tenth of a
			// second of sweep.
			assertEquals(90f, angles.second, 0.61f);
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
