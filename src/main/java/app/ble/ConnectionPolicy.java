package app.ble;

import android.os.SystemClock;

import com.assaabloy.mobilekeys.api.ble.BleSessionReport;

/** Keeps the timing of the sessions with readers: when the current one started, how the last one went. */
public final class ConnectionPolicy {
    private long sessionStart;
    private BleSessionReport lastReport;
    private long lastDuration;

    public synchronized void onConnected() {
        sessionStart = SystemClock.elapsedRealtime();
    }

    public synchronized void onSessionClosed(BleSessionReport report, long timeoutMillis) {
        lastReport = report;
        lastDuration = SystemClock.elapsedRealtime() - sessionStart;
    }

    /** A session started by a reader connecting to the phone (peripheral role). */
    public void beginSession() {
        onConnected();
    }

    /** The end of a session started at startedAt (elapsed realtime). */
    public synchronized void recordSession(BleSessionReport report, long startedAt) {
        lastReport = report;
        lastDuration = SystemClock.elapsedRealtime() - startedAt;
    }

}
