package com.brilevan.recommendations;

/** How a sync of the recommendations feed ended. */
public enum SyncStatus {
	/** The feed changed; the new list is saved and loaded. */
	SYNC_OK_NEW_APPS_AVAILABLE,
	/** The feed is the one already saved. */
	SYNC_OK_NO_NEW_APPS,
	/** The feed could not be fetched or read; the saved list stays. */
	SYNC_FAILED
}
