package com.brilevan.newflower;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
		Class<?> component = Class.forName(System.getProperty("component", FlowerParadeClockWallpaper.class.getName()));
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
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), component);
			String extras = System.getProperty("extras", "");
			for (String extra : extras.isEmpty() ? new String[0] : extras.split(",")) {
				String[] keyValue = extra.split("=", 2);
				intent.putExtra(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
			}
			Activity activity = Robolectric.buildActivity(component.asSubclass(Activity.class), intent).setup().get();
			Host.idle();
			shown = Host.window(activity);
		}
		System.out.println("saved " + Host.save(shown, component.getSimpleName()).getAbsolutePath());
	}
}
