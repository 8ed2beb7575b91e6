/*
 * Runs billing work for the app. BillingReceiver and app code start it with action intents, and
 * onStart turns each action into a request object and calls execute on it. Results come back later
 * as RESPONSE_CODE intents, which are matched by request id against pendingRequests. The static
 * requestQueue is drained in order once the market connection comes up; the first failure triggers
 * a rebind, and the service stops with the highest start id it ran. Signed purchase data is
 * checked by PurchaseVerifier before each purchase state is reported to MarketResponseHandler and
 * a confirmation is sent.
 */
package com.brilevan.clockwallpaperlib;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * service which initiates billing and confirms purchases
 */
public class BillingService extends Service implements ServiceConnection {

	/**
	 * Static, so requests and the responses that arrive through later starts of the service share
	 * one table.
	 */
	static HashMap<Long, BillingRequest> pendingRequests = new HashMap<Long, BillingRequest>();
	static LinkedList requestQueue = new LinkedList();
	private boolean bound;
	IMarketBillingService marketService;
	
	// builds the request bundle sent to the market billing service
	static Bundle makeRequestBundle(BillingService service, String method) {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", service.getPackageName());
		return request;
	}
	
	private void confirmPurchases(Intent intent, int startId) {
		String signedData = intent.getStringExtra("inapp_signed_data");
		String signature = intent.getStringExtra("inapp_signature");

		// A null result means verification failed, and then nothing is reported or confirmed.
		ArrayList<PurchaseInfo> entries = PurchaseVerifier.verify(signedData, signature);
		
		if (entries == null) {
			Log.d("billing_service", "unable to verify purchase, looks like some error was triggered.");
			return;
		}
		
		ArrayList<String> notifyIds = new ArrayList<String>();
		
		Iterator<PurchaseInfo> it = entries.iterator();
		
		while (it.hasNext()) {
			
			PurchaseInfo entry = it.next(); 

			String developerPayload = entry.developerPayload;
			String orderId = entry.orderId;
			PurchaseState purchaseState = entry.state;
			long purchaseTime = entry.purchaseTime;
			String signature1 = entry.signature;

			// Each verified entry is reported, even one with an empty product id; only non-empty
			// ids are collected for confirmation.
			MarketResponseHandler.notifyPurchaseStateChanged(entry.productId, purchaseState);
			
			if (!TextUtils.isEmpty(entry.productId)) {
				notifyIds.add(entry.productId);
			} 
		}
		
		// When the list is empty, no confirm request is sent, so a request never goes out without
		// ids.
		if (!notifyIds.isEmpty()) {
			String[] ids = notifyIds.toArray(new String[notifyIds.size()]);
			Log.d("billing_service", "Sending confirm notifications request");
			new ConfirmNotificationsRequest(this, startId, ids).execute();
		}
		
	}

	static void clearMarketService(BillingService service) {
		service.marketService = null;
	}

	public final boolean bindMarketService() {
		boolean result = false;
		try {
			Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
			// The Market app's package: a service intent must be explicit.
			intent.setPackage("com.android.vending");
			// bound records the outcome for this instance, and a SecurityException forces both
			// values to false.
			result = bound = bindService(intent, this, Context.BIND_AUTO_CREATE);
			Log.d("billing_service", "Binding to market service: " + (result ? "succeeded" : "FAILED"));
		} catch (SecurityException e) {
			Log.d("billing_service", "got security exception while binding: " + e);
			result = bound = false;
		}
		
		// On any binding failure, including a SecurityException, RESULT_BILLING_UNAVAILABLE is
		// reported to MarketResponseHandler.
		if (!result) {
			MarketResponseHandler.notifyResponseCode(ResponseCode.RESULT_BILLING_UNAVAILABLE);
		}
		
		return result;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// unbindService throws IllegalArgumentException when this connection is not bound; the
		// exception is caught so destruction still finishes.
		super.onDestroy();
		try {
			Log.d("billing_service", "Unbinding from market service");
			unbindService(this);
		} catch (IllegalArgumentException e) {
			//ignore
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.d("billing_service", "Connected to market's billing service");
		marketService = IMarketBillingService.Stub.asInterface(service);

		// A value of -1 means no request ran, and stopSelf is then skipped, so the service keeps
		// running.
		int maxStartId = -1;
		
		while (true) {
			// peek leaves the head in place and it is removed only after execute succeeds, so a
			// failed request stays first and is retried once the rebind connects.
			BillingRequest request = (BillingRequest) requestQueue.peek();

			if (request == null) {
				break;
			}

			Log.d("billing_service", "found pending request, starting it...");
			
			if (!request.execute()) {
				bindMarketService();
				return;
			}
			
			requestQueue.remove();
			
			// Example: requests with start ids 3 and 5 run, so stopSelf(5) is called, which stops
			// the service only if no start newer than 5 has arrived.
			if (maxStartId < request.getStartId()) {
				maxStartId = request.getStartId();
			}
		}
		
		if (maxStartId >= 0) {
			Log.d("billing_service", "run all requests, stopping service now, max startId: " + maxStartId);
			stopSelf(maxStartId);
		}
		
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.d("billing_service", "billing service disconnected");
		// marketService stays null until the next onServiceConnected.
		marketService = null;
	}

	@Override
	public void onStart(Intent intent, int startId) {

		// Null and action-less starts are logged and ignored without stopping the service.
		if (intent == null) {
			Log.d("billing_service", "warning! service was started with null intent");
			return;
		}
		
		String action = intent.getAction();
		if (action == null) {
			Log.d("billing_service", "warning! service was started with action-less intent");
			return;
		}
		
		Log.d("billing_service", "executing action: " + action);


		if (action.equals("com.android.vending.billing.RESPONSE_CODE")) {
			// (id, responseCode)
			long requestId = intent.getLongExtra("request_id", -1);
			// fromOrdinal turns the int extra back into the enum, and a missing extra falls back
			// to RESULT_ERROR.
			ResponseCode responseCode = ResponseCode.fromOrdinal(intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal()));

			// get the matching request and call "onResponse"
			BillingRequest request = pendingRequests.get(requestId);
			if (request != null) {
				Log.d("billing_service", "id " + requestId + ", matched saved request of type " + request.getRequestName() + ", dispatching response");
				request.onResponse(responseCode);
			}
			// The id is removed even when no request matched, so a repeated response for the same
			// id finds nothing.
			pendingRequests.remove(requestId);

		} else if (action.equals("com.brilevan.clockwallpaperlib.GET_PURCHASE_INFORMATION")) {
			String notificationId = intent.getStringExtra("notification_id");

			Log.d("billing_service", "Sending get purchase info request for notification " + notificationId);
			
			// startId travels with the request, and onServiceConnected reads it through getStartId
			// to choose the id passed to stopSelf.
			new GetPurchaseInfoRequest(this, startId, notificationId).execute();
			
		} else if (action.equals("com.android.vending.billing.PURCHASE_STATE_CHANGED")) {
			confirmPurchases(intent, startId);

		} else if (action.equals("com.brilevan.clockwallpaperlib.CHECK_BILLING_SUPPORT")) {
			// Unlike purchase info and confirm requests, this request and the purchase and restore
			// requests below are built without a startId.
			new CheckBillingSupportedRequest(this).execute();
			
		} else if (action.equals("com.brilevan.clockwallpaperlib.INITIATE_PURCHASE")) {
			
			String productId = intent.getStringExtra("product_id");
			// An empty or missing product id sends no purchase request.
			if (TextUtils.isEmpty(productId)) {
				Log.d("billing_service", "request intent did not contain a valid productId");
			} else {
				Log.d("billing_service", "initiating purchase request for productId=" + productId);
				new PurchaseRequest(this, productId).execute();
			}
			
		} else if (action.equals("com.brilevan.clockwallpaperlib.RESTORE_TRANSACTIONS")) {

			Log.d("billing_service", "Sending restore transactions request");
			new RestoreTransactionsRequest(this).execute();
		} else {
			Log.d("billing_service", "unknown action");
		}
	}
}
