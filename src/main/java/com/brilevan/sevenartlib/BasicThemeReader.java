/*
 * Loads a theme's XML resource, keeping its id, product id, coordinate units and a map from bitmap
 * id to drawable name, and decodes named bitmaps on demand. load opens the resource and hands it
 * to a pull-parser loop. The loop handles the root, bitmap, title and description tags itself and
 * passes every other element to the overridable parseTag, ticking it off the requiredTags list.
 * Values go into locals and reach this class's fields only after the whole document passes its
 * checks. Until a load succeeds, getBitmap returns null.
 */
package com.brilevan.sevenartlib;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BasicThemeReader implements ThemeReader {
  private String id;
  private String title;
  private String description;

  private String productId;

  /**
   * Maps bitmap id to drawable resource name; it is null until a load succeeds, and getBitmap
   * treats that as no bitmaps.
   */
  private HashMap bitmapResources;

  // 1 when theme coordinates are given in pixels, 0 when in dp
  private int pixelUnits = 0;

  /**
   * Throws ThemeException on a parse or IO failure, on a bitmap element lacking an id or resource,
   * on a message from parseTag, when no root tag was seen, when the root has no id, or when
   * required tags remain unseen.
   */
  private void parseThemeXml(XmlPullParser xml) {
    String tag;
    String tempId = null;
    String tempTitle = null;
    String tempDescription = null;
    String tempProductId = null;

    HashMap tempBitmapResources = new HashMap();

    // Fetched once per parse, since names are removed from it as handled tags arrive.
    ArrayList requiredTagsList = requiredTags();

    boolean rootTagFound = false;

    // Shadows the field of the same name, which is assigned only after every check has passed.
    boolean pixelUnits = false;

    try {
      int eventType = xml.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT) {
        if (eventType == XmlPullParser.START_TAG) {
          tag = xml.getName();
          if (tag.equals(ThemeConstants.TAG_ARTTHEME)) {
            tempId = xml.getAttributeValue(null, ThemeConstants.ATTR_ID);
            rootTagFound = true;
            if (tempId != null) {
              tempProductId = xml.getAttributeValue(null, ThemeConstants.ATTR_PRODUCT_ID);

              String attrCoordUnits =
                  xml.getAttributeValue(null, ThemeConstants.ATTR_COORD_UNITS);

              if (attrCoordUnits != null) {
                if (attrCoordUnits.equals(ThemeConstants.ATTR_VALUE_COORD_UNITS_DP)) {
                  pixelUnits = false;
                } else if (attrCoordUnits.equals(ThemeConstants.ATTR_VALUE_COORD_UNITS_PIXEL)) {
                  pixelUnits = true;
                } else {
                  // An unrecognized value keeps the units chosen so far, dp by default, and only
                  // logs.
                  Log.d("BasicThemeReader",
                      "warning: unrecognized format of 'coordUnits' attribute");
                }
              }
            } else {
              // A root without an id stops parsing, and the empty-id check after the loop then
              // throws.
              break;
            }
          } else if (!rootTagFound) {
            // Any element that comes before the root stops parsing, and the load ends with "root
            // tag not found".
            break;
          } else if (tag.equals(ThemeConstants.TAG_BITMAP)) {
            String bitmapId = xml.getAttributeValue(null, ThemeConstants.ATTR_ID);
            if (bitmapId == null) {
              throw new ThemeException("no bitmap id specified");
            }
            String bitmapResource = xml.getAttributeValue(null, ThemeConstants.ATTR_RESOURCE);
            if (bitmapResource == null) {
              throw new ThemeException("no bitmap resource specified");
            }
            // A repeated bitmap id replaces the earlier resource name.
            tempBitmapResources.put(bitmapId, bitmapResource);
          } else if (tag.equals(ThemeConstants.TAG_TITLE)) {
            // nextText leaves the parser on the element's end tag, so the next() at the bottom of
            // the loop resumes after it.
            tempTitle = xml.nextText();
          } else if (tag.equals(ThemeConstants.TAG_DESCRIPTION)) {
            tempDescription = xml.nextText();
          } else {
            String errorMessage = parseTag(xml);
            if (errorMessage != null) {
              throw new ThemeException(errorMessage);
            }
            if (requiredTagsList != null) {
              // Removing by name also ticks off a tag that appears several times; a name not in
              // the list is a no-op.
              requiredTagsList.remove(tag);
            }
          }
        }
        eventType = xml.next();
      }
    } catch (XmlPullParserException e) {
      e.printStackTrace();
      throw new ThemeException("xml parse failed");
    } catch (IOException e) {
      e.printStackTrace();
      throw new ThemeException("xml parse failed, io error");
    }
    if (!rootTagFound) {
      throw new ThemeException("root tag not found");
    }
    if (TextUtils.isEmpty(tempId)) {
      throw new ThemeException("no theme id specified");
    }
    if ((requiredTagsList != null) && (!requiredTagsList.isEmpty())) {
      throw new ThemeException("required tags are missing: " + requiredTagsList.toString());
    }
    id = tempId;
    productId = tempProductId;
    this.title = tempTitle;
    this.description = tempDescription;
    bitmapResources = tempBitmapResources;

    this.pixelUnits = pixelUnits ? 1 : 0;
  }

  @Override
  public final Bitmap getBitmap(Context context, String bitmapId) {
    Bitmap bitmap = null;
    int bitmapResId;
    if (bitmapResources == null) {
      bitmapResId = 0;
    } else {
      String bitmapResourceName = (String) bitmapResources.get(bitmapId);
      if (TextUtils.isEmpty(bitmapResourceName)) {
        bitmapResId = 0;
      } else {
        bitmapResId = context.getResources()
            .getIdentifier(bitmapResourceName, "drawable", context.getPackageName());
      }
    }
    if (bitmapResId != 0) {
      BitmapFactory.Options opts;
      // In pixel mode the decoder is given the screen density as the source density and told not
      // to scale, so bitmap sizes match pixel coordinates; in dp mode the default resource scaling
      // applies.
      if (pixelUnits == 1) {
        opts = new BitmapFactory.Options();
        opts.inScaled = false;
        opts.inDensity = context.getResources().getDisplayMetrics().densityDpi;
      } else {
        opts = null;
      }

      bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapResId, opts);
    }
    return bitmap;
  }

  /**
   * Returning null accepts the element; a subclass returns a message to abort the load.
   */
  protected String parseTag(XmlPullParser xml) {
    return null;
  }

  /**
   * null means there are no required tags, and the missing-tag check is skipped.
   */
  protected ArrayList requiredTags() {
    return null;
  }

  @Override
  public final void load(Context context, int resId) {
    if (context == null) {
      throw new IllegalArgumentException("context is null");
    }
    XmlResourceParser xml = context.getResources().getXml(resId);
    try {
      parseThemeXml(xml);
    } finally {
      xml.close();
    }
  }

  @Override
  public final String getId() {
    return id;
  }

  @Override
  public final String getProductId() {
    return productId;
  }

  public final int getCoordUnits() {
    return pixelUnits;
  }
}
