/*
 * Robolectric tests of the library's rules: theme loading and the settings tap in ThemeGroup,
 * theme visibility from default preferences, pack purchase counting, the picker's buttons and
 * discounts, mapping of billing ordinals, and the intent handling of the billing service and
 * receiver. Tests share the application's default preferences and BillingService's static
 * collections. Each test therefore sets up what it reads, and visibility clears the preferences
 * first.
 */
package com.brilevan.clockwallpaperlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;

import com.brilevan.newflower.FlowerParadeClockWallpaper;
import com.brilevan.newflower.Host;
import com.brilevan.newflower.R;
import com.brilevan.newflower.ThemePickerJobsTest;
import com.brilevan.sevenartlib.AbstractTheme;
import com.brilevan.sevenartlib.ImageTheme;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The rules of the theme group, pack visibility, purchases and billing's messages. */
@RunWith(RobolectricTestRunner.class)
public class ClockWallpaperLibRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/**
	 * Sends a touch-down and then a tap at one point, the two calls the group receives for a
	 * single tap.
	 */
	static void tap(ThemeGroup group, float x, float y) {
		group.onTouchDown(x, y);
		group.onTap(x, y);
	}

	@Test
	public void themeGroupLoadsOnlyShownThemesAndOpensSettingsOnQuickTapsInOnePlace() {
		ThemeGroup group = new ThemeGroup();
		group.setSettingsIntent(new Intent(app, Info.class));
		AbstractTheme meadow = new ImageTheme(R.xml.static_meadow);
		AbstractTheme sunset = new ImageTheme(R.xml.static_sunset);
		group.addTheme(meadow);
		group.addTheme(sunset);
		// Theme 1 is hidden before the reload, so reloadResources loads only theme 0.
		group.setThemeVisible(1, false);
		assertTrue(group.reloadResources(app));
		assertTrue(meadow.isLoaded());
		assertFalse(sunset.isLoaded());
		// Showing or hiding a theme loads or unloads it at once, with no reload call.
		group.setThemeVisible(1, true);
		assertTrue(sunset.isLoaded());
		group.setThemeVisible(0, false);
		assertFalse(meadow.isLoaded());
		// An index past the two added themes gives null rather than throwing.
		assertNull(group.getTheme(2));

		tap(group, 100, 100);
		// Taps 600 ms apart are too slow, so the first pair opens nothing.
		SystemClock.sleep(600);
		tap(group, 100, 100);
		// A tap at another place does not pair with the one at 100,100.
		tap(group, 200, 200);
		assertNull(shadowOf(app).getNextStartedActivity());
		tap(group, 200, 200);
		// Two quick taps at 200,200 start the settings intent.
		assertEquals(Info.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Starts the wallpaper service on exactly the given preferences and reads the group's
	 * visibility array. It then destroys the service so that the next call starts fresh.
	 */
	boolean[] visibility(SharedPreferences.Editor stored) {
		prefs.edit().clear().commit();
		stored.commit();
		FlowerParadeClockWallpaper service = Robolectric.setupService(FlowerParadeClockWallpaper.class);
		boolean[] visibility = ReflectionHelpers.getField(((SevenArtWallpaper) service).themeGroup, "themeVisibility");
		service.onDestroy();
		return visibility;
	}

	@Test
	public void theGroupsChosenPackShowsAndGroupFlagsWinOverPackFlags() {
		// With no stored preferences the first and third of the three themes show.
		assertArrayEquals(new boolean[] {true, false, true}, visibility(prefs.edit()));
		// background set to static swaps which of the first two themes shows.
		assertArrayEquals(new boolean[] {false, true, true}, visibility(prefs.edit().putString("background", "static")));
		// background_visible false hides the first theme, which the default background had shown.
		assertArrayEquals(new boolean[] {false, false, true}, visibility(prefs.edit().putBoolean("background_visible", false)));
		// With background_visible true, animated_visible false leaves the default row unchanged.
		assertArrayEquals(new boolean[] {true, false, true}, visibility(prefs.edit()
			.putBoolean("background_visible", true).putBoolean("animated_visible", false)));
		// clock_visible false hides only the third theme.
		assertArrayEquals(new boolean[] {true, false, false}, visibility(prefs.edit().putBoolean("clock_visible", false)));
	}

	@Test
	public void aPackCountsAsPurchasedWhenEachPaidThemeIs() {
		Host.startWallpaperService();
		PurchaseStore store = new PurchaseStore(app);
		// Per these asserts, pack 2 turns on clock_modern alone; a product not bought and a
		// pending one both count as unpurchased.
		assertFalse(store.isAllPurchased(SevenArtWallpaper.getPack(2)));
		store.setState("clock_modern", PurchaseState.TRANSACTION_PENDING);
		assertFalse(store.isAllPurchased(SevenArtWallpaper.getPack(2)));
		store.setState("clock_modern", PurchaseState.PURCHASED);
		assertTrue(store.isAllPurchased(SevenArtWallpaper.getPack(2)));
		store.setState("clouds", PurchaseState.PURCHASED);
		// Buying clouds alone does not complete pack 0, so that pack needs more than clouds.
		assertFalse(store.isAllPurchased(SevenArtWallpaper.getPack(0)));
	}

	@Test
	public void pickerButtonsFollowBillingAndDiscountsGoOnceAllIsBought() {
		Host.installMarket();
		Host.startWallpaperService();
		SelectThemeActivity picker = ThemePickerJobsTest.openPicker("clock");
		// The flag is set directly, and updateButtons must run before the button reflects it.
		picker.billingSupported = false;
		picker.updateButtons();
		assertTrue(picker.purchaseButton.isEnabled());
		// Next moves to the second theme, where the button reads Apply and is disabled.
		picker.onClick(picker.findViewById(R.id.nextButton));
		assertEquals("Apply", picker.purchaseButton.getText().toString());
		assertFalse(picker.purchaseButton.isEnabled());

		picker.billingSupported = true;
		// A pending clock_modern shows Pending once the buttons refresh.
		picker.purchaseChecker.setState("clock_modern", PurchaseState.TRANSACTION_PENDING);
		picker.updateButtons();
		assertEquals("Pending", picker.purchaseButton.getText().toString());

		for (String product : new String[] {"clouds", "river", "sunset"}) {
			picker.purchaseChecker.setState(product, PurchaseState.PURCHASED);
		}
		// With three products bought but clock_modern pending, the adapter keeps 3 themes. Once
		// clock_modern is bought too, applyDiscounts drops to 2 and hides the sale button.
		picker.applyDiscounts();
		assertEquals(3, picker.themeAdapter.getCount());
		picker.purchaseChecker.setState("clock_modern", PurchaseState.PURCHASED);
		picker.applyDiscounts();
		assertEquals(2, picker.themeAdapter.getCount());
		assertEquals(View.GONE, picker.saleButton.getVisibility());
	}

	@Test
	public void unknownCodesAndStatesReadAsFailures() {
		// Ordinals 0 and 4 map to their constants, while 7 and -1 give RESULT_ERROR. For purchase
		// states, 2 is REFUNDED and 4 is CANCELED, and -1 also falls to CANCELED.
		assertEquals(ResponseCode.RESULT_OK, ResponseCode.fromOrdinal(0));
		assertEquals(ResponseCode.RESULT_ITEM_UNAVAILABLE, ResponseCode.fromOrdinal(4));
		assertEquals(ResponseCode.RESULT_ERROR, ResponseCode.fromOrdinal(7));
		assertEquals(ResponseCode.RESULT_ERROR, ResponseCode.fromOrdinal(-1));
		assertEquals(PurchaseState.REFUNDED, PurchaseState.fromOrdinal(2));
		assertEquals(PurchaseState.CANCELED, PurchaseState.fromOrdinal(4));
		assertEquals(PurchaseState.CANCELED, PurchaseState.fromOrdinal(-1));
	}

	/** Tells what the billing side reported. */
	static final class Recorder extends ResponseListener {
		/**
		 * Callbacks are recorded as strings in call order, so a test can check both order and
		 * count.
		 */
		final List<String> heard = new ArrayList<String>();

		Recorder(Activity activity) {
			super(activity, new Handler());
		}

		@Override public void onResponseCode(ResponseCode code) { heard.add("code " + code); }
		@Override public void onPurchaseStateChanged(String product, PurchaseState state) { heard.add(product + " " + state); }
		@Override public void onBillingSupported(boolean supported) { heard.add("supported " + supported); }
	}

	@Test
	public void billingServiceDispatchesEachActionAndReportsAMissingMarket() {
		Recorder recorder = new Recorder(Robolectric.buildActivity(Activity.class).setup().get());
		// The recorder is registered before the service starts, so it hears every report.
		MarketResponseHandler.setListener(recorder);
		BillingService service = Robolectric.setupService(BillingService.class);
		// A null intent and one without an action are both ignored.
		service.onStart(null, 1);
		service.onStart(new Intent(), 1);

		PurchaseRequest purchase = new PurchaseRequest(service, "sunset");
		// Registers the request under id 5, as a send would.
		BillingService.pendingRequests.put(5L, purchase);
		service.onStart(new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", 5L).putExtra("response_code", 0), 2);
		// The second RESPONSE_CODE for id 5 finds nothing pending, so only one code and one state
		// are heard, in that order.
		service.onStart(new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", 5L).putExtra("response_code", 0), 3);
		assertEquals("[code RESULT_OK, sunset TRANSACTION_PENDING]", recorder.heard.toString());
		assertTrue(BillingService.pendingRequests.isEmpty());

		// INITIATE_PURCHASE without a product extra queues nothing.
		service.onStart(new Intent("com.brilevan.clockwallpaperlib.INITIATE_PURCHASE"), 4);
		assertTrue(BillingService.requestQueue.isEmpty());

		// Makes the billing bind fail, as when no billing app is installed.
		shadowOf(app).declareActionUnbindable("com.android.vending.billing.MarketBillingService.BIND");
		service.onStart(new Intent("com.brilevan.clockwallpaperlib.CHECK_BILLING_SUPPORT"), 5);
		// The failed bind is answered with supported false as the third heard entry, and the check
		// leaves the queue.
		assertEquals("supported false", recorder.heard.get(2));
		assertTrue(BillingService.requestQueue.isEmpty());
	}

	@Test
	public void billingReceiverForwardsTheMarketsBroadcastsToTheService() {
		BillingReceiver receiver = new BillingReceiver();
		receiver.onReceive(app, new Intent("com.android.vending.billing.RESPONSE_CODE")
			.putExtra("request_id", 9L).putExtra("response_code", 1));
		Intent forwarded = shadowOf(app).getNextStartedService();
		assertEquals(BillingService.class.getName(), forwarded.getComponent().getClassName());
		assertEquals(9L, forwarded.getLongExtra("request_id", 0));
		assertEquals(1, forwarded.getIntExtra("response_code", 0));

		// Without extras, request_id defaults to -1 and response_code to the ordinal of
		// RESULT_ERROR.
		receiver.onReceive(app, new Intent("com.android.vending.billing.RESPONSE_CODE"));
		forwarded = shadowOf(app).getNextStartedService();
		assertEquals(-1L, forwarded.getLongExtra("request_id", 0));
		assertEquals(ResponseCode.RESULT_ERROR.ordinal(), forwarded.getIntExtra("response_code", 0));

		// IN_APP_NOTIFY is forwarded as the service's GET_PURCHASE_INFORMATION action, carrying
		// the notification id.
		receiver.onReceive(app, new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", "n1"));
		forwarded = shadowOf(app).getNextStartedService();
		assertEquals("com.brilevan.clockwallpaperlib.GET_PURCHASE_INFORMATION", forwarded.getAction());
		assertEquals("n1", forwarded.getStringExtra("notification_id"));

		receiver.onReceive(app, new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
			.putExtra("inapp_signed_data", "data").putExtra("inapp_signature", "sig"));
		forwarded = shadowOf(app).getNextStartedService();
		assertEquals("data", forwarded.getStringExtra("inapp_signed_data"));
		assertEquals("sig", forwarded.getStringExtra("inapp_signature"));

		// Any other action starts no service.
		receiver.onReceive(app, new Intent("com.android.vending.billing.OTHER"));
		assertNull(shadowOf(app).getNextStartedService());
	}
}
