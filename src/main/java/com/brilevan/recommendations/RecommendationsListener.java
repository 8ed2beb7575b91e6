/*
 * Implemented by screens that show recommendations; called only after the list has been swapped
 * in.
 */
package com.brilevan.recommendations;

/**
 * Told on the main thread how a sync ended.
 */
public interface RecommendationsListener {
	void onSyncStatusChanged(SyncStatus status);
}
