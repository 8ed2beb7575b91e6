/*
 * Builds a view intent for a page name, using either the native app URI scheme or a mobile web
 * page address.
 */
package com.brilevan.sevenartlib;

import android.content.Intent;
import android.net.Uri;

public final class FacebookLinks {
  public static Intent getFacebookIntent(String pageName, boolean apiLink) {
    String uri;
    if (apiLink) {
      uri = "fb://page/";
    } else {
      uri = "http://touch.facebook.com/pages/x/";
    }
    return new Intent(Intent.ACTION_VIEW, Uri.parse(uri + pageName));
  }
}
