package com.brilevan.sevenartlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A theme layer with position, scale, pivot and bounds. ThemeManager treats a false return from
 * loadBasics as a failed pack load.
 */
public interface Theme {
  void draw(Canvas canvas, int requestedLayer);

  void drawOverlay(Canvas canvas, int requestedLayer);

  void setPosition(float x, float y);

  void setScale(float scaleX, float scaleY);

  void release();

  int getLayer();

  String getId();

  String getSubGroup();

  ThemePage getPage();

  boolean hasPreview(Context context);

  boolean hasFrame(Context context);

  boolean isShownOnPreview();

  boolean loadBasics(Context context);

  Bitmap getBitmap(Context context, String name);

  void setBounds(float left, float top, float width, float height);

  void setSize(int width, int height);

  void setPivot(float pivotx, float pivoty);
}
