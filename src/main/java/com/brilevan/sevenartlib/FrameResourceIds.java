/*
 * Exposes the drawable id that frames theme previews.
 */
package com.brilevan.sevenartlib;

public final class FrameResourceIds {
  public static final int frameDrawableId = R.drawable.preview_back_frame;
}
