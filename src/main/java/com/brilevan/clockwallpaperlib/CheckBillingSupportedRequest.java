/*
 * Asks the billing service whether billing is supported. sendRequest builds a
 * CHECK_BILLING_SUPPORTED bundle, sends it, turns the reply's RESPONSE_CODE int into a
 * ResponseCode and passes it to onResponse, which forwards it to MarketResponseHandler.
 */
package com.brilevan.clockwallpaperlib;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * A request billing check.
 */
final class CheckBillingSupportedRequest extends BillingRequest {

    public CheckBillingSupportedRequest(BillingService service) {
            super(service, -1);
    }

    @Override
    protected final long sendRequest() throws RemoteException {
            Bundle request = BillingService.makeRequestBundle(service, "CHECK_BILLING_SUPPORTED");
            Bundle response = service.marketService.sendBillingRequest(request);

            // If the reply has no RESPONSE_CODE, getInt yields 0, so fromOrdinal receives ordinal
            // 0.
            ResponseCode responseCode =
            	ResponseCode.fromOrdinal(response.getInt("RESPONSE_CODE"));

            // The answer is handled right here inside sendRequest, because the reply itself
            // carries the result.
            onResponse(responseCode);

            // Returns -1, the same value the other requests fall back to when a reply has no
            // REQUEST_ID.
            return -1L;
    }

    @Override
    protected final void onResponse(ResponseCode responseCode) {
            MarketResponseHandler.notifyResponseCode(responseCode);
    }

    @Override
    final String getRequestName() {
            return "[check_billing_support]";
    }

}
