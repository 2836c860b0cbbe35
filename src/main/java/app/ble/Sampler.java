package app.ble;

import android.content.SharedPreferences;

/**
 * Lets a value through once per device: a value already sent for this device id is not sent again.
 */
public final class Sampler {

    private final String deviceId;
    private final SharedPreferences prefs;

    public Sampler(String deviceId, SharedPreferences prefs) {
        this.deviceId = deviceId;
        this.prefs = prefs;
    }

    public boolean shouldSample(int value) {
        if (prefs.contains(deviceId) && prefs.getInt(deviceId, 0) == value) {
            return false;
        }
        prefs.edit().putInt(deviceId, value).apply();
        return true;
    }
}
