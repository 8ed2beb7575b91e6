/*
 * Verifies an RSA signature with SHA1 over the raw signed string, then parses the JSON, checks and
 * consumes its nonce, and turns each order into a PurchaseInfo. Every failure along the way, from
 * bad base64 to a missing required field, yields null rather than a partial list.
 */
package com.brilevan.clockwallpaperlib;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the Market's signed purchase data against the app's public key and reads its orders.
 */
final class PurchaseVerifier {

	/**
	 * The app's public key from the Market's publisher console, base64. This build holds none, so
	 * no signed data verifies and every purchase is refused.
	 */
	private static final String BASE64_PUBLIC_KEY = "";

	/**
	 * Returns the orders of the signed JSON, or null when the signature does not verify, the data
	 * does not parse or its nonce was not sent by this app.
	 */
	static ArrayList<PurchaseInfo> verify(String signedData, String signature) {
		if (signedData == null || TextUtils.isEmpty(signature)) {
			Log.d("purchase_verifier", "no signed data or signature");
			return null;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(BASE64_PUBLIC_KEY, Base64.DEFAULT)));
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(key);
			// The platform's default charset bytes of the string are verified, so the data must be
			// checked exactly as received, before any parsing.
			check.update(signedData.getBytes());
			if (!check.verify(Base64.decode(signature, Base64.DEFAULT))) {
				Log.d("purchase_verifier", "signature does not match the data");
				return null;
			}
		} catch (GeneralSecurityException e) {
			Log.d("purchase_verifier", "signature not verified: " + e);
			return null;
		} catch (IllegalArgumentException e) {
			// Base64.decode reports malformed input this way, whether in the key or in the
			// signature.
			Log.d("purchase_verifier", "signature is not base64");
			return null;
		}

		ArrayList<PurchaseInfo> purchases = new ArrayList<PurchaseInfo>();
		try {
			JSONObject json = new JSONObject(signedData);
			// optLong gives 0 when nonce is missing or not a number, and that 0 then passes only
			// if it was issued.
			long nonce = json.optLong("nonce");
			if (!NonceTracker.isNonceKnown(nonce)) {
				Log.d("purchase_verifier", "unknown nonce: " + nonce);
				return null;
			}
			// Consumed before the orders are read, so the same signed data sent again is refused,
			// even when an order below fails to parse.
			NonceTracker.removeNonce(nonce);
			JSONArray orders = json.optJSONArray("orders");
			// A missing orders array yields an empty list, not null.
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				// productId, purchaseState and purchaseTime are required; orderId defaults to an
				// empty string and developerPayload to null. Every PurchaseInfo keeps the whole
				// signature.
				purchases.add(new PurchaseInfo(PurchaseState.fromOrdinal(order.getInt("purchaseState")),
					order.getString("productId"), order.optString("orderId", ""),
					order.optString("developerPayload", null), order.getLong("purchaseTime"), signature));
			}
		} catch (JSONException e) {
			Log.d("purchase_verifier", "signed data is not valid json: " + e);
			return null;
		}
		return purchases;
	}
}
