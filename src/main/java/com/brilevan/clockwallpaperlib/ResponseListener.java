/*
 * Base for billing callbacks bound to an Activity: it launches Market purchase intents and
 * declares the three callbacks that MarketResponseHandler forwards to. The constructor looks up
 * startIntentSender on the activity's class by reflection once; startPendingIntent uses that
 * method when found and otherwise falls back to PendingIntent.send. Subclasses implement the
 * response code, purchase state and billing-support callbacks.
 */
package com.brilevan.clockwallpaperlib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

public abstract class ResponseListener {

	/** parameter types of Activity.startIntentSender, looked up by reflection */
	private static final Class[] startIntentSenderSignature = new Class[] {
		IntentSender.class, Intent.class, int.class, int.class, int.class
	};

	private final Activity activity;
	private final Handler handler;

	/** argument buffer for the reflective startIntentSender call */
	private final Object[] intentArgs = new Object[5];
	/**
	 * Null when the lookup fails; startPendingIntent then sends the pending intent directly.
	 */
	private Method startIntentSenderMethod;

	public ResponseListener(Activity ac, Handler h) {
		activity = ac;
		handler = h;
		try {
			Class myClass = activity.getClass();
			startIntentSenderMethod = myClass.getMethod("startIntentSender", startIntentSenderSignature);
		} catch (SecurityException e) {
			startIntentSenderMethod = null;
		} catch (NoSuchMethodException e) {
			startIntentSenderMethod = null;
		}
	}

	public final void startPendingIntent(PendingIntent pi) {
		Intent intent = new Intent();
		// Use startIntentSender when the activity has it.
		if (startIntentSenderMethod != null) {
			// Arguments are the intent sender, an empty fill-in intent, and zero for the flags
			// mask, flag values and extra flags; the shared buffer is overwritten on each call.
			try {
				intentArgs[0] = pi.getIntentSender();
				intentArgs[1] = intent;
				intentArgs[2] = 0;
				intentArgs[3] = 0;
				intentArgs[4] = 0;
				// Any failure of the reflective call is only logged, so the purchase screen simply
				// does not open.
				startIntentSenderMethod.invoke(activity, intentArgs);
			} catch (Exception e) {
				Log.d("response_listener", "error starting activity", e);
			}
		} else {
			// Otherwise send the pending intent directly.
			try {
				pi.send(activity, 0, intent);
			} catch (PendingIntent.CanceledException e) {
				Log.d("response_listener", "error starting activity", e);
			}
		}
	}

	public abstract void onResponseCode(ResponseCode responseCode);

	public abstract void onPurchaseStateChanged(String productId, PurchaseState purchaseState);

	public abstract void onBillingSupported(boolean supported);
}
