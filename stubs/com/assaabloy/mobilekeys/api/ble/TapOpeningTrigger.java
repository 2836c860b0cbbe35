/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens a reader when the phone is held close to it: its filtered signal reaches the sensitivity's tap level. After a
 * session with a reader, that reader is not opened again for a short pause.
 */
public class TapOpeningTrigger implements OpeningTrigger {
    private static final long PAUSE_MS = 3000L;
    private final Map<String, Long> finishedAt = new HashMap<>();

    public TapOpeningTrigger(Context context) {
    }

    @Override
    public synchronized OpeningTriggerAction onScanReceived(Reader reader, RssiSensitivity sensitivity) {
        Long finished = finishedAt.get(reader.address());
        if (finished != null && SystemClock.elapsedRealtime() - finished < PAUSE_MS) {
            return null;
        }
        Integer rssi = reader.getFilteredSignal().getRssi();
        if (rssi == null || rssi < sensitivity.getTapThreshold()) {
            return null;
        }
        OpeningType type = reader.isEnhancedTapSupported() ? OpeningType.PROXIMITY_ENHANCED : OpeningType.PROXIMITY;
        return OpeningTriggerAction.openReader(reader, type);
    }

    @Override
    public synchronized void sessionFinished(String readerAddress, OpeningStatus status, OpeningType openingType) {
        if (readerAddress != null) {
            finishedAt.put(readerAddress, SystemClock.elapsedRealtime());
        }
    }

    @Override
    public ConnectionMode getConnectionMode() {
        return ConnectionMode.BLE_ONLY;
    }

    @Override
    public NetworkCondition getNetworkCondition() {
        return null;
    }

    @Override
    public boolean failedNetworkShouldFallbackToBle() {
        return true;
    }
}
