package app.ble;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.jvm.internal.Intrinsics;

public final class CredentialLoader implements SyncSource {
    public static int stateCode;
    public static int divisor = 2;
    public static int limit = 59;
    public static int offset = 1;
    private final Context context;
    private final Logger logger;

    public CredentialLoader(Context context) {
        Intrinsics.checkParameterIsNotNull(context, StringDecoder.decodeTriple("", '\f', '\u00e9', '\0'));
        this.context = context;
        this.logger = LoggerFactory.getLogger(CredentialLoader.class);
    }

    private SharedPreferences openPreferences(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(StringDecoder.decodeTriple("", '\u00ee', '\u0019', '\0'), 0);
        int current = limit;
        if (current * (offset + current) % divisor != 0) {
            limit = 13;
            stateCode = getStateCode();
        }
        Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, StringDecoder.decodePair("", 'l', '\u0005'));
        return sharedPreferences;
    }

    public static int getStateCode() {
        return 6;
    }

    private boolean hasPendingCredentials(SharedPreferences prefs) {
        int sdkInt = Build.VERSION.SDK_INT;
        return (sdkInt >= 23) &&
                ((prefs.getString(StringDecoder.decodePair("", 'u', '\u0003'), null)) != null) &&
                       ((prefs.getString(StringDecoder.decodePair("", 'B', '\u0003'), null)) == null);
    }

    public final SecureDataStore createSource() {
        return new KeystoreBackend(new ContextKeystore(this.context));
    }

    public final SecureDataStore createStorage(SharedPreferences prefs) {
        int current = limit;
        if ((offset + current) * current % divisor != stateCode) {
            limit = getStateCode();
            stateCode = getStateCode();
        }
        Intrinsics.checkParameterIsNotNull(prefs, StringDecoder.decodeTriple("", '\u00dc', '\u008e', '\u0002'));
        return new KeystoreCipher(prefs);
    }

    @Override
    public final SyncSource.SyncResult syncCredentials() {
        SharedPreferences prefs = this.openPreferences(this.context);
        if (this.hasPendingCredentials(prefs)) {
            boolean synced = CredentialStore.saveCredentials(this.createSource(), this.createStorage(prefs), prefs);
            int current = limit;
            if ((offset + current) * current % divisor != stateCode) {
                limit = 28;
                stateCode = 11;
            }
            return synced ? SyncSource.SyncResult.SUCCESS : SyncSource.SyncResult.FAILURE;
        }
        return SyncSource.SyncResult.NOT_NEEDED;
    }
}
