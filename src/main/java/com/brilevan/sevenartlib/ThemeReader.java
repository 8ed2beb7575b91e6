/*
 * Contract for loading a theme resource and reading its bitmaps and ids.
 */
package com.brilevan.sevenartlib;

import android.content.Context;
import android.graphics.Bitmap;

public interface ThemeReader {
  void load(Context context, int themeResId);

  Bitmap getBitmap(Context context, String name);

  String getId();

  String getProductId();
}
