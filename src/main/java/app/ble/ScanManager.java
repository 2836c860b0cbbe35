package app.ble;

import android.os.Handler;
import android.os.Looper;

/** Lets one owner at a time (the central controller or a device connected to the peripheral) use the BLE link. */
public final class ScanManager {
    private final Handler main = new Handler(Looper.getMainLooper());
    private Object holder;

    /** Takes the link for the owner; false while another owner holds it. */
    public synchronized boolean acquire(Object owner) {
        if (holder == null || holder == owner) {
            holder = owner;
            return true;
        }
        return false;
    }

    /** Takes the link for a device connecting to the peripheral. */
    public boolean accepts(ScannedDevice device) {
        return acquire(device);
    }

    private synchronized void release(Object owner) {
        if (holder == owner) {
            holder = null;
        }
    }

    private void release(Object owner, long delayMillis) {
        if (delayMillis <= 0) {
            release(owner);
        } else {
            main.postDelayed(() -> release(owner), delayMillis);
        }
    }

    /** Frees the link held by the owner (mask bit 2: no delay given, free it at once) so scanning can go on. */
    public static void scheduleScan(ScanManager manager, Object owner, long delayMillis, int mask, Object marker) {
        manager.release(owner, (mask & 2) != 0 ? 0L : delayMillis);
    }

    /** Frees the link held by a disconnected device (mask bit 2: no delay given, free it at once). */
    public static void disconnect(ScanManager manager, ScannedDevice device, long delayMillis, int mask, Object marker) {
        manager.release(device, (mask & 2) != 0 ? 0L : delayMillis);
    }
}
