/*
 * Tells whether the device is interactive, asking the power service on each call rather than
 * caching the answer.
 */
package app.ble;

import android.content.Context;
import android.os.PowerManager;

public final class ScreenState {
    private ScreenState() {
    }

    public static boolean isScreenOn(Context context) {
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing power service gives false, not an exception.
        return manager != null && manager.isInteractive();
    }
}
