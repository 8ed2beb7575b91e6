/*
 * Analog clock theme. loadResources takes face and hand bitmaps plus the hands' pivot points from
 * an AnalogClockThemeReader. drawOverlay paints the face centred in the view, then rotates each
 * hand about its pivot by the angles from ClockHands and moves it so the pivot lands on the view
 * centre. setSize recomputes that centre. getDrawX and getDrawY give the face's top-left corner,
 * which SimpleLivePreview uses to shift its canvas.
 */
package com.brilevan.sevenartlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

public final class ClockTheme extends AbstractTheme {
	/**
	 * Shared by all instances; bitmap filtering smooths the rotated hands.
	 */
	protected final static Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	// - bitmap utilities

	protected Bitmap faceBitmap;
	protected Bitmap hourHandBitmap;
	protected Bitmap minuteHandBitmap;
	protected Bitmap secondHandBitmap;
	private int halfSize;

	private synchronized void setFaceSize(int dimension) {
		halfSize = dimension / 2;
		updateCenter();
	}

	public final static ThemeFactory createFactory() {
		return new ClockThemeFactory();
	}

	public ClockTheme(int resourceId) {
		super(resourceId);
	}

	public ClockTheme() {
	}

	private int halfFace;

	private synchronized int getFaceWidth() {
		return faceBitmap != null ? faceBitmap.getWidth() : 0;
	}

	private int centerY;
	private int centerX;

	private void updateCenter() {
		centerX = this.getViewWidth() / 2;
		centerY = this.getViewHeight() / 2;
	}

	@Override
	protected final Rect loadResources(Context context) {
		// The cast holds because createLoader returns an AnalogClockThemeReader.
		AnalogClockThemeReader loader = (AnalogClockThemeReader) getLoader();

		Bitmap[] bitmapCollection = loader.createHandBitmaps(context);
		if (bitmapCollection == null) {
			return null;
		}

		// Array order: face, then hour, minute and second hands.
		this.faceBitmap = bitmapCollection[0];
		this.hourHandBitmap = bitmapCollection[1];
		this.minuteHandBitmap = bitmapCollection[2];
		this.secondHandBitmap = bitmapCollection[3];

		// Integer halving: a face 201 px wide gives halfFace 100.
		halfFace = getFaceWidth() / 2;

		setFaceSize(halfFace * 2);

		// -- obtain rotation pivots

		final Point[] centers = loader.getHandCenters(context);

		hourPivot = centers[0];
		minutePivot = centers[1];
		secondPivot = centers[2];

		// - return the face size to the caller

		return new Rect(0, 0, faceBitmap.getWidth(), faceBitmap.getHeight());
	}

	@Override
	protected final void recycle() {
		final Bitmap[] bitmaps = new Bitmap[] {faceBitmap, hourHandBitmap, minuteHandBitmap, secondHandBitmap};

		Bitmap bitmap;
		for (int i = 0; i < bitmaps.length; ++i) {
			bitmap = bitmaps[i];
			if (bitmap != null) {
				bitmap.recycle();
			}
		}

		faceBitmap = hourHandBitmap = minuteHandBitmap = secondHandBitmap = null;
	}

	@Override
	public final void setSize(int width, int height) {
		super.setSize(width, height);

		updateCenter();
	}

	@Override
	public final synchronized void draw(Canvas canvas, int milliseconds) {}

	@Override
	public final synchronized void drawOverlay(Canvas canvas, int milliseconds) {
		canvas.drawBitmap(faceBitmap, centerX - halfFace, centerY - halfFace, null);

		final RotationAngles handAngles = hands.getAngles();

		matrix.reset();
		// Rotation is about the pivot in bitmap coordinates, then a translation moves that pivot
		// onto the centre. Example: pivot (10,90) and centre (360,640) give a translation of
		// (350,550).
		matrix.postRotate(handAngles.hour, hourPivot.x, hourPivot.y);
		matrix.postTranslate(centerX - hourPivot.x, centerY - hourPivot.y);
		canvas.drawBitmap(hourHandBitmap, matrix, paint);

		matrix.reset();
		matrix.postRotate(handAngles.minute, minutePivot.x, minutePivot.y);
		matrix.postTranslate(centerX - minutePivot.x, centerY - minutePivot.y);
		canvas.drawBitmap(minuteHandBitmap, matrix, paint);

		matrix.reset();
		matrix.postRotate(handAngles.second, secondPivot.x, secondPivot.y);
		matrix.postTranslate(centerX - secondPivot.x, centerY - secondPivot.y);
		canvas.drawBitmap(secondHandBitmap, matrix, paint);
	}

	public final int getDrawX() {
		// Example: a 400 px face in a 720 px view gives 360 - 200 = 160.
		return centerX - halfSize;
	}

	public final int getDrawY() {
		return centerY - halfSize;
	}

	@Override
	protected final ThemeReader createLoader() {
		return new AnalogClockThemeReader();
	}

	private final Matrix matrix = new Matrix();
	private final ClockHands hands = new ClockHands();

	private Point hourPivot;
	private Point minutePivot;
	private Point secondPivot;

	@Override
	public final ThemePage getPage() {
		return new SimpleLivePreview(this);
	}
}
