/*
 * Draws nothing, frees nothing and reports a fixed 10 by 10 rectangle as the bounds of its loaded
 * resources.
 */
package com.brilevan.sevenartlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

public final class EmptyTheme extends AbstractTheme {

  public EmptyTheme(int layer) {
    super(layer);
  }

  @Override
  protected Rect loadResources(Context context) {
    return new Rect(0, 0, 10, 10);
  }

  @Override
  protected void recycle() {
  }

  @Override
  public void draw(Canvas canvas, int timePassed) {
  }

  @Override
  public void drawOverlay(Canvas canvas, int timePassed) {
  }
}
