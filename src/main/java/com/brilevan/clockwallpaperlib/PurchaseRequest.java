/*
 * Sends a REQUEST_PURCHASE bundle for one item id to the Market service and hands the returned
 * purchase intent to MarketResponseHandler so the listener can launch it; the later response code
 * is forwarded as a request completion.
 */
package com.brilevan.clockwallpaperlib;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

final class PurchaseRequest extends BillingRequest {
	private final String itemId;
	private final String developerPayload;
	
	public PurchaseRequest(BillingService service, String itemId) {
		super(service, -1);
		this.itemId = itemId;
		this.developerPayload = null;
	}

	@Override
	protected long sendRequest() throws RemoteException {
		Bundle request = BillingService.makeRequestBundle(service, "REQUEST_PURCHASE");
		request.putString("ITEM_ID", itemId);
		if (developerPayload != null) {
			request.putString("DEVELOPER_PAYLOAD", developerPayload);
		}
		Bundle response = service.marketService.sendBillingRequest(request);
		PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");
		long requestId;
		// Without a purchase intent the request returns -1, so BillingRequest.execute does not add
		// it to pendingRequests.
		if (pendingIntent == null) {
			Log.d("billing_service", "Error when requesting purchase: null pending intent");
			requestId = -1;
		} else {
			MarketResponseHandler.sendPendingIntent(pendingIntent);
			// A missing REQUEST_ID also yields -1.
			requestId = response.getLong("REQUEST_ID", -1);
		}
		return requestId;
	}

	@Override
	protected void onResponse(ResponseCode responseCode) {
		MarketResponseHandler.notifyRequestCompleted(this, responseCode);
	}

	public final String getItemId() {
		return itemId;
	}

	@Override
	final String getRequestName() {
		return "[purchase]";
	}
}
