/*
 * Contract for a page that prepares, exposes and recycles a theme's view.
 */
package com.brilevan.sevenartlib;

import android.content.Context;
import android.view.View;

public interface ThemePage {

  boolean prepare(Context context);

  void recycle();

  Theme getTheme();

  View getView();
}
