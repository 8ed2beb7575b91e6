/*
 * Builds a preview view for a theme. It decodes either a fixed picture resource or the theme's
 * "preview" bitmap and may draw it centered on a frame drawable. It then shows the result in an
 * ImageView inflated from the secondary layout. onLoad and onRelease override hooks of the base
 * preview class. onRelease detaches the bitmap from the view before recycling it, and getView
 * returns null until onLoad succeeds.
 */
package com.brilevan.sevenartlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class FramedThemePreview extends LivePreviewBase {

  public static final int PREVIEW_IMAGE_ID = PreviewResourceIds.previewImageId;
  private ViewGroup previewView;
  // picture resource for the preview; 0 means the theme's "preview" bitmap is used
  private int previewPicRes;
  private Bitmap previewBitmap;
  private int frameDrawableId = FrameResourceIds.frameDrawableId;

  public FramedThemePreview(Theme theme) {
    super(theme);
  }

  @Override
  protected boolean onLoad(Context activityCtx) {
    Bitmap srcBitmap;
    // A non-zero picture resource takes priority; otherwise the theme's basics are loaded first,
    // and if that fails there is no bitmap and the load fails.
    if (previewPicRes != 0) {
      srcBitmap = BitmapFactory.decodeResource(activityCtx.getResources(), previewPicRes);
    } else if (getTheme().loadBasics(activityCtx)) {
      srcBitmap = getTheme().getBitmap(activityCtx, "preview");
    } else {
      srcBitmap = null;
    }
    if (srcBitmap == null) {
      Log.d("FramedThemePreview", "failed to generate preview bitmap");
      return false;
    }
    Bitmap dstBitmap;
    // The frame is added only when logging is enabled or the theme id ends in "_all"; otherwise
    // the decoded bitmap is shown unchanged.
    if (AbstractTheme.isLogEnabled() || getTheme().getId().endsWith("_all")) {
      // Adds a 20 dp margin on each side: at density 2 the offset is 40, so a 100x60 picture gives
      // a 180x140 target.
      int offset = (int) (20f * activityCtx.getResources().getDisplayMetrics().density + 0.5f);
      int dstWidth = srcBitmap.getWidth() + offset * 2;
      int dstHeight = srcBitmap.getHeight() + offset * 2;
      dstBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);

      Canvas canvas = new Canvas(dstBitmap);
      if (frameDrawableId != 0) {
        Drawable frameDrawable =
            activityCtx.getResources().getDrawable(frameDrawableId);
        frameDrawable.setBounds(0, 0, dstWidth, dstHeight);
        frameDrawable.draw(canvas);
      }
      // Because the target is exactly 2*offset larger, these halves always work out to (offset,
      // offset), even for odd sizes: 181/2 - 101/2 = 90 - 50 = 40.
      canvas.drawBitmap(srcBitmap, dstWidth / 2 - srcBitmap.getWidth() / 2,
          dstHeight / 2 - srcBitmap.getHeight() / 2, null);
      // The source is recycled once it has been copied into the framed bitmap; in the unframed
      // branch it becomes the preview bitmap itself and is kept.
      srcBitmap.recycle();
    } else {
      dstBitmap = srcBitmap;
    }
    previewBitmap = dstBitmap;
    if (previewBitmap == null) {
      Log.d("FramedThemePreview", "failed to generate preview bitmap");
      return false;
    }
    LayoutInflater inflater = (LayoutInflater) activityCtx.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    // Inflated without a parent, and getView hands out this root.
    previewView = (ViewGroup) inflater.inflate(LayoutResourceIds.secondaryLayout, null);
    ImageView img = (ImageView) previewView.findViewById(PREVIEW_IMAGE_ID);
    img.setImageBitmap(previewBitmap);
    return true;
  }

  @Override
  protected void onRelease() {
    if (previewView != null) {
      // The image is cleared before recycling so the view never holds a recycled bitmap.
      ImageView img = (ImageView) previewView.findViewById(PreviewResourceIds.previewImageId);
      img.setImageDrawable(null);
    }
    if (previewBitmap != null) {
      previewBitmap.recycle();
      previewBitmap = null;
    }
  }

  @Override
  public View getView() {
    return previewView;
  }
}
