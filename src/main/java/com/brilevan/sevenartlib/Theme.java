package com.brilevan.sevenartlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A theme layer that follows the wallpaper's offsets, size and touches. ThemeManager treats a
 * false return from loadBasics as a failed pack load.
 */
public interface Theme {
  void draw(Canvas canvas, int timePassed);

  void drawOverlay(Canvas canvas, int timePassed);

  void onTouchDown(float x, float y);

  void onTap(float x, float y);

  void release();

  int getThemeWidth();

  String getId();

  String getProductId();

  ThemePage getPage();

  boolean needsReload(Context context);

  boolean reloadResources(Context context);

  boolean isLoaded();

  boolean loadBasics(Context context);

  Bitmap getBitmap(Context context, String name);

  void setOffsets(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep);

  void setSize(int width, int height);

  void onTouchMove(float x, float y);
}
