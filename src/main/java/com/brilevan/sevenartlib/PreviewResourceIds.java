/*
 * Holds the view ids of the preview layout's root and image.
 */
package com.brilevan.sevenartlib;

public final class PreviewResourceIds {
  public static final int previewRootId = R.id.previewRoot;
  public static final int previewImageId = R.id.previewImage;
}
