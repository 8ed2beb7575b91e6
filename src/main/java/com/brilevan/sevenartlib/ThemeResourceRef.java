/*
 * Holds the xml resource id of one theme listed in a pack.
 */
package com.brilevan.sevenartlib;

public final class ThemeResourceRef {
  public int resourceId;
}
