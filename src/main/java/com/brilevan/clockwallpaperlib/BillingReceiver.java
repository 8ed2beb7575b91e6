/*
 * Relays the three market billing broadcasts to BillingService as explicit service intents,
 * copying only the extras that service reads. Response codes keep their action, request id and
 * code. IN_APP_NOTIFY becomes the library's GET_PURCHASE_INFORMATION action carrying the
 * notification id, and purchase state changes keep the signed data and signature. Any other action
 * is only logged.
 */
package com.brilevan.clockwallpaperlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * this is a broadcast receiver which gets the market billing broadcasts
 * and forwards them to the BillingService
 */
public class BillingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals("com.android.vending.billing.RESPONSE_CODE")) {

			// A missing request id becomes -1 and a missing code becomes the ordinal of
			// RESULT_ERROR, the same defaults BillingService uses when it reads these extras back.
			long requestId = intent.getLongExtra("request_id", -1);
			int responseCode = intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal());
			Intent localIntent = new Intent("com.android.vending.billing.RESPONSE_CODE");
			// setClass makes the intent explicit, so it is delivered only to this app's
			// BillingService.
			localIntent.setClass(context, BillingService.class);
			localIntent.putExtra("request_id", requestId);
			localIntent.putExtra("response_code", responseCode);
			context.startService(localIntent);

		} else if (action.equals("com.android.vending.billing.IN_APP_NOTIFY")) {

			String notificationId = intent.getStringExtra("notification_id");
			Intent localIntent = new Intent("com.brilevan.clockwallpaperlib.GET_PURCHASE_INFORMATION");
			localIntent.setClass(context, BillingService.class);
			localIntent.putExtra("notification_id", notificationId);
			context.startService(localIntent);

		} else if (action.equals("com.android.vending.billing.PURCHASE_STATE_CHANGED")) {
			
			String signedData = intent.getStringExtra("inapp_signed_data");
			String signature = intent.getStringExtra("inapp_signature");

			Intent localIntent = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
			localIntent.setClass(context, BillingService.class);
			localIntent.putExtra("inapp_signed_data", signedData);
			localIntent.putExtra("inapp_signature", signature);
			context.startService(localIntent);

		} else {
			Log.d("receiver", "received unknown response: " + action);
		}
	}

}
