/*
 * Base class for themes built from a theme XML resource, showing a view-sized window of a wider
 * background. reloadResources checks needsReload, then releases, parses the XML through a lazily
 * created ThemeReader and asks the subclass's loadResources for bitmaps and a background
 * rectangle. On success it records the rectangle's width and the display size loaded for. setSize
 * and setOffsets maintain drawRect, the source window, and destRect, the view area, which
 * subclasses read while drawing. computeScale and scaleToScreen size bitmaps to fill the display.
 */
package com.brilevan.sevenartlib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

/**
 * Base theme: reloadResources loads resources when the screen size or theme id changed, release
 * frees them, and setOffsets picks the scrolled window.
 */
public abstract class AbstractTheme implements Theme {

	/**
	 * @return the scale factor that needs to be multiplied to the theme background bitmaps so that they fill the screen
	 *         in one of their bounds, or 1 if no scaling is needed
	 */
	protected final static float computeScale(int fromWidth, int fromHeight, int toWidth, int toHeight) {
		boolean scaleWidth = false;
		boolean scaleHeight = false;

		// Only dimensions smaller than the target ask for scaling, so a bitmap at least as large
		// in both keeps factor 1 and is never shrunk.
		if (fromWidth < toWidth) {
			scaleWidth = true;
		}

		if (fromHeight < toHeight) {
			scaleHeight = true;
		}

		if (scaleWidth && scaleHeight) {
			// -- check for the dimension that needs to be scaled more than the other

			scaleHeight = (float) toWidth / fromWidth <= (float) toHeight / fromHeight;
			scaleWidth = !scaleHeight;
		}

		float result = 1.0f;

		if (scaleHeight) {
			result = (float) toHeight / fromHeight;
			Log.d("AbstractTheme", "Scaling to fit height, origHeight: " + fromHeight + " screenHeight: " + toHeight);
		} else if (scaleWidth) {
			result = (float) toWidth / fromWidth;
			Log.d("AbstractTheme", "Scaling to fit width, origWidth: " + fromWidth + " screenWidth: " + toWidth);
		}

		return result;
	}

	/**
	 * Returns the same instance when the factor is 1, otherwise a new scaled bitmap. The original
	 * is never recycled here.
	 */
	public static final Bitmap scaleToScreen(Context context, Bitmap origBitmap) {
		final int targetWidth = context.getResources().getDisplayMetrics().widthPixels;
		final int targetHeight = context.getResources().getDisplayMetrics().heightPixels;

		final float scaleFactor =
			computeScale(origBitmap.getWidth(), origBitmap.getHeight(), targetWidth, targetHeight);

		if (scaleFactor != 1.0f) {
			return Bitmap.createScaledBitmap(origBitmap,
				(int) (origBitmap.getWidth() * scaleFactor + 0.5f),
				(int) (origBitmap.getHeight() * scaleFactor + 0.5f),
				true);
		} else {
			return origBitmap;
		}
	}

	/**
	 * Zero means no theme resource, and loadBasics then refuses to load.
	 */
	private int themeResId;
	private ThemeReader loader;

	private String productId;

	private boolean loaded;

	/**
	 * Set when the resource id changes; it forces needsReload to say yes until a successful reload
	 * clears it.
	 */
	private boolean dirty;

	private int themeWidth;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Last xOffset, reapplied by setSize so resizing keeps the scroll position.
	 */
	private float scroll;

	//needed so that we can see that the target resolution has changed, in order to reload the theme
	private int screenWidthAtLoad;
	private int screenHeightAtLoad;

	private final Rect drawRect = new Rect();
	private final Rect destRect = new Rect();

	public AbstractTheme(int resourceId) {
		reset(resourceId);
	}

	public AbstractTheme() {
		reset(0);
	}

	/**
	 * The no-argument constructor passes 0, which equals the field's default, so dirty stays false
	 * there.
	 */
	private void reset(int value) {
		loaded = false;

		scroll = 0.0f;

		if (themeResId != value) {
			themeResId = value;
			dirty = true;
		}
	}

	public final static void setLogEnabled(boolean value) {
		logEnabled = value;
	}

	private boolean parseThemeXml(Context context) {
		// Created on first use through the overridable createLoader and reused by later reloads.
		if (loader == null) {
			loader = createLoader();
		}

		try {
			loader.load(context, themeResId);
		} catch (Resources.NotFoundException e) {
			Log.d("AbstractTheme", "failed to read clock theme: no resource found");
			return false;
		} catch (final IllegalArgumentException e) {
			Log.d("AbstractTheme", "got exception while loading clock theme");
			return false;
		} catch (final ThemeException e) {
			Log.d("AbstractTheme", "failed to read clock theme: " + e.getMessage());
			return false;
		}

		productId = loader.getProductId();
		return true;
	}

	private static boolean logEnabled = true;

	public final static boolean isLogEnabled() {
		return logEnabled;
	}

	@Override
	public final Bitmap getBitmap(Context context, String name) {
		// Requires loadBasics to have created the loader first.
		return loader.getBitmap(context, name);
	}

	protected abstract Rect loadResources(Context context);

	protected abstract void recycle();

	@Override
	public void onTouchDown(float x, float y) {
		// no default implementation for now
	}

	@Override
	public void setOffsets(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep) {
		scroll = xOffset;

		// The window starts at the spare width times xOffset. Example: theme 1440, view 720,
		// xOffset 0.25 give left 180, so the window spans 180..900.
		int drawBitmapX = (int) ((themeWidth - viewWidth) * xOffset);

		drawRect.set(drawBitmapX, 0, drawBitmapX + viewWidth, viewHeight);
	}

	@Override
	public void setSize(int width, int height) {
		setSize(width, height, false);
	}

	protected final void setSize(int width, int height, boolean deferSetBounds) {
		viewWidth = width;
		viewHeight = height;

		// When deferred, only the size is stored, and destRect and drawRect keep their old values
		// until the subclass sets them.
		if ( !deferSetBounds) {
			destRect.set(0, 0, width, height);
			setOffsets(scroll, 1.0f, 1.0f, 1.0f);
		}
	}

	@Override
	public void onTap(float x, float y) {
		// no default implementation for now
	}

	@Override
	public boolean loadBasics(Context context) {
		boolean result = false;

		if (themeResId != 0) {
			result = parseThemeXml(context);
		} else {
			Log.d("AbstractTheme", "theme resource id not specified");
		}

		return result;
	}

	@Override
	public String getId() {
		return loader != null ? loader.getId() : null;
	}

	@Override
	public void onTouchMove(float x, float y) {
		// no default implementation for now
	}

	// returns false when the loaded resources still match the current screen size
	@Override
	public synchronized boolean needsReload(Context context) {
		boolean result = true;

		if (loaded && !dirty) {
			int targetWidth = context.getResources().getDisplayMetrics().widthPixels;
			int targetHeight = context.getResources().getDisplayMetrics().heightPixels;

			// A recorded size of zero counts as unknown and forces a reload.
			if (screenWidthAtLoad != 0 && screenWidthAtLoad == targetWidth && screenHeightAtLoad != 0 &&
			    screenHeightAtLoad == targetHeight) {
				result = false;
			}
		}

		return result;
	}

	@Override
	public final synchronized boolean reloadResources(Context context) {
		boolean result = false;

		if (context == null) {
			// Every later path reads display metrics from the context.
			throw new IllegalArgumentException("Context parameter cannot be null");
		}

		if ( !needsReload(context)) {
			result = true;
			Log.d("AbstractTheme", "detected not needed resource update");
		} else {
			// Old resources are freed before loading; if loading then fails, the theme stays
			// unloaded.
			release();

			result = loadBasics(context);

			if (result) {
				Rect backgroundRect = loadResources(context);

				// A rectangle with zero width or height also counts as a failed load.
				result =
					(backgroundRect != null && !backgroundRect.isEmpty()) ? true : false;

				if (result) {
					// This width drives scrolling in setOffsets and is what getThemeWidth returns.
					themeWidth = backgroundRect.width();
				} else {
					Log.d("AbstractTheme",
						getId() + " invalid canvas rect specified, loading aborted");
				}
			}

			if (result) {
				loaded = true;

				// The size is recorded only on success, so a failed load is tried again on the
				// next call.
				screenWidthAtLoad = context.getResources().getDisplayMetrics().widthPixels;
				screenHeightAtLoad = context.getResources().getDisplayMetrics().heightPixels;

				dirty = false;
			}
		}

		return result;
	}

	@Override
	public final String getProductId() {
		return productId;
	}

	@Override
	public final synchronized void release() {
		// loaded is cleared after the subclass frees its bitmaps, so needsReload requests a fresh
		// load.
		recycle();
		loaded = false;
	}

	protected final ThemeReader getLoader() {
		return loader;
	}

	/**
	 * Subclasses override this to supply a reader of their own format; ClockTheme does.
	 */
	protected ThemeReader createLoader() {
		return new BasicThemeReader();
	}

	@Override
	public final boolean isLoaded() {
		return loaded;
	}

	public final Rect getDrawRect() {
		// Returns the live rectangle, so callers see later setOffsets changes.
		return drawRect;
	}

	public final Rect getDestRect() {
		return destRect;
	}

	@Override
	public final int getThemeWidth() {
		return themeWidth;
	}

	public final int getViewWidth() {
		return viewWidth;
	}

	public final int getViewHeight() {
		return viewHeight;
	}

	@Override
	public ThemePage getPage() {
		return new FramedThemePreview(this);
	}
}
