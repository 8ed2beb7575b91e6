/*
 * Test helpers that play the device's host under Robolectric. startWallpaper builds the wallpaper
 * service and its engine, sets a BitmapSurface and, for a preview, a wrapper object by reflection,
 * then walks the engine through its create, surface and visibility callbacks; Wallpaper.run moves
 * the shadow clock and waits for frames. idle drains the main looper and hand-starts each service
 * intent the app has queued. The install helpers register the billing and browser components that
 * the app looks up.
 */
package com.brilevan.newflower;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import com.android.internal.view.BaseSurfaceHolder;
import com.android.vending.billing.MarketBillingService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * The part that Android's host plays on a device, done for runs under Robolectric: a surface for
 * the wallpaper to draw on, the Market's billing service, and services started for the app.
 */
public final class Host {

	/** A surface whose canvas is a bitmap. */
	public static final class BitmapSurface extends BaseSurfaceHolder {
		/**
		 * Every canvas from lockCanvas draws into this one bitmap.
		 */
		public final Bitmap bitmap;
		/**
		 * Guarded by this object's monitor; counts posted frames.
		 */
		private int frames;

		BitmapSurface(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		@Override public Canvas lockCanvas() { return new Canvas(bitmap); }
		@Override public synchronized void unlockCanvasAndPost(Canvas canvas) {
			frames++;
			notifyAll();
		}

		/** Waits until the renderer has posted two more frames. */
		synchronized void awaitFrames() throws InterruptedException {
			// Waits for two frames, not one: a frame already being drawn may post first, so the
			// second post is the first frame drawn wholly after this call.
			int until = frames + 2;
			// Returns without error after 10 s of real time even if fewer frames came; wait(100)
			// also rechecks every 100 ms.
			long deadline = System.currentTimeMillis() + 10000;
			while (frames < until && System.currentTimeMillis() < deadline) {
				wait(100);
			}
		}
		@Override public boolean onAllowLockCanvas() { return true; }
		@Override public void onUpdateSurface() { }
		@Override public void onRelayoutContainer() { }
		@Override public boolean isCreating() { return false; }
		@Override public void setKeepScreenOn(boolean screenOn) { }
	}

	/** A running wallpaper: its service, its engine and the surface it draws on. */
	public static final class Wallpaper {
		public final FlowerParadeClockWallpaper service;
		public final WallpaperService.Engine engine;
		public final BitmapSurface surface;

		Wallpaper(FlowerParadeClockWallpaper service, WallpaperService.Engine engine, BitmapSurface surface) {
			this.service = service;
			this.engine = engine;
			this.surface = surface;
		}

		/** Lets the renderer draw while the clock moves on by the given time. */
		public void run(long millis) throws InterruptedException {
			// Only the shadow clock moves here; the real wait for frames follows.
			ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
			surface.awaitFrames();
			// Then runs what the frames posted to the main thread or started as services.
			idle();
		}

		/** A copy of the last whole frame. */
		public Bitmap frame() {
			synchronized (surface) {
				// Taken under the monitor that frame counting uses, and independent of later
				// drawing.
				return surface.bitmap.copy(Bitmap.Config.ARGB_8888, false);
			}
		}

		public void stop() {
			// Shuts down in the reverse order of startWallpaper.
			engine.onVisibilityChanged(false);
			engine.onSurfaceDestroyed(surface);
			engine.onDestroy();
			service.onDestroy();
		}
	}

	public static FlowerParadeClockWallpaper startWallpaperService() {
		return Robolectric.setupService(FlowerParadeClockWallpaper.class);
	}

	/** Starts the wallpaper on a surface of the given size, made visible. */
	public static Wallpaper startWallpaper(int width, int height, boolean preview) throws Exception {
		FlowerParadeClockWallpaper service = startWallpaperService();
		WallpaperService.Engine engine = service.onCreateEngine();
		BitmapSurface surface = new BitmapSurface(width, height);
		// Set before onCreate, so the engine's callbacks and its drawing use the bitmap surface.
		ReflectionHelpers.setField(engine, "mSurfaceHolder", surface);
		if (preview) {
			// The engine reads preview mode from this wrapper's mIsPreview field.
			ReflectionHelpers.setField(engine, "mIWallpaperEngine", previewEngineWrapper());
		}
		// The callbacks come in a device's order: create, surface created, size, then visible.
		engine.onCreate(surface);
		engine.onSurfaceCreated(surface);
		engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
		surface.awaitFrames(); // the render thread runs, and counts time from here on
		return new Wallpaper(service, engine, surface);
	}

	/** The system's side of an engine that runs in the wallpaper chooser's preview. */
	private static Object previewEngineWrapper() throws Exception {
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		Class<?> wrapperClass = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
		// allocateInstance makes the wrapper without running a constructor, so every field except
		// mIsPreview keeps its default.
		Object wrapper = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, wrapperClass);
		ReflectionHelpers.setField(wrapper, "mIsPreview", true);
		return wrapper;
	}

	/** Gives the app the Market's billing service, as the Market app would. */
	public static void installMarket() {
		Application app = RuntimeEnvironment.getApplication();
		// Binding the billing intent aimed at that package now yields this in-process
		// MarketBillingService.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
			new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
			new ComponentName("com.android.vending", "com.android.vending.billing.MarketBillingService"),
			new MarketBillingService(app));
	}

	/** A browser, which takes http and https addresses. */
	public static void installBrowser() {
		ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		filter.addDataScheme("https");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(browser);
		packages.addIntentFilterForActivity(browser, filter);
		// With activity checks on, starting an intent that no registered activity resolves fails,
		// so only http and https addresses find the browser.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	/** Runs the main looper, and every service the app started, until nothing is left to do. */
	public static void idle() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedService is read again after each run, so a service started by a started
		// service is handled in the same call.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			if (intent.getComponent() == null) {
				continue; // the Market service that the app binds: installMarket answers it
			}
			try {
				Class<? extends Service> serviceClass =
					Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				// Each intent gets a new instance, created and given one start command with start
				// id 1.
				Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			// Lets work posted by the service run before the next intent is taken.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts an activity with extras given as KEY=VALUE, and runs what it starts. */
	public static <T extends Activity> T startActivity(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (String extra : extras) {
			// The limit of 2 keeps later equals signs in the value: url=a=b gives key url and
			// value a=b, and flag alone gives an empty string.
			String[] keyValue = extra.split("=", 2);
			intent.putExtra(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
		}
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	/** What an activity shows. */
	public static Bitmap window(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// The decor must already be laid out, because a width or height of 0 makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static File save(Bitmap bitmap, String name) throws IOException {
		// Relative to the working directory, and the target folder must exist; name x gives
		// target/x.png.
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
