/*
 * Holds the layout resource ids for theme preview screens.
 */
package com.brilevan.sevenartlib;

public final class LayoutResourceIds {
  public static final int secondaryLayout = R.layout.themesecondary;

  public static final int previewLayout = R.layout.theme_preview;
}
