/*
 * Mirrors view ids of the app's R class as constants that library code reads from here, one field
 * per id, named after the same resource.
 */
package com.brilevan.clockwallpaperlib;

import com.brilevan.newflower.R;

/**
 * View ids of the about, pack credits, icon preference and info layouts.
 */
public final class ResId {
	public static final int emailUsLink = R.id.emailUsLink;
	public static final int visitWebsiteLink = R.id.visitWebsiteLink;
	public static final int websiteIcon = R.id.websiteIcon;
	public static final int emailIcon = R.id.emailIcon;
	public static final int themePackTitle = R.id.themePackTitle;
	public static final int themePackDescription = R.id.themePackDescription;
	public static final int themePackAuthorInfo = R.id.themePackAuthorInfo;
	/**
	 * The layout that holds the author text, as distinct from the text view itself.
	 */
	public static final int themePackAuthorInfoLayout = R.id.themePackAuthorInfoLayout;
	public static final int preferenceIcon = R.id.preferenceIcon;
	public static final int infoText = R.id.infoText;
}
