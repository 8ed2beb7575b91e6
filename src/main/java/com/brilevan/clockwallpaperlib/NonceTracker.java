/*
 * Keeps a process-wide set of live nonces. A request takes one from generateNonce, the verifier
 * accepts signed data only when isNonceKnown holds, and removal makes each nonce count once.
 */
package com.brilevan.clockwallpaperlib;

import java.security.SecureRandom;
import java.util.HashSet;

/**
 * Nonces sent with purchase information and restore requests. Signed purchase data is taken only
 * when it carries one of them.
 */
final class NonceTracker {
	private static final SecureRandom random = new SecureRandom();
	private static final HashSet<Long> knownNonces = new HashSet<Long>();

	static synchronized long generateNonce() {
		long nonce = random.nextLong();
		// A repeated random value adds nothing, and a single removal then clears it.
		knownNonces.add(nonce);
		return nonce;
	}

	static synchronized void removeNonce(long nonce) {
		knownNonces.remove(nonce);
	}

	static synchronized boolean isNonceKnown(long nonce) {
		return knownNonces.contains(nonce);
	}
}
