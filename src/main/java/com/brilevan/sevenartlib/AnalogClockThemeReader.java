/*
 * Reads the three clock-hand elements of a theme document and turns them into hand bitmaps and
 * pivot points. The base parser calls parseTag for each element it does not handle itself. Because
 * requiredTags lists all three hand tags, a load that succeeds has set every rect field.
 * createHandBitmaps cuts each hand out of the shared "hands" bitmap and places it after the "dial"
 * bitmap. getHandCenters scales the pivots with the same ratio, and both methods expect a
 * completed load.
 */
package com.brilevan.sevenartlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public final class AnalogClockThemeReader extends BasicThemeReader {

  private static final String TAG_HOUR_HAND = "hour-hand";
  private static final String TAG_MINUTE_HAND = "minute-hand";
  private static final String TAG_SECOND_HAND = "second-hand";

  // each rect holds {x1, y1, x2, y2, xCenter, yCenter}
  private int[] hourHandRect;
  /**
   * Same six-value layout as hourHandRect, filled from the minute-hand element.
   */
  private int[] minuteHandRect;
  /**
   * Same six-value layout as hourHandRect, filled from the second-hand element.
   */
  private int[] secondHandRect;

  /**
   * Returns null, after logging, when any of the six attributes is missing or is not a decimal int
   * (for example x1="1.5"); no range or ordering check is made on the values.
   */
  private static int[] parseHandRect(XmlPullParser xml) {
    String xAtt;
    String yAtt;
    String xEndAtt;
    String yEndAtt;
    String xCenterAtt;
    String yCenterAtt;

    int x1, y1, x2, y2;
    int xCenter, yCenter;

    xAtt = xml.getAttributeValue(null, "x1");
    yAtt = xml.getAttributeValue(null, "y1");
    xEndAtt = xml.getAttributeValue(null, "x2");
    yEndAtt = xml.getAttributeValue(null, "y2");
    xCenterAtt = xml.getAttributeValue(null, "xCenter");
    yCenterAtt = xml.getAttributeValue(null, "yCenter");

    // All six attributes are required, and the caller treats a missing one the same as a malformed
    // one.
    if ((xAtt == null) || (yAtt == null) || (xEndAtt == null) || (yEndAtt == null)
        || xCenterAtt == null || yCenterAtt == null) {
      Log.d("AnalogClockThemeReader", "some required rect attributes are missing");
      return null;
    }

    int[] outRect;
    try {
      x1 = Integer.parseInt(xAtt);
      y1 = Integer.parseInt(yAtt);
      x2 = Integer.parseInt(xEndAtt);
      y2 = Integer.parseInt(yEndAtt);
      xCenter = Integer.parseInt(xCenterAtt);
      yCenter = Integer.parseInt(yCenterAtt);
      outRect = new int[]{x1, y1, x2, y2, xCenter, yCenter};
    } catch (NumberFormatException e) {
      Log.d("AnalogClockThemeReader", "failed to parse int value");
      outRect = null;
    }
    return outRect;
  }

  /**
   * Returns an error message only for a hand element whose rectangle could not be read, and the
   * base reader turns that into a ThemeException; any other tag name yields null and is accepted
   * without effect.
   */
  @Override
  protected String parseTag(XmlPullParser xml) {
    String error = null;
    String tag = xml.getName();
    int[] handRect = null;
    boolean rectMissing = false;
    if (tag.equals(TAG_HOUR_HAND) || tag.equals(TAG_MINUTE_HAND)
        || tag.equals(TAG_SECOND_HAND)) {
      handRect = parseHandRect(xml);
      if (handRect == null) {
        rectMissing = true;
      }
    }

    // rectMissing can only be set for the three hand tags, so a non-null handRect means one of
    // them matched.
    if (rectMissing) {
      error = tag + " hand rectangle not defined";
    } else if (handRect != null) {
      if (tag.equals(TAG_HOUR_HAND)) {
        hourHandRect = handRect;
      } else if (tag.equals(TAG_MINUTE_HAND)) {
        minuteHandRect = handRect;
      } else if (tag.equals(TAG_SECOND_HAND)) {
        secondHandRect = handRect;
      }
    }
    return error;
  }

  /**
   * Builds a fresh list on each call, because the base parser removes names from it as the tags
   * are parsed.
   */
  @Override
  protected ArrayList requiredTags() {
    ArrayList rv = new ArrayList();
    rv.add(TAG_HOUR_HAND);
    rv.add(TAG_MINUTE_HAND);
    rv.add(TAG_SECOND_HAND);
    return rv;
  }

  /**
   * Returns {dial, hour, minute, second}, or null when the "dial" or "hands" bitmap cannot be
   * obtained from the theme; each hand is a sub-rectangle of the hands bitmap.
   */
  public Bitmap[] createHandBitmaps(Context context) {
    Bitmap[] out;
    Bitmap dial = getBitmap(context, "dial");
    Bitmap hands;

    if (dial == null) {
      Log.d("AnalogClockThemeReader", "No dial bitmap found.");
      out = null;
    } else {
      hands = getBitmap(context, "hands");
      if (hands == null) {
        Log.d("AnalogClockThemeReader", "No hands bitmap found.");
        out = null;
      } else {
        float logicToPixelRatio;
        out = new Bitmap[4];

        // coordinates given in pixels are not scaled
        if (getCoordUnits() == 1) {
          logicToPixelRatio = 1;
        } else {
          // In dp mode each logical unit becomes density pixels, rounded half up: x1=7 at density
          // 1.5 gives (int)(10.5 + 0.5) = 11.
          logicToPixelRatio = context.getResources().getDisplayMetrics().density;
        }

        out[0] = dial;

        int x;
        int y;
        int drawRectWidth;
        int drawRectHeight;
        x = (int) (hourHandRect[0] * logicToPixelRatio + 0.5f);
        y = (int) (hourHandRect[1] * logicToPixelRatio + 0.5f);
        // Width and height are scaled from the coordinate difference rather than from the scaled
        // corners, so they can differ by one pixel: x1=1 and x2=4 at density 1.5 give x=2 and
        // width=5, not 6-2=4.
        drawRectWidth =
            (int) ((hourHandRect[2] - hourHandRect[0]) * logicToPixelRatio + 0.5f);
        drawRectHeight =
            (int) ((hourHandRect[3] - hourHandRect[1]) * logicToPixelRatio + 0.5f);

        // Only the bottom edge is clamped to the hands bitmap: with a 100 px tall bitmap, y=90 and
        // height 20, the height becomes 10.
        int yBottom = y + drawRectHeight;
        int bottom = hands.getHeight();
        if (yBottom > bottom) {
          Log.d("AnalogClockThemeReader", "WARNING! hands bitmap for theme " + getId()
              + " has wrong coords for hour hand, cutting!");
          drawRectHeight = bottom - y;
        }

        out[1] = Bitmap.createBitmap(hands, x, y, drawRectWidth, drawRectHeight);

        // The minute and second hands repeat the same scaling and bottom clamping as the hour
        // hand.
        x = (int) (minuteHandRect[0] * logicToPixelRatio + 0.5f);
        y = (int) (minuteHandRect[1] * logicToPixelRatio + 0.5f);
        drawRectWidth =
            (int) ((minuteHandRect[2] - minuteHandRect[0]) * logicToPixelRatio + 0.5f);
        drawRectHeight =
            (int) ((minuteHandRect[3] - minuteHandRect[1]) * logicToPixelRatio + 0.5f);

        yBottom = y + drawRectHeight;
        bottom = hands.getHeight();
        if (yBottom > bottom) {
          Log.d("AnalogClockThemeReader", "WARNING! hands bitmap for theme " + getId()
              + " has wrong coords for minute hand, cutting!");
          drawRectHeight = bottom - y;
        }

        out[2] = Bitmap.createBitmap(hands, x, y, drawRectWidth, drawRectHeight);

        x = (int) (secondHandRect[0] * logicToPixelRatio + 0.5f);
        y = (int) (secondHandRect[1] * logicToPixelRatio + 0.5f);
        drawRectWidth =
            (int) ((secondHandRect[2] - secondHandRect[0]) * logicToPixelRatio + 0.5f);
        drawRectHeight =
            (int) ((secondHandRect[3] - secondHandRect[1]) * logicToPixelRatio + 0.5f);

        yBottom = y + drawRectHeight;
        bottom = hands.getHeight();
        if (yBottom > bottom) {
          Log.d("AnalogClockThemeReader", "WARNING! hands bitmap for theme " + getId()
              + " has wrong coords for second hand, cutting!");
          drawRectHeight = bottom - y;
        }

        out[3] = Bitmap.createBitmap(hands, x, y, drawRectWidth, drawRectHeight);
      }
    }

    return out;
  }

  /**
   * Returns {hour, minute, second} pivots, taken from elements 4 and 5 of each rect and scaled and
   * rounded like createHandBitmaps; the indices are one lower than there because this array has no
   * dial entry.
   */
  public Point[] getHandCenters(Context context) {
    Point[] out = new Point[3];
    float logicToPixelRatio;
    if (getCoordUnits() == 1) {
      logicToPixelRatio = 1;
    } else {
      logicToPixelRatio = context.getResources().getDisplayMetrics().density;
    }
    out[0] = new Point(
        (int) (hourHandRect[4] * logicToPixelRatio + 0.5f),
        (int) (hourHandRect[5] * logicToPixelRatio + 0.5f)
    );

    out[1] = new Point(
        (int) (minuteHandRect[4] * logicToPixelRatio + 0.5f),
        (int) (minuteHandRect[5] * logicToPixelRatio + 0.5f)
    );

    out[2] = new Point(
        (int) (secondHandRect[4] * logicToPixelRatio + 0.5f),
        (int) (secondHandRect[5] * logicToPixelRatio + 0.5f)
    );

    return out;
  }
}
