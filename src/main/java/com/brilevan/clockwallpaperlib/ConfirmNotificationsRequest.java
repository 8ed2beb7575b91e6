/*
 * Tells the billing service that a set of notifications has been handled: sendRequest puts the ids
 * under NOTIFY_IDS in a CONFIRM_NOTIFICATIONS bundle, sends it and returns the reply's REQUEST_ID.
 */
package com.brilevan.clockwallpaperlib;

import android.os.Bundle;
import android.os.RemoteException;

final class ConfirmNotificationsRequest extends BillingRequest {

    private final String[] notifyIds;

    public ConfirmNotificationsRequest(BillingService service, int id,
    				String[] notifyIds) {
            super(service, id);
            // The array is kept by reference, so it is read only when sendRequest runs.
            this.notifyIds = notifyIds;
    }

    @Override
    protected final long sendRequest() throws RemoteException {
            Bundle request = BillingService.makeRequestBundle(service, "CONFIRM_NOTIFICATIONS");
            request.putStringArray("NOTIFY_IDS", notifyIds);
            Bundle response = service.marketService.sendBillingRequest(request);

            // Falls back to -1 when the reply carries no REQUEST_ID.
            long requestId
                    = response.getLong("REQUEST_ID", -1L);
            return requestId;
    }

    @Override
    final String getRequestName() {
            return "[confirm_notifications]";
    }
}
