/*
 * Carries one sync's type, callback, session data and timestamps through TRFramework.executeSync.
 * executeSync stamps the start and end times and reads the type to decide whether credentials are
 * reloaded afterwards.
 */
package com.brivono.fs.trframework;

import unnamed.SessionData;

/**
 * Represents a synchronization request, initiated either by the hosting application or by the framework itself.
 */
public final class SyncRequest {

	public TRFramework.SyncCallback callback;
	public SyncType syncType = SyncType.TRSyncTypeFull;
	public long startTime;
	public long endTime;
	public SessionData sessionData;

	public static SyncRequest createAutomatic(String trigger) {
		return new SyncRequest(SyncType.TRSyncTypeFull, UpdateMode.Automatic, trigger);
	}

	public static SyncRequest createManual(SyncType type) {
		return new SyncRequest(type, UpdateMode.Manual, "");
	}

	public SyncRequest(SyncType syncType, UpdateMode updateMode, String trigger) {
		UpdateMode defaultMode = UpdateMode.Manual;
		this.syncType = syncType;
	}

	public void setStartTime(long time) {
		startTime = time;
	}

	public SessionData getSessionData() {
		return sessionData;
	}

	public void setSessionData(SessionData sessionData) {
		this.sessionData = sessionData;
	}

	public final TRFramework.SyncCallback getCallback() {
		return callback;
	}

	/**
	 * True for Credentials and Full, false for Activity-only requests; after the sync, executeSync
	 * reloads credentials when this is true.
	 */
	public final boolean requiresCredentialSync() {
		switch (syncType) {
			case TRSyncTypeCredentials:
			case TRSyncTypeFull:
				return true;
		}
		return false;
	}

	public void setEndTime(long time) {
		endTime = time;
	}

	/**
	 * True for Activity and Full, false for Credentials-only requests.
	 */
	public final boolean includesActivity() {
		switch (syncType) {
			case TRSyncTypeActivity:
			case TRSyncTypeFull:
				return true;
		}
		return false;
	}

	/**
	 * Meaningful only after both setters have run; for example, a start of 1000 and an end of 1450
	 * give 450 ms.
	 */
	public final long getDuration() {
		return endTime - startTime;
	}

	public final void setCallback(TRFramework.SyncCallback callback) {
		this.callback = callback;
	}
}
