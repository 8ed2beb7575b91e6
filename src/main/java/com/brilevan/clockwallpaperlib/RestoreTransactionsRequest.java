/*
 * Sends one restore request that carries a fresh nonce, so the signed data that comes back can be
 * matched to this app. The nonce is withdrawn again if the call fails.
 */
package com.brilevan.clockwallpaperlib;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Asks the Market to send the state of every purchase made by this account again.
 */
final class RestoreTransactionsRequest extends BillingRequest {
    private long nonce;

    public RestoreTransactionsRequest(BillingService service) {
            super(service, -1);
    }

    @Override
    protected final long sendRequest() throws RemoteException {
            // A fresh nonce for each send, kept in the field so that onRemoteException withdraws
            // the same one.
            nonce = NonceTracker.generateNonce();
            Bundle request = BillingService.makeRequestBundle(service, "RESTORE_TRANSACTIONS");
            request.putLong("NONCE", nonce);
            Bundle response = service.marketService.sendBillingRequest(request);
            // Gives -1 when the response carries no REQUEST_ID.
            return response.getLong("REQUEST_ID", -1L);
    }

    @Override
    protected final void onRemoteException(RemoteException e) {
            super.onRemoteException(e);
            // A failed send leaves no live nonce behind, so no later signed data can use it.
            NonceTracker.removeNonce(nonce);
    }

    @Override
    final String getRequestName() {
            return "[restore_transactions]";
    }
}
