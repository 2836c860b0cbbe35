/*
 * Gives each alias its own random AES key, made on the first request and stored Base64-encoded in
 * a private preferences file, so later requests for that alias rebuild the same key; after
 * deleteKey the next request creates a fresh one.
 */
package app.ble;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The keys of the legacy store: one random AES key per alias, kept in the app's private preferences.
 */
public final class ContextKeystore {

    private static final String PREFS_NAME = "mobilekeys_legacy_keys";

    private final SharedPreferences prefs;

    public ContextKeystore(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public SecretKey getKey(String alias) {
        String stored = prefs.getString(alias, null);
        // First use of this alias: 16 random bytes form a 128-bit AES key. commit writes
        // synchronously, so the key is stored before it is returned.
        if (stored == null) {
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            stored = Base64.encodeToString(key, Base64.NO_WRAP);
            prefs.edit().putString(alias, stored).commit();
        }
        return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }

    public void deleteKey(String alias) {
        prefs.edit().remove(alias).commit();
    }
}
