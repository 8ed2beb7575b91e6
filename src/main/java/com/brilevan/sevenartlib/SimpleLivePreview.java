/*
 * Preview page for the clock theme. onLoad reloads the theme, inflates the preview layout and
 * gives the theme to its LiveView. The view redraws about every 10 ms and passes the elapsed time
 * to drawOverlay, with the canvas shifted so the face starts at the view origin. onRelease frees
 * the theme only if the theme was unloaded before onLoad and its id differs from targetThemeId.
 */
package com.brilevan.sevenartlib;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class SimpleLivePreview extends LivePreviewBase {
	public static class LiveView extends View {

		private Theme theme;
		private long lastFrameTime;

		public LiveView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public LiveView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		private int offsetY;
		private int offsetX;

		public final void setTheme(Theme theme) {
			this.theme = theme;
			// Casts assume a ClockTheme. A face drawn at (160,440) gives a translation of
			// (-160,-440).
			offsetX = -((ClockTheme) theme).getDrawX();
			offsetY = -((ClockTheme) theme).getDrawY();
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			lastFrameTime = SystemClock.uptimeMillis();
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			if (theme != null) {
				final long currentFrameTime = SystemClock.uptimeMillis();
				// Milliseconds since the previous frame, or since attachment for the first frame.
				final int elapsedTime = (int) (currentFrameTime - lastFrameTime);
				lastFrameTime = currentFrameTime;

				if (theme.isLoaded()) {
					canvas.translate(offsetX, offsetY);
					theme.drawOverlay(canvas, elapsedTime);
				}

				// Rescheduled even while unloaded, so drawing begins once loading succeeds.
				postInvalidateDelayed(10L);
			}
		}
	}

	public final static int liveViewId;
	/**
	 * A theme whose id equals this keeps its resources when the preview is released.
	 */
	public static String targetThemeId = null;

	static {
		liveViewId = PreviewResourceIds.previewImageId;
	}

	private ViewGroup root;
	private boolean wasReady;

	public SimpleLivePreview(Theme theme) {
		super(theme);
	}

	@Override
	protected final boolean onLoad(Context context) {
		final Theme theme = this.getTheme();

		// Captured before reloadResources so the preview only releases resources it loaded
		// itself.
		wasReady = theme.isLoaded();

		// The result is ignored. Drawing later depends on isLoaded instead.
		theme.reloadResources(context);

		final LayoutInflater layoutInflater =
			(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		root = (ViewGroup) layoutInflater.inflate(LayoutResourceIds.previewLayout, null);

		((LiveView) root.findViewById(liveViewId)).setTheme(theme);

		if ( !AbstractTheme.isLogEnabled()) {
			root.findViewById(PreviewResourceIds.previewRootId).setVisibility(View.GONE);
		}

		return true;
	}

	@Override
	protected final void onRelease() {
		final Theme theme = getTheme();

		boolean wasSelected = false;
		if (theme != null && theme.getId() != null && theme.getId().equals(targetThemeId)) {
			wasSelected = true;
		}

		// Resources are kept if they were loaded before this preview or the theme matches
		// targetThemeId.
		if ( !wasReady && !wasSelected) {
			theme.release();
		}
	}

	@Override
	public final View getView() {
		return root;
	}
}
