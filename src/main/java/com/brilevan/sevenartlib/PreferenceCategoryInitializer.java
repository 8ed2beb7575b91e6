/*
 * Callback that receives a preference category to set up.
 */
package com.brilevan.sevenartlib;

import android.preference.PreferenceCategory;

public interface PreferenceCategoryInitializer {
  void initCategory(PreferenceCategory category);
}
