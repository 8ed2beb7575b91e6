/*
 * Mutable holder filled by the recommendations parser; icon may be null and summary may be null.
 */
package com.brilevan.recommendedapps;

import android.graphics.Bitmap;

/**
 * One app of the recommendations feed.
 */
public final class RecommendedApp {
	public Bitmap icon;
	public String title;
	public String summary;
	public String url;
}
