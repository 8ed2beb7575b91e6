/*
 * Applies billing callbacks to a SelectThemeActivity. Purchase state changes update the activity's
 * purchase checker, discounts and buttons and are tracked as analytics events. The billing-support
 * answer decides whether transactions are restored or the dynamic themes and sale button are
 * removed.
 */
package com.brilevan.clockwallpaperlib;

import android.util.Log;
import android.view.View;

final class SelectThemeBillingListener extends ResponseListener {
	final SelectThemeActivity activity;

	public SelectThemeBillingListener(SelectThemeActivity ac) {
		super(ac, ac.handler);
		this.activity = ac;
	}

	@Override
	public final void onResponseCode(ResponseCode rc) {
		// RESULT_OK is not tracked here; only error codes are recorded.
		if (rc != ResponseCode.RESULT_OK) {
			ActivityHelper.trackEvent("Billing", "PurchaseRequestErrorResponse", rc.toString());
		}
	}

	@Override
	public final void onPurchaseStateChanged(String productId, PurchaseState state) {
		Log.d("SelectThemeActivity", "product purchase state changed! productId=" + productId + ", state=" + state);
		activity.purchaseChecker.setState(productId, state);

		activity.applyDiscounts();
		activity.updateButtons();

		// A refund also resets the refunded theme, after discounts and buttons have been
		// refreshed.
		if (state == PurchaseState.REFUNDED) {
			activity.resetRefundedTheme(productId);
		}

		if (state == PurchaseState.PURCHASED) {
			ActivityHelper.trackEvent("Billing", "PurchaseSuccess", productId);
		} else if (state == PurchaseState.REFUNDED) {
			ActivityHelper.trackEvent("Billing", "PurchaseRefunded", productId);
		} else if (state == PurchaseState.CANCELED) {
			ActivityHelper.trackEvent("Billing", "PurchaseCanceled", productId);
		}
	}

	@Override
	public final void onBillingSupported(boolean supported) {
		activity.billingSupported = supported;

		Log.d("SelectThemeActivity", "billing is " + (activity.billingSupported ? "supported" : "UNSUPPORTED"));
		// When billingFirstStartFlag is set, billing is treated as supported even if the Market
		// said otherwise, so transactions are restored.
		if (SelectThemeActivity.billingFirstStartFlag) {
			Log.d("SelectThemeActivity", "forcing billing always on!");
			activity.billingSupported = true;
		}

		if (activity.billingSupported) {
			activity.restoreTransactionsOnFirstStart();
		} else {
			// Without billing, dynamic themes are removed from the adapter and the sale button is
			// hidden.
			activity.themeAdapter.removeDynamicThemes();
			activity.saleButton.setVisibility(View.GONE);
		}

		// Discounts and buttons are refreshed in both branches.
		activity.applyDiscounts();
		activity.updateButtons();
	}
}
