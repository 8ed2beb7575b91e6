/*
 * Exercises the clock pack's theme picker: paging, previews, the navigation and about buttons,
 * applying free themes, and buying themes through the installed Market billing service. Each test
 * installs the Market and starts the wallpaper service before opening the picker. Billing traffic
 * is observed through the "billing_service" log tag and purchase state through PurchaseStore and
 * MarketResponseHandler. The applied theme is read from the default shared preferences under the
 * pack id as key.
 */
package com.brilevan.newflower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.brilevan.clockwallpaperlib.AboutActivity;
import com.brilevan.clockwallpaperlib.AboutThemePackActivity;
import com.brilevan.clockwallpaperlib.MarketResponseHandler;
import com.brilevan.clockwallpaperlib.PurchaseState;
import com.brilevan.clockwallpaperlib.PurchaseStore;
import com.brilevan.clockwallpaperlib.SelectThemeActivity;
import com.brilevan.sevenartlib.SimpleLivePreview;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The theme picker and purchases. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemePickerJobsTest {
	/**
	 * The picker saves the applied theme id here, keyed by the pack id.
	 */
	private final SharedPreferences prefs =
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	public static SelectThemeActivity openPicker(String packId) {
		return Host.startActivity(SelectThemeActivity.class, "pack_id=" + packId);
	}

	static ViewPager pager(Activity picker) {
		return (ViewPager) picker.findViewById(R.id.themePager);
	}

	static Button button(Activity picker, int id) {
		return (Button) picker.findViewById(id);
	}

	/** The view of the page that shows the theme at this position. */
	static View page(Activity picker, int position) {
		ViewPager pager = pager(picker);
		// Jumps without animation, then idles so the pager lays out the page at that position.
		pager.setCurrentItem(position, false);
		Host.idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// The shown page is the child whose left edge equals the pager's scroll offset; with
			// 320-pixel pages and no margin, page 2 sits at scrollX 640.
			if (child.getLeft() == pager.getScrollX()) {
				return child;
			}
		}
		throw new AssertionError("no page at " + position);
	}

	/** How many requests of this kind the Market answered. */
	static int requestsAnswered(String request) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("billing_service")) {
			// Counts the log lines that end in the dispatch message for the given type, which is
			// passed in brackets such as "[purchase]".
			count += item.msg.endsWith("matched saved request of type " + request + ", dispatching response") ? 1 : 0;
		}
		return count;
	}

	@Test
	public void pagesThemesWithPreviewsAndAppliesTheShownOne() {
		Host.installMarket();
		Host.startWallpaperService();
		SelectThemeActivity picker = openPicker("clock");
		ShadowActivity shown = shadowOf(picker);
		// The hint toast appears on the first opening; the shownToastCount check at the end proves
		// that a second opening adds none.
		assertEquals("Swipe through the themes and apply one", ShadowToast.getTextOfLatestToast());

		assertEquals(3, pager(picker).getAdapter().getCount());
		CirclePageIndicator indicator = (CirclePageIndicator) picker.findViewById(R.id.pageIndicator);
		assertEquals(0xff7a8a99, indicator.getPageColor());
		assertEquals(0xffffffff, indicator.getFillColor());

		View live = page(picker, 0).findViewById(R.id.previewImage);
		assertTrue(live instanceof SimpleLivePreview.LiveView);
		Bitmap clock = Bitmap.createBitmap(live.getWidth(), live.getHeight(), Bitmap.Config.ARGB_8888);
		live.draw(new Canvas(clock));
		// Draws the live clock preview into a bitmap and samples one pixel near its left edge at
		// mid-height.
		assertEquals(0xfffafafa, clock.getPixel(5, live.getHeight() / 2));
		ImageView framed = (ImageView) page(picker, 2).findViewById(R.id.previewImage);
		// The framed preview on page 2 is 120 pixels of image plus 20 on each side, 160 wide.
		assertEquals(120 + 2 * 20, ((BitmapDrawable) framed.getDrawable()).getBitmap().getWidth());

		// page(picker, 2) left the pager on the last page, so Next is disabled there and a click
		// keeps it at 2; three Previous clicks go 2, 1, 0 and then stay at 0.
		assertFalse(button(picker, R.id.nextButton).isEnabled());
		button(picker, R.id.nextButton).performClick();
		assertEquals(2, pager(picker).getCurrentItem());
		for (int i = 0; i < 3; i++) {
			button(picker, R.id.previousButton).performClick();
		}
		assertEquals(0, pager(picker).getCurrentItem());
		assertFalse(button(picker, R.id.previousButton).isEnabled());

		button(picker, R.id.aboutButton).performClick();
		assertEquals(AboutActivity.class.getName(), shown.getNextStartedActivity().getComponent().getClassName());
		button(picker, R.id.aboutPackButton).performClick();
		Intent about = shown.getNextStartedActivity();
		assertEquals(AboutThemePackActivity.class.getName(), about.getComponent().getClassName());
		assertEquals("clock", about.getStringExtra("pack_id"));

		// The first theme is free and shows "Apply"; applying it saves its id under "clock", sets
		// RESULT_OK and finishes.
		assertEquals("Apply", button(picker, R.id.purchaseButton).getText().toString());
		button(picker, R.id.purchaseButton).performClick();
		assertEquals("clock_classic", prefs.getString("clock", null));
		assertEquals(Activity.RESULT_OK, shown.getResultCode());
		assertTrue(picker.isFinishing());

		openPicker("clock");
		assertEquals(1, ShadowToast.shownToastCount());
	}

	static void show(Activity picker, int position) {
		pager(picker).setCurrentItem(position, false);
		Host.idle();
	}

	@Test
	public void paidPagesGoToTheMarketAndUnverifiedPurchasesAreRefused() {
		Host.installMarket();
		Host.startWallpaperService();
		SelectThemeActivity picker = openPicker("clock");
		Button main = button(picker, R.id.purchaseButton);
		// Opening the picker shows the sale button and sends exactly one restore_transactions
		// request.
		assertTrue(picker.findViewById(R.id.saleButton).isShown());
		assertEquals(1, requestsAnswered("[restore_transactions]"));

		show(picker, 1);
		assertEquals("Purchase", main.getText().toString());
		main.performClick();
		Host.idle();
		assertEquals(1, requestsAnswered("[purchase]"));
		assertEquals("com.android.vending.billing.CHECKOUT", shadowOf(picker).getNextStartedActivity().getAction());
		// The purchase request starts the store checkout intent, and the button stays disabled as
		// "Pending" until the Market reports back.
		assertEquals("Pending", main.getText().toString());
		assertFalse(main.isEnabled());

		button(picker, R.id.saleButton).performClick();
		Host.idle();
		PurchaseStore store = new PurchaseStore(picker);
		// The sale button leaves "all_all", the clock pack's empty theme, pending.
		assertTrue(store.isPending("all_all"));

		Intent signed = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
			.setPackage(picker.getPackageName())
			.putExtra("inapp_signed_data", "{\"nonce\":1,\"orders\":[{\"productId\":\"clock_modern\","
				+ "\"purchaseState\":0,\"purchaseTime\":1}]}")
			.putExtra("inapp_signature", "c2lnbmF0dXJl");
		// This broadcast carries a signature the store refuses, so clock_modern stays pending
		// instead of becoming purchased.
		picker.sendBroadcast(signed);
		Host.idle();
		assertFalse(store.isPurchased("clock_modern"));
		assertTrue(store.isPending("clock_modern"));

		openPicker("clock");
		// Reopening the picker sends no second restore request, so the count stays at 1.
		assertEquals(1, requestsAnswered("[restore_transactions]"));
	}

	@Test
	public void aPurchasedThemeAppliesAndItsRefundResetsTheSavedTheme() {
		Host.installMarket();
		Host.startWallpaperService();
		SelectThemeActivity picker = openPicker("clock");
		// Marks the theme purchased straight through the handler, without the billing exchange, so
		// page 1 shows Apply.
		MarketResponseHandler.notifyPurchaseStateChanged("clock_modern", PurchaseState.PURCHASED);
		show(picker, 1);
		assertEquals("Apply", button(picker, R.id.purchaseButton).getText().toString());
		button(picker, R.id.purchaseButton).performClick();
		assertEquals("clock_modern", prefs.getString("clock", null));

		openPicker("clock");
		// A refund of the applied theme puts the saved clock theme back to clock_classic.
		MarketResponseHandler.notifyPurchaseStateChanged("clock_modern", PurchaseState.REFUNDED);
		assertEquals("clock_classic", prefs.getString("clock", null));
	}
}
