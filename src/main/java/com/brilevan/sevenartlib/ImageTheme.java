/*
 * Draws a single bitmap, read under the id "main" from its loader, in the overlay pass and nothing
 * in the base pass. Loading throws when that bitmap is missing and reports the bitmap's full size
 * as the bounds. recycle frees it, and drawOverlay maps getDrawRect onto getDestRect.
 */
package com.brilevan.sevenartlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public final class ImageTheme extends AbstractTheme {
  private Bitmap mainBitmap;

  public ImageTheme() {
  }

  public ImageTheme(int layer) {
    super(layer);
  }

  @Override
  protected Rect loadResources(Context context) {
    final Bitmap mainBitmap = getLoader().getBitmap(context, "main");
    if (mainBitmap == null) {
      throw new RuntimeException("no main bitmap specified");
    }
    this.mainBitmap = mainBitmap;
    return new Rect(0, 0, mainBitmap.getWidth(), mainBitmap.getHeight());
  }

  @Override
  protected void recycle() {
    if (mainBitmap != null) {
      mainBitmap.recycle();
      mainBitmap = null;
    }
  }

  @Override
  public void draw(Canvas canvas, int timePassed) {
  }

  @Override
  public synchronized void drawOverlay(Canvas canvas, int timePassed) {
    canvas.drawBitmap(mainBitmap, getDrawRect(), getDestRect(), null);
  }
}
