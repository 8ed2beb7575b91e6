/*
 * Draws the classic flower wallpaper theme: flower bitmaps rising up the view, moved by a
 * FlowerAnimator, plus a background bitmap drawn by drawOverlay. loadResources loads the
 * background, scaled to the screen, and ten flower bitmaps named d1 to d10, then builds the
 * animator with the tallest flower height as its offscreen margin. setSize then configures the
 * animator's size and density-scaled speeds, and draw advances it by the elapsed milliseconds
 * before drawing each live flower. Every entry point is synchronized on the theme.
 */
package com.brilevan.newflower;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.brilevan.sevenartlib.AbstractTheme;
import com.brilevan.sevenartlib.ThemeReader;

public final class FlowerClassicTheme extends AbstractTheme {

	private Bitmap background;
	private Bitmap[] flowerBitmaps;

	private FlowerAnimator animator;
	private float density;

	public FlowerClassicTheme() {
		super(R.xml.classic_theme);
	}

	@Override
	protected synchronized Rect loadResources(Context context) {
		ThemeReader loader = getLoader();

		// load background bitmap
		background = loader.getBitmap(context, "background");
		Bitmap scaled = scaleToScreen(context, background);
		// The original is recycled only when scaleToScreen returned a different bitmap, so the one
		// kept is never freed.
		if (scaled != background) {
			background.recycle();
			background = scaled;
		}

		// load various flower bitmaps
		final int bitmapCount = 10;
		flowerBitmaps = new Bitmap[bitmapCount];
		for (int i = 0; i < bitmapCount; i++) {
			flowerBitmaps[i] = loader.getBitmap(context, "d" + (i + 1)); // "d1" -- names start with 1
		}

		// populate a precaclulated bitmap indices array --
		// and get maximum height (for the animator)
		int[] bitmapsIndices = new int[bitmapCount];
		int maxHeight = 0;
		for (int i = 0; i < flowerBitmaps.length; i++) {
			// The tallest flower sets the offscreen margin, so a flower is removed only once it
			// has risen fully above the top.
			maxHeight = Math.max(maxHeight, flowerBitmaps[i].getHeight());
			bitmapsIndices[i] = i;
		}

		// for animator configuration
		Resources res = context.getResources();
		density = res.getDisplayMetrics().density;

		// animator of flowers -- "speed" depends on screen density
		animator = new FlowerAnimator(bitmapsIndices, maxHeight);

		Log.d("classic_theme", "Successfully loaded resources for theme \"" + this.getId() + "\"");

		final int w = background.getWidth();
		final int h = background.getHeight();
		return new Rect(0, 0, w, h);
	}

	@Override
	protected synchronized void recycle() {
		if (background != null) {
			background.recycle();
		}
		if (flowerBitmaps != null) {
			for (Bitmap bitmap : flowerBitmaps) {
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			flowerBitmaps = null;
		}
	}

	@Override
	public synchronized void setSize(int w, int h) {
		super.setSize(w, h);
		// Before loadResources has run there is no animator, and only the base size is set.
		if (animator != null) {
			// Speeds are pixels per second scaled by density and rounded: at density 1.5 the rise
			// speed is (int) 30.5 = 30 and the sideways range 15 to 45.
			animator.configure(getViewWidth(), getViewHeight(), (int) (20.0F * density + 0.5));
			animator.setSpeedRange((int) (10.0F * density + 0.5), (int) (30.0F * density + 0.5));
		}
	}

	@Override
	public synchronized void draw(Canvas canvas, int millis) {
		animator.update(millis);
		// The position arrays stay null until configure has run, so nothing is drawn before
		// setSize.
		int bitmapsCount = animator.xPositions != null ? animator.xPositions.length : 0;
		for (int i = 0; i < bitmapsCount; i++) {
			// Slots marked -50000 are free and skipped; other entries index into flowerBitmaps.
			if (animator.bitmapIndices[i] == -50000) {
				continue;
			}
			Bitmap flower = flowerBitmaps[animator.bitmapIndices[i]];
			canvas.drawBitmap(flower, animator.xPositions[i], animator.yPositions[i], null);
		}
	}

	@Override
	public synchronized void drawOverlay(Canvas canvas, int millis) {
		canvas.drawBitmap(background, getDrawRect(), getDestRect(), null);
	}
}
