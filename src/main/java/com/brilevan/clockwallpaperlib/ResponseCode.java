package com.brilevan.clockwallpaperlib;

/** A response code for a Market request. */
public enum ResponseCode {
	/** Successful activity. */
	RESULT_OK,
	/** The user pressed "Cancel". */
	RESULT_USER_CANCELED,
	/** The service is unavailable. */
	RESULT_SERVICE_UNAVAILABLE,
	/** Billing is not supported for type specified. */
	RESULT_BILLING_UNAVAILABLE,
	/** The requested item is not available for purchase. */
	RESULT_ITEM_UNAVAILABLE,
	/** Malformed request. */
	RESULT_DEVELOPER_ERROR,
	/** An error occurred. */
	RESULT_ERROR;

	/**
	 * Converts a reported ordinal into a code; values outside 0..6 map to RESULT_ERROR, so unknown
	 * codes read as failures.
	 */
	public static ResponseCode fromOrdinal(int ordinal) {
		ResponseCode[] values = ResponseCode.values();
		return ordinal >= 0 && ordinal < values.length ? values[ordinal] : RESULT_ERROR;
	}
}
