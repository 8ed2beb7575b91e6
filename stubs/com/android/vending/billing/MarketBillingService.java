/*
 * Stand-in for the Market app's billing service, which can't be had here. It answers as the
 * Market would for an account that has bought nothing: RESULT_OK to CHECK_BILLING_SUPPORTED, a
 * request id to every other request (with a PURCHASE_INTENT for REQUEST_PURCHASE), and then the
 * RESPONSE_CODE broadcast for that id. It never reports a purchase. The host hands it to the app
 * for the action com.android.vending.billing.MarketBillingService.BIND.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class MarketBillingService extends IMarketBillingService.Stub {
	private static final int RESULT_OK = 0;

	private final Context context;
	private long lastRequestId;

	public MarketBillingService(Context context) {
		this.context = context;
	}

	@Override
	public synchronized Bundle sendBillingRequest(Bundle request) {
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", RESULT_OK);
		String method = request.getString("BILLING_REQUEST");
		if ("CHECK_BILLING_SUPPORTED".equals(method)) {
			return response;
		}
		long requestId = ++lastRequestId;
		response.putLong("REQUEST_ID", requestId);
		if ("REQUEST_PURCHASE".equals(method)) {
			Intent checkout = new Intent("com.android.vending.billing.CHECKOUT")
				.putExtra("ITEM_ID", request.getString("ITEM_ID"));
			response.putParcelable("PURCHASE_INTENT",
				PendingIntent.getActivity(context, (int) requestId, checkout, PendingIntent.FLAG_IMMUTABLE));
		}
		Intent answer = new Intent("com.android.vending.billing.RESPONSE_CODE");
		answer.setPackage(request.getString("PACKAGE_NAME"));
		answer.putExtra("request_id", requestId);
		answer.putExtra("response_code", RESULT_OK);
		context.sendBroadcast(answer);
		return response;
	}
}
