/*
 * Checks that starting the wallpaper service registers three packs in a fixed order, each
 * resolving its theme ids to the expected theme classes. The packs are read back through
 * SevenArtWallpaper's static accessors, so every assertion depends on Host.startWallpaperService
 * having filled that shared registry first.
 */
package com.brilevan.newflower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.brilevan.clockwallpaperlib.SevenArtWallpaper;
import com.brilevan.sevenartlib.ClockTheme;
import com.brilevan.sevenartlib.EmptyTheme;
import com.brilevan.sevenartlib.ImageTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacksTest {

	@Test
	public void registersTheThreePacksWithTheirThemes() {
		// The pack assertions below read what this start registered, and indices 0 to 2 follow the
		// order the packs were registered in.
		Host.startWallpaperService();

		assertEquals(3, SevenArtWallpaper.getPacks().size());
		assertEquals("animated", SevenArtWallpaper.getPack(0).getPackId());
		assertEquals(FlowerClassicTheme.class, SevenArtWallpaper.getPack(0).findTheme("classic").getClass());
		assertEquals(CloudsTheme.class, SevenArtWallpaper.getPack(0).findTheme("clouds").getClass());
		assertEquals(RiverTheme.class, SevenArtWallpaper.getPack(0).findTheme("river").getClass());
		assertEquals("static", SevenArtWallpaper.getPack(1).getPackId());
		assertEquals(ImageTheme.class, SevenArtWallpaper.getPack(1).findTheme("sunset").getClass());
		assertEquals("clock", SevenArtWallpaper.getPack(2).getPackId());
		assertEquals(ClockTheme.class, SevenArtWallpaper.getPack(2).findTheme("clock_modern").getClass());
		assertEquals(EmptyTheme.class, SevenArtWallpaper.getPack(2).findTheme("all_all").getClass());
		// For "meadow" only presence is checked, so its theme class is left open.
		assertNotNull(SevenArtWallpaper.getPack(1).findTheme("meadow"));
	}
}
