/*
 * Mirrors the picker's button, pager and indicator view ids from the app's R class, so picker code
 * finds its views without importing R.
 */
package com.brilevan.clockwallpaperlib;

import com.brilevan.newflower.R;

/**
 * View ids of the theme picker layout.
 */
public final class ResourceIds {
	public static final int purchaseButton = R.id.purchaseButton;
	public static final int saleButton = R.id.saleButton;
	public static final int nextButton = R.id.nextButton;
	public static final int previousButton = R.id.previousButton;
	public static final int aboutButton = R.id.aboutButton;
	public static final int aboutLink = R.id.aboutLink;
	public static final int aboutPackButton = R.id.aboutPackButton;
	public static final int background = R.id.background;
	public static final int themePager = R.id.themePager;
	public static final int pageIndicator = R.id.pageIndicator;
}
