/*
 * Names the XML tags, attributes and attribute values read by the theme reader: the root, bitmap,
 * title and description tags, and the id, resource, product id and coordinate-unit attributes.
 * coordUnits takes "dp" or "px", and the reader ignores any other value with a log line.
 */
package com.brilevan.sevenartlib;

public final class ThemeConstants {

  public static final String ATTR_PRODUCT_ID = "productId";
  public static final String ATTR_COORD_UNITS = "coordUnits";
  public static final String ATTR_VALUE_COORD_UNITS_DP = "dp";
  public static final String ATTR_VALUE_COORD_UNITS_PIXEL = "px";
  public static final String TAG_ARTTHEME = "arttheme";
  public static final String TAG_BITMAP = "bitmap";
  public static final String ATTR_ID = "id";
  public static final String ATTR_RESOURCE = "resource";
  public static final String TAG_TITLE = "title";
  public static final String TAG_DESCRIPTION = "description";

}
