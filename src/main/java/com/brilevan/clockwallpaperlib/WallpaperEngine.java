/*
 * Wallpaper engine that hands the service's shared themeGroup to a ThemeRenderer thread and
 * forwards offsets, size changes, touches and visibility to the group. The thread is created and
 * started in onSurfaceCreated and joined in onSurfaceDestroyed, while onVisibilityChanged only
 * pauses or resumes it. Preview state switches the group's preview mode and picks which analytics
 * page views are sent.
 */
package com.brilevan.clockwallpaperlib;

import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * Live wallpaper engine: receives the wallpaper callbacks, forwards
 * them to the theme group and runs the render thread.
 */

public final class WallpaperEngine extends WallpaperService.Engine {

	private ThemeRenderer renderThread;
	final SevenArtWallpaper wallpaper;
	private int surfaceWidth, surfaceHeight;

	public WallpaperEngine(SevenArtWallpaper wallpaper) {
		// Engine is an inner class of WallpaperService, so its superclass constructor must be
		// called on the outer service instance.
		wallpaper.super();
		this.wallpaper = wallpaper;
	}

	/**
	 * A NullPointerException from the base implementation is treated as not being a preview.
	 */
	@Override
	public boolean isPreview() {
		boolean val;
		try {
			val = super.isPreview();
		} catch (NullPointerException ex) {
			val = false;
		}
		return val;
	}

	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		
		//enable/disable touch events
		setTouchEventsEnabled(wallpaper.touchEnabled);
	}
	
	/**
	 * The unset page view is sent only for non-preview engines, so closing a preview is not
	 * counted as removal.
	 */
	@Override
	public void onDestroy() {
		com.google.android.apps.analytics.GoogleAnalyticsTracker tracker = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();
		if (!isPreview())
			tracker.trackPageView("/wallpaperWasUnset");
		tracker.dispatch();
	}

	@Override
	public void onOffsetsChanged(float xOffset, float yOffset,
		float xOffsetStep, float yOffsetStep, int xPixelOffset,
		int yPixelOffset)
	{
		wallpaper.themeGroup.setOffsets(xOffset, yOffset, xOffsetStep,
			yOffsetStep);
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
		int height)
	{
		super.onSurfaceChanged(holder, format, width, height);
		surfaceWidth = width;
		surfaceHeight = height;

		// Each surface change reloads resources and then sizes the group; the size is kept for the
		// reload path in onVisibilityChanged.
		wallpaper.themeGroup.reloadResources(wallpaper);
		wallpaper.themeGroup.setSize(surfaceWidth, surfaceHeight);

		// In preview the group is set to offset 0 with step 1, as for a single page.
		if (isPreview())
			onOffsetsChanged(0f, 0f, 1f, 1f, 1, 1);
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
		super.onSurfaceCreated(holder);
		// Preview mode is switched on here and off again in onSurfaceDestroyed.
		if (isPreview())
			wallpaper.themeGroup.setPreviewMode(true);
		renderThread = new ThemeRenderer(getSurfaceHolder());
		renderThread.setTheme(wallpaper.themeGroup);
		renderThread.start();
		
		com.google.android.apps.analytics.GoogleAnalyticsTracker tracker = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();
		tracker.trackPageView(isPreview() ? "/previewScreen" : "/wallpaperOnHomeScreen");
		tracker.dispatch();
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		super.onSurfaceDestroyed(holder);
		if (isPreview())
			wallpaper.themeGroup.setPreviewMode(false);
		renderThread.stopRendering();
		boolean retry = true;
		// Retries join until it succeeds, so an interrupt cannot let this method return while the
		// render thread is still running.
		while (retry) {
			try {
				renderThread.join();
				retry = false;
			} catch (InterruptedException receivedEx) {
				Log.d("SevenArtWallpaper", "catched interrupt exception!");
			}
		}
		Log.d("SevenArtWallpaper", "render thread successfully stopped.");
	}

	@Override
	public void onTouchEvent(MotionEvent me) {
		// ACTION_UP is forwarded as a tap; other actions, such as cancel, are ignored.
		switch (me.getAction()) {
			case MotionEvent.ACTION_DOWN:
				wallpaper.themeGroup.onTouchDown( me.getX(), me.getY() );
				break;
			case MotionEvent.ACTION_MOVE:
				wallpaper.themeGroup.onTouchMove( me.getX(), me.getY() );
				break;
			case MotionEvent.ACTION_UP:
				wallpaper.themeGroup.onTap( me.getX(), me.getY() );
				break;
		}
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		// Visibility can be reported before onSurfaceCreated has made the thread; that case is
		// only logged.
		if (renderThread == null) {
			Log.d("SevenArtWallpaper", "warning! visibility change event arrived before surface creation. ignoring it.");
		} else if (visible) {
			// When needsReload reports it, resources are reloaded and resized before rendering
			// resumes.
			if (wallpaper.themeGroup.needsReload(wallpaper)) {
				Log.d("SevenArtWallpaper", "warning! need to update resources, they are obsolete since last load");
				wallpaper.themeGroup.reloadResources(wallpaper);
				wallpaper.themeGroup.setSize(surfaceWidth, surfaceHeight);
			}
			renderThread.resumeRendering();
		} else {
			renderThread.pauseRendering();
		}
	}
}
