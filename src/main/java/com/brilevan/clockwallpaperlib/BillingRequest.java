package com.brilevan.clockwallpaperlib;

import android.os.RemoteException;
import android.util.Log;

abstract class BillingRequest {
	final BillingService service;
	private final int startId;
	private long requestId;

	/**
	 * The {@link BillingService} instance is passed in so
	 * that the subclasses can make calls on it.
	 */
	public BillingRequest(BillingService service, int startId) {
		this.service = service;
		this.startId = startId;
	}

	protected abstract long sendRequest() throws RemoteException;

	protected void onRemoteException(RemoteException e) {
		Log.d("billing_service", "Got remote exception!");
		BillingService.clearMarketService(service);
	}
	protected void onResponse(ResponseCode responseCode) {
		// Do nothing
	}

	/** Run the request, starting the connection if necessary. */
	public boolean execute() {
		boolean success;
		Log.d("billing_service", "Starting request: " + getRequestName());
		if (service.marketService != null) {
			// Stays true even when sendRequest returns a negative id; only a RemoteException makes
			// the call fail.
			success = true;
			try {
				requestId = sendRequest();
				// Negative ids are not tracked, so no later response can be matched to this
				// request.
				if (requestId >= 0) {
					BillingService.pendingRequests.put(requestId, this);
				}
			} catch (RemoteException e) {
				onRemoteException(e);
				success = false;
			}
		} else {
			// Not connected to the billing service.
			Log.d("billing_service", "billing service not connected, issuing connection");
			// Will execute when connected.
			success = service.bindMarketService();
			// On a failed bind the request is neither sent nor queued.
			if (success) {
				Log.d("billing_service", "marking this request as pending");
				BillingService.requestQueue.add(this);
			}
		}
		return success;
	}

	abstract String getRequestName();
	public int getStartId() {
		return startId;
	}
	public long getRequestId() {
		return requestId;
	}
}
