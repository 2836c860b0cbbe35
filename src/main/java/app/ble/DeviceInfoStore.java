/*
 * Opens the statistics preferences and keeps a random id for this installation in them, created on
 * first read and returned unchanged afterwards; getSharedPrefs lets other code open the same file
 * without an instance.
 */
package app.ble;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The statistics preferences, and this installation's id kept in them.
 */
public final class DeviceInfoStore {

    private static final String PREFS_NAME = "mobilekeys_statistics";
    private static final String INSTALLATION_ID = "installation_id";

    private final SharedPreferences prefs;

    public DeviceInfoStore(Context context) {
        this.prefs = getSharedPrefs(context);
    }

    public static SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getCachedValue() {
        String id = prefs.getString(INSTALLATION_ID, null);
        // First read: a random UUID is stored. apply writes to disk later but updates the
        // in-memory preferences at once, so the next call in this process already returns the same
        // id.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(INSTALLATION_ID, id).apply();
        }
        return id;
    }
}
