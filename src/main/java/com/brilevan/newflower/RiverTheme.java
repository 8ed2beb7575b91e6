/*
 * Live wallpaper theme showing a scrolled background, a strip of water flowing rightwards along
 * its bottom, and leaves over that strip. loadResources fetches three named bitmaps and scales the
 * background and leaves by one display-fitted factor. It stretches the flow strip to the leaves'
 * height and at least the screen width, then places two flow copies side by side. setOffsets and
 * setSize derive the leaves rectangles from the base class's draw and destination rectangles.
 * drawOverlay moves the flow copies by elapsed time plus any scroll change, then paints
 * background, flow and leaves in that order.
 */
package com.brilevan.newflower;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.brilevan.sevenartlib.AbstractTheme;
import com.brilevan.sevenartlib.ThemeReader;

public final class RiverTheme extends AbstractTheme {

	private Bitmap backgroundBitmap;
	private Bitmap leavesBitmap;
	
	private float density;

	/**
	 * Stretched flow strip; inside loadResources a local of the same name holds the unstretched
	 * source.
	 */
	private Bitmap flowBitmap;

	// - rectangle used by the renderer, cached for speed
	private final Rect leavesSrcRect = new Rect();
	private final Rect leavesDstRect = new Rect();

	private int flowSpeed = 15; // points per second

	private float flowOffsetA;
	/**
	 * X positions of the two flow copies, kept one flow width apart.
	 */
	private float flowOffsetB;

	/**
	 * Set so the strip's bottom meets the background's bottom: a background 1280 high with flow
	 * 300 high gives 980.
	 */
	private float flowY;

	public RiverTheme() {
		super(R.xml.river_theme);
	}

	@Override
	protected final Rect loadResources(Context context) {
		ThemeReader reader = getLoader();
		backgroundBitmap = reader.getBitmap(context, "background");
		leavesBitmap = reader.getBitmap(context, "leaves");
		Bitmap flowBitmap = reader.getBitmap(context, "flow");

		Rect result = null;

		// Density, scale and offsets are set only when all three bitmaps loaded; otherwise null is
		// returned.
		if (backgroundBitmap != null && leavesBitmap != null && flowBitmap != null) {
			density  = context.getResources().getDisplayMetrics().density;

			int targetWidth = context.getResources().getDisplayMetrics().widthPixels;
			int targetHeight = context.getResources().getDisplayMetrics().heightPixels;

			// Only the background decides the factor. Example: 960x800 on a 720x1280 screen is
			// short in height only, so it scales by 1280 / 800 = 1.6.
			final float scale = AbstractTheme.computeScale(backgroundBitmap.getWidth(),
				backgroundBitmap.getHeight(),
				targetWidth,
				targetHeight);

			if (scale != 1.0f) {
				Log.d("RiverTheme", "Scaling bitmaps, scaleFactor: " + scale);
				Bitmap oldBitmap = backgroundBitmap;
				backgroundBitmap = Bitmap.createScaledBitmap(oldBitmap, (int) (oldBitmap.getWidth () * scale + 0.5f), (int) (oldBitmap.getHeight () * scale + 0.5f), true);
				oldBitmap.recycle();
				oldBitmap = leavesBitmap;
				leavesBitmap = Bitmap.createScaledBitmap(oldBitmap, (int) (oldBitmap.getWidth () * scale + 0.5f), (int) (oldBitmap.getHeight () * scale + 0.5f), true);
				oldBitmap.recycle();
			}

			// Stretched to at least the screen width and to the height of the scaled leaves.
			this.flowBitmap = Bitmap.createScaledBitmap(flowBitmap,
				(flowBitmap.getWidth() >= targetWidth) ? flowBitmap.getWidth() : targetWidth,
				leavesBitmap.getHeight(),
				true);

			flowOffsetA = -this.flowBitmap.getWidth();
			flowOffsetB = 0.0f;

			flowY = backgroundBitmap.getHeight() - this.flowBitmap.getHeight();

			// The background's size becomes the theme width used for scrolling.
			result = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
		}

		return result;
	}

	@Override
	protected final void recycle() {
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		if (leavesBitmap != null) {
			leavesBitmap.recycle();
			leavesBitmap = null;
		}
		if (flowBitmap != null) {
			flowBitmap.recycle();
			flowBitmap = null;
		}
	}

	@Override
	public final void setOffsets(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep) {
		super.setOffsets(xOffset, yOffset, xOffsetStep, yOffsetStep);

		// The leaves take the same source columns as the background window, so the two scroll
		// together.
		if (leavesBitmap != null) {
			final Rect drawRect = getDrawRect();
			leavesSrcRect.set(drawRect.left, 0, drawRect.right, leavesBitmap.getHeight());
		}
	}

	@Override
	public final void setSize(int width, int height) {
		super.setSize(width, height);

		wrapWidth = getViewWidth();

		if (leavesBitmap != null) {
			final Rect destRect = getDestRect();
			// The leaves are pinned to the bottom of the background's height and span the
			// destination's full width.
			leavesDstRect.set(destRect.left,
				backgroundBitmap.getHeight() - leavesBitmap.getHeight(),
				destRect.right,
				backgroundBitmap.getHeight());
		}
	}

	@Override
	public synchronized final void draw(Canvas canvas, int milliseconds) {
	}

	private int wrapWidth;
	/**
	 * drawRect.left seen on the previous frame.
	 */
	private int lastLeft;

	@Override
	public synchronized final void drawOverlay(Canvas canvas, int milliseconds) {
		final Rect drawRect = getDrawRect();
		// Scroll change since the last frame. Scrolling right by 30 px raises drawRect.left by 30,
		// so leftDifference is -30 and the flow shifts left by 30, staying fixed to the
		// background.
		int leftDifference = lastLeft - drawRect.left;
		lastLeft = drawRect.left;

		float offset = flowSpeed * milliseconds / 1000.0f;
		flowOffsetA += offset * density + leftDifference;
		flowOffsetB += offset * density + leftDifference;

		// The copy that passes the right edge is placed directly left of the other.
		if (flowOffsetA > wrapWidth) {
			flowOffsetA = flowOffsetB - flowBitmap.getWidth();
		}
		if (flowOffsetB > wrapWidth) {
			flowOffsetB = flowOffsetA - flowBitmap.getWidth();
		}

		canvas.drawBitmap(backgroundBitmap, getDrawRect(), getDestRect(), null);

		canvas.drawBitmap(flowBitmap, flowOffsetA, flowY, null);
		canvas.drawBitmap(flowBitmap, flowOffsetB, flowY, null);

		canvas.drawBitmap(leavesBitmap, leavesSrcRect, leavesDstRect, null);
	}
}
