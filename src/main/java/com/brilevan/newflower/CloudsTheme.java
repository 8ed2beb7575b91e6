/*
 * Live wallpaper theme that draws grass and a rainbow as fixed layers, cut to the scrolled window,
 * with clouds and light rays drifting rightwards over them. loadResources fetches four named
 * bitmaps through the theme reader and scales all of them by one factor so the rainbow stacked on
 * the grass fits the display. It then places two copies of each drifting layer side by side.
 * setSize fixes the destination rectangles and the wrap width, and setOffsets picks the source
 * columns. drawOverlay advances both drifting pairs by the elapsed time and paints the layers in
 * order, locking on the theme like setOffsets and setSize.
 */
package com.brilevan.newflower;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.brilevan.sevenartlib.AbstractTheme;
import com.brilevan.sevenartlib.ThemeReader;

public final class CloudsTheme extends AbstractTheme {

	// - background bitmaps -----------

	private Bitmap cloudsBitmap;
	private Bitmap rainbowBitmap;
	private Bitmap raysBitmap;
	private Bitmap grassBitmap;
	
	/**
	 * Display density from loadResources; drawOverlay multiplies the drift speeds by it, so motion
	 * scales with screen density.
	 */
	private float density;

	// - cached objects, for speed ----

	private final Rect rainbowSrcRect = new Rect();
	private final Rect rainbowDstRect = new Rect();
	private final Rect grassSrcRect = new Rect();
	private final Rect grassDstRect = new Rect();

	// - dimensions and speed ---------

	private float cloudsOffsetA;
	/**
	 * X positions of the two cloud copies. They start one bitmap width apart, and drawOverlay
	 * keeps them adjacent when one wraps.
	 */
	private float cloudsOffsetB;

	private float raysOffsetA;
	private float raysOffsetB;

	private int cloudSpeed = 9; // points per seconds
	/**
	 * Evaluated once at construction from cloudSpeed's initial 9, giving 12; later changes to
	 * cloudSpeed do not affect it.
	 */
	private int raySpeed = cloudSpeed + 3; // points per seconds

	public CloudsTheme() {
		// Theme XML resource that loadBasics parses before loadResources runs.
		super(R.xml.clouds_theme);
	}

	@Override
	public final Rect loadResources(Context context) {
		ThemeReader loader = getLoader();
		cloudsBitmap = loader.getBitmap(context, "clouds");
		rainbowBitmap = loader.getBitmap(context, "rainbow");
		raysBitmap = loader.getBitmap(context, "rays");
		grassBitmap = loader.getBitmap(context, "grass");
		// All four bitmaps are needed, because the scaling below dereferences each one.
		if (cloudsBitmap == null || rainbowBitmap == null || raysBitmap == null || grassBitmap == null) {
			return null;
		}
		
		int targetWidth = context.getResources().getDisplayMetrics().widthPixels;
		int targetHeight = context.getResources().getDisplayMetrics().heightPixels;

		// The factor comes from the rainbow width and the rainbow-plus-grass height, since setSize
		// stacks those two. Example: rainbow 480x500 and grass 480x300 on a 720x1280 screen give
		// ratios 1.5 and 1.6, so the factor is 1.6.
		final float scale = AbstractTheme.computeScale(rainbowBitmap.getWidth(), rainbowBitmap.getHeight() + grassBitmap.getHeight(), targetWidth,
			targetHeight);
		if (scale != 1.0f) {
			Log.d("FlowerParadeCloudsTheme", "Scaling bitmaps, scaleFactor: " + scale);
			Bitmap oldBitmap = rainbowBitmap;
			// Adding 0.5f rounds to the nearest pixel, so 481 * 1.6 = 769.6 becomes 770. Only the
			// scaled copy is kept, and the source is recycled.
			rainbowBitmap = Bitmap.createScaledBitmap(oldBitmap, (int) (oldBitmap.getWidth () * scale + 0.5f), (int) (oldBitmap.getHeight () * scale + 0.5f), true);
			oldBitmap.recycle();
			oldBitmap = grassBitmap;
			grassBitmap = Bitmap.createScaledBitmap(oldBitmap, (int) (oldBitmap.getWidth () * scale + 0.5f), (int) (oldBitmap.getHeight () * scale + 0.5f), true);
			oldBitmap.recycle();
			oldBitmap = cloudsBitmap;
			cloudsBitmap = Bitmap.createScaledBitmap(oldBitmap, (int) (oldBitmap.getWidth () * scale + 0.5f), (int) (oldBitmap.getHeight () * scale + 0.5f), true);
			oldBitmap.recycle();
			oldBitmap = raysBitmap;
			raysBitmap = Bitmap.createScaledBitmap(oldBitmap, (int) (oldBitmap.getWidth () * scale + 0.5f), (int) (oldBitmap.getHeight () * scale + 0.5f), true);
			oldBitmap.recycle();
		}

		// - setup the initial position for the clouds

		if (cloudsBitmap != null) {
			// Copy A starts one width left of the screen and copy B at x = 0, so the view is
			// covered from the first frame.
			cloudsOffsetA = -cloudsBitmap.getWidth();
			cloudsOffsetB = 0.0f;
		}
		if (raysBitmap != null) {
			raysOffsetA = -raysBitmap.getWidth();
			raysOffsetB = 0.0f;
		}

		density = context.getResources().getDisplayMetrics().density;

		// Returning null makes reloadResources treat loading as failed. The clouds bitmap size
		// becomes the theme width used for scrolling.
		return (cloudsBitmap == null || rainbowBitmap == null || raysBitmap == null) ? null : new Rect(0,
			0,
			cloudsBitmap.getWidth(),
			cloudsBitmap.getHeight());
	}

	@Override
	public final void recycle() {
		// Skips nulls left by a load that stopped partway.
		final Bitmap bitmaps[] = new Bitmap[] {cloudsBitmap, raysBitmap, rainbowBitmap, grassBitmap};
		Bitmap bitmap;
		for (int i = 0, count = bitmaps.length; i < count; ++i) {
			bitmap = bitmaps[i];
			if (bitmap != null) {
				bitmap.recycle();
			}
		}

		// Cleared so that the null checks in setOffsets, setSize and loadResources see the
		// released state.
		rainbowBitmap = raysBitmap = cloudsBitmap = grassBitmap = null;
	}

	@Override
	public synchronized final void setOffsets(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep) {
		super.setOffsets(xOffset, yOffset, xOffsetStep, yOffsetStep);

		if (rainbowBitmap != null) {
			// -- calculate the correct bounds for the rainbow

			final int backgroundOffset = (int) ((grassBitmap.getWidth() - getViewWidth()) * xOffset);
			// The window slides across the grass's spare width. With grass 1000 px wide, a 720 px
			// view and xOffset 0.5, left = 280 * 0.5 = 140, so columns 140..860 show. The rainbow
			// reuses these columns so both layers scroll together.
			grassSrcRect.set(backgroundOffset,
				0,
				getViewWidth() + backgroundOffset,
				grassBitmap.getHeight());

			rainbowSrcRect.set(grassSrcRect.left, 0, grassSrcRect.right, rainbowBitmap.getHeight());
		}
	}

	@Override
	public synchronized final void setSize(int width, int height) {
		super.setSize(width, height);

		// A drifting copy wraps once its left edge passes the view's right edge.
		wrapWidth = getViewWidth();

		// The grass sits directly below the rainbow: its top equals the rainbow height, and both
		// stretch across the full view width.
		if (rainbowBitmap != null && grassBitmap != null) {
			final int grassTop = rainbowBitmap.getHeight();
			final int grassBottom = grassTop + grassBitmap.getHeight();
			grassDstRect.set(0, grassTop, width, grassBottom);
			rainbowDstRect.set(0, 0, width, rainbowBitmap.getHeight());
		}
	}

	/**
	 * All painting happens in drawOverlay.
	 */
	@Override
	public final void draw(Canvas canvas, int milliseconds) {
	}

	private int wrapWidth;

	@Override
	public synchronized final void drawOverlay(Canvas canvas, int milliseconds) {
		// -- update background elements positions

		float offset = cloudSpeed * milliseconds / 1000.0f;
		// Pixels moved this frame. Example: 9 points per second, 20 ms and density 2 give 9 * 20 /
		// 1000 * 2 = 0.36 px.
		cloudsOffsetA += offset * density;
		cloudsOffsetB += offset * density;

		// A copy that passes the edge is moved to sit directly left of the other, so the pair
		// stays contiguous.
		if (cloudsOffsetA > wrapWidth) {
			cloudsOffsetA = cloudsOffsetB - cloudsBitmap.getWidth();
		}
		if (cloudsOffsetB > wrapWidth) {
			cloudsOffsetB = cloudsOffsetA - cloudsBitmap.getWidth();
		}

		offset = raySpeed * milliseconds / 1000.0f;
		raysOffsetA += offset * density;
		raysOffsetB += offset * density;

		if (raysOffsetA > wrapWidth) {
			raysOffsetA = raysOffsetB - raysBitmap.getWidth();
		}
		if (raysOffsetB > wrapWidth) {
			raysOffsetB = raysOffsetA - raysBitmap.getWidth();
		}

		// -- paint background elements

		canvas.drawBitmap(grassBitmap, grassSrcRect, grassDstRect, null);

		// Clouds are drawn over the grass and under the rainbow; the rays go last and lie on top.
		canvas.drawBitmap(cloudsBitmap, cloudsOffsetA, 0.0f, null);
		canvas.drawBitmap(cloudsBitmap, cloudsOffsetB, 0.0f, null);

		canvas.drawBitmap(rainbowBitmap, rainbowSrcRect, rainbowDstRect, null);

		canvas.drawBitmap(raysBitmap, raysOffsetA, 0.0f, null);
		canvas.drawBitmap(raysBitmap, raysOffsetB, 0.0f, null);
	}
}
