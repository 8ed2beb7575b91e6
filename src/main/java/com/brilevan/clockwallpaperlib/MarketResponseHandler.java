/*
 * Forwards billing results to a single static ResponseListener: purchase intents, request
 * completions, billing-support answers and purchase state changes. setListener must be called
 * first; until then every notification is only logged and dropped.
 */
package com.brilevan.clockwallpaperlib;

import android.app.PendingIntent;
import android.util.Log;

/** Handles responses from the Market application */
public final class MarketResponseHandler {
	private static ResponseListener listener;

	public static void sendPendingIntent(PendingIntent pi) {
		if (listener == null) {
			Log.d("market_response_handler", "no listener found to notify.");
		} else {
			listener.startPendingIntent(pi);
		}
	}
	/**
	 * On RESULT_OK the item is also reported as TRANSACTION_PENDING, so the listener gets both the
	 * response code and a state change.
	 */
	public static void notifyRequestCompleted(PurchaseRequest request, ResponseCode code) {
		if (listener == null) {
			Log.d("market_response_handler", "no listener found to notify.");
		} else {
			listener.onResponseCode(code);
			if (code == ResponseCode.RESULT_OK) {
				// Report the purchase as pending
				notifyPurchaseStateChanged(request.getItemId(), PurchaseState.TRANSACTION_PENDING);
			}
		}
	}

	public static void notifyResponseCode(ResponseCode responseCode) {
		if (listener == null) {
			Log.d("market_response_handler", "no listener found to notify.");
		} else {
			// Any code other than RESULT_OK is reported as billing unsupported.
			boolean supported = responseCode == ResponseCode.RESULT_OK;
			listener.onBillingSupported(supported);
		}
	}
	public synchronized static void setListener(ResponseListener responseListener) {
		listener = responseListener;
	}

	public static void notifyPurchaseStateChanged(String productId, PurchaseState purchaseState) {
		Log.d("market_response_handler", "Received notification of purchase state change. productId=" + productId + ", state=" + purchaseState);
		if (listener == null) {
			Log.d("market_response_handler", "no listener found to notify.");
		} else {
			listener.onPurchaseStateChanged(productId, purchaseState);
		}
	}
}
