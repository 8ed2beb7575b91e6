package com.brilevan.clockwallpaperlib;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import com.brilevan.sevenartlib.Theme;

//Threaded renderer
public final class ThemeRenderer extends Thread {

	private long startTime;
    private long lastFrameTime;
	private final SurfaceHolder holder;
	private Theme theme;
	private volatile boolean paused, running;

	public ThemeRenderer(SurfaceHolder holder) {
		this.holder = holder;
		// Starts paused: after the first frame, the loop waits until resume or stop. Running is set
		// here, not in run, so a stop that comes before run still ends the loop.
		paused     = true;
		running = true;
	}
	
	public final void setTheme(Theme theme) {
		// Locks the same holder as the render loop, so the theme is never swapped mid-frame.
		synchronized (holder) {
			this.theme = theme;
		}
	}

	public final void pauseRendering() {
		paused = true;
		synchronized (this) {
			this.notify();
		}
	}

	public final void resumeRendering() {
		paused = false;
		
		// Resets the frame clock so the first frame after resume is not handed the whole paused
		// interval.
		startTime = SystemClock.uptimeMillis();
		lastFrameTime = SystemClock.uptimeMillis();

		synchronized (this) {
			this.notify();
		}
	}

	public final void stopRendering() {
		running = false;
		// Clearing paused keeps the loop from waiting, so it sees running is false and exits.
		paused = false;
		
		synchronized (this) {
			this.notify();
		}
	}

	@Override public final void run() {

		Canvas canvas = null;

		startTime = SystemClock.uptimeMillis();
		lastFrameTime = SystemClock.uptimeMillis();
		
		while (running) {
				
			try {
				
				canvas = holder.lockCanvas();
				
				if (canvas != null)
					synchronized (holder) {

						long now = SystemClock.uptimeMillis();
						
						// Milliseconds since the previous frame, e.g. about 16 at 60 fps.
						int timePassed = (int) (now - lastFrameTime);
						lastFrameTime = now;

						boolean show = theme != null && theme.isLoaded();
						if (show) {
							theme.drawOverlay(canvas, timePassed);
							theme.draw(canvas, timePassed);
						}
					}

			} finally {
				// do this in a finally so that if an exception is thrown
				// during the above, we don't leave the Surface in an
				// inconsistent state
				if (canvas != null) {
					try {
						holder.unlockCanvasAndPost(canvas);
					} catch (IllegalArgumentException iae) {
						Log.d("ThemeRenderer", "ignoring invalid render operation, stopping rendering");
						// The surface can no longer be posted to, so the loop ends.
						running = false;
					}
				}
			}

			synchronized (this) {
				// While paused, each notify draws exactly one frame before waiting again.
				if (paused) {
					
					try {
						this.wait();
					} catch (Exception e) {
						
					}
				}
		    }
		}
	}
	
}
