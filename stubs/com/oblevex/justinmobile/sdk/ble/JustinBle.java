/*
 * Stand-in for the JustIN mobile SDK's BLE entry point (com.oblevex.justinmobile.sdk, proprietary, not served;
 * only its R class is in the app). There is no radio: the lock devices in range are the keys listed, comma
 * separated, in the system property "justin.locks" (each lock accepts its own key). Results arrive on the
 * main thread, as the SDK's do.
 */
package com.oblevex.justinmobile.sdk.ble;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JustinBle {

    /** The lock in range did not accept the key. */
    public static final int ERROR_WRONG_LOCK = 3;
    /** No lock in range. */
    public static final int ERROR_NO_LOCK = 410;

    public interface ScanCallback {
        void onLockFound();

        void onNoLockFound();
    }

    public interface OpenCallback {
        void onConnected();

        void onOpened();

        void onError(int errorCode);
    }

    private final Handler handler;

    public JustinBle(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    private static List<String> locksInRange() {
        List<String> locks = new ArrayList<>(Arrays.asList(System.getProperty("justin.locks", "").split(",")));
        locks.remove("");
        return locks;
    }

    public void startScanning(ScanCallback callback) {
        boolean found = !locksInRange().isEmpty();
        handler.post(() -> {
            if (found) callback.onLockFound();
            else callback.onNoLockFound();
        });
    }

    public void openLock(String key, OpenCallback callback) {
        List<String> locks = locksInRange();
        handler.post(() -> {
            if (locks.isEmpty()) {
                callback.onError(ERROR_NO_LOCK);
                return;
            }
            callback.onConnected();
            if (locks.contains(key)) callback.onOpened();
            else callback.onError(ERROR_WRONG_LOCK);
        });
    }
}
