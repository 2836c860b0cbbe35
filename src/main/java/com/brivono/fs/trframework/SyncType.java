package com.brivono.fs.trframework;

/**
 * Specifies the type of synchronization to be performed.
 */
public enum SyncType {

	/**
	 * Synchronizes the activity records.
	 */
	TRSyncTypeActivity,

	/**
	 * Performs only the credential exchange with the backend
	 */
	TRSyncTypeCredentials,

	/**
	 * Performs a full activity and credential synchronization with the backend
	 */
	TRSyncTypeFull

}
