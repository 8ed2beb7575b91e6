/*
 * Requests purchase information for one notification id. sendRequest generates a nonce through
 * NonceTracker, keeps it in a field and sends it with the id in a GET_PURCHASE_INFORMATION bundle,
 * returning the reply's REQUEST_ID or -1. onRemoteException then removes that same nonce from
 * NonceTracker.
 */
package com.brilevan.clockwallpaperlib;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * A request to get purchase informations. This is used to get the developer payload.
 */
final class GetPurchaseInfoRequest extends BillingRequest {
    /**
     * Not final: set on each sendRequest and read back by onRemoteException, and 0 until
     * sendRequest has run.
     */
    private long nonce;
    private final String notificationId;

    public GetPurchaseInfoRequest(BillingService service, int id, String notificationId) {
            super(service, id);
            this.notificationId = notificationId;
    }

    @Override
    protected final long sendRequest() throws RemoteException {
    		nonce = NonceTracker.generateNonce();
    		Bundle request = BillingService.makeRequestBundle(service, "GET_PURCHASE_INFORMATION");
    		request.putLong("NONCE", nonce);
    		// The single id goes in a one-element array because NOTIFY_IDS is sent as a string
    		// array.
    		request.putStringArray("NOTIFY_IDS", new String[]{notificationId});
    		Bundle response = service.marketService.sendBillingRequest(request);

    		long requestId
    				= response.getLong("REQUEST_ID", -1L);
            return requestId;
    }

    @Override
    protected final void onRemoteException(RemoteException e) {
            // The base handling runs first, then the nonce from the last sendRequest is dropped.
            super.onRemoteException(e);
            NonceTracker.removeNonce(nonce);
    }

    @Override
    final String getRequestName() {
            return "[get_purchase_info]";
    }
}
