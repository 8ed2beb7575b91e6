package com.brilevan.clockwallpaperlib;

/** A possible purchase state for an in-app purchase. */
public enum PurchaseState {
	/** The purchase was successful. */
	PURCHASED,
	/** The item has been cancelled. */
	CANCELED,
	/** The item has been refunded. */
	REFUNDED,
	/** The transaction is being processed. */
	TRANSACTION_PENDING;

	/**
	 * Maps a reported ordinal to a state; any value outside 0..3 becomes CANCELED instead of
	 * throwing.
	 */
	public static PurchaseState fromOrdinal(int ordinal) {
		PurchaseState[] values = PurchaseState.values();
		return ordinal >= 0 && ordinal < values.length ? values[ordinal] : CANCELED;
	}
}
