/*
 * Runs one app component chosen by the "component" system property and writes a PNG of what it
 * drew, with Host doing all setup and capture. A WallpaperService subclass runs for six seconds on
 * a surface of the screen's size, and its last frame is kept. Any other class is cast to Activity
 * and started with the comma-separated extras, and its window is captured.
 */
package com.brilevan.newflower;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts one of the app's components by name, as Android would, and saves what it shows as
 * target/NAME.png:
 *   mvn -q test -Dtest=Start -Dcomponent=CLASS [-Dextras=KEY=VALUE,...]
 * The wallpaper runs on a surface of the screen's size for a few seconds of the current time; an
 * activity starts with the wallpaper service running and the Market's billing service installed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Without the property the wallpaper itself is started.
		Class<?> component = Class.forName(System.getProperty("component", FlowerParadeClockWallpaper.class.getName()));
		// Sets Robolectric's clock to the real current time, so what is drawn follows the time of
		// the run.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Bitmap shown;
		if (WallpaperService.class.isAssignableFrom(component)) {
			DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
			Host.Wallpaper wallpaper = Host.startWallpaper(screen.widthPixels, screen.heightPixels, false);
			wallpaper.run(6000);
			shown = wallpaper.frame();
			wallpaper.stop();
		} else {
			Host.installMarket();
			Host.startWallpaperService();
			String extras = System.getProperty("extras", "");
			Activity activity = Host.startActivity(component.asSubclass(Activity.class),
				extras.isEmpty() ? new String[0] : extras.split(","));
			shown = Host.window(activity);
		}
		System.out.println("saved " + Host.save(shown, component.getSimpleName()).getAbsolutePath());
	}
}
