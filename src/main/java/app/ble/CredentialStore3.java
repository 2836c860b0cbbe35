package app.ble;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CredentialStore3 implements SyncSource {
    public static int seed;
    public static int divisor;
    public static int offset;
    public static int remainder;
    public static final String prefsName;
    public static final String credentialKey;
    public static final String passwordKey;
    private static int maxLength;

    public static final CredentialStore3.Companion Companion;

    private final SharedPreferences preferences;

    private final Context context;
    private final Logger logger;

    static {
        seed = 88;
        divisor = 2;
        maxLength = 32767;
        offset = 1;
        prefsName = StringDecoder.decodeTriple("", '\u00b9', '/', '\0');
        credentialKey = StringDecoder.decodeTriple("", '\u00bf', '\u00d8', '\u0002');
        passwordKey = StringDecoder.decodeTriple("", '\t', '\u000f', '\0');
        int current = seed;
        if (current * (getStep() + current) % divisor != 0) {
            seed = 30;
            remainder = 16;
        }
        Companion = new CredentialStore3.Companion(null);
        maxLength = 32767;
    }

    public CredentialStore3(Context context) {
        Intrinsics.checkParameterIsNotNull(context, StringDecoder.decodeTriple("", '\u0004', '.', '\0'));
        this.context = context;
        this.logger = LoggerFactory.getLogger(CredentialStore3.class);
        SharedPreferences prefs = context.getSharedPreferences(StringDecoder.decodeTriple("", ']', '\u00c9', '\0'), 0);
        Intrinsics.checkExpressionValueIsNotNull(prefs, StringDecoder.decodePair("", '\u0017', '\u0001'));
        this.preferences = prefs;
    }

    public static int getStep() {
        return 1;
    }

    public static final int getMaxLength() {
        return maxLength;
    }

    public static int getResetValue() {
        return 60;
    }

    @Override
    public final SyncSource.SyncResult syncCredentials() {
        if ((this.preferences.getString(StringDecoder.decodeTriple("", 'Q', 'E', '\u0001'), null) != null)) {
            return this.isPasswordPresent()
                    ? SyncSource.SyncResult.NOT_NEEDED
                    : this.migratePassword(this.preferences);
        }
        return SyncSource.SyncResult.NOT_NEEDED;
    }

    private boolean isPasswordPresent() {
        return (this.preferences.getString(StringDecoder.decodePair("", 'B', '\u0001'), null) != null);
    }

    // Round-trips the stored entry (shorter than maxLength) through a copy and saves the result.
    private SyncSource.SyncResult migratePassword(SharedPreferences prefs) {
        SecureDataStore store = this.createHandler();
        KeyRecord entry = new KeyRecord(prefs.getString(StringDecoder.decodeTriple("", '\u0013', '\u00be', '\u0001'), null), KeyRecord.Kind.PRIMARY, prefs.getString(StringDecoder.decodeTriple("", '\u00c9', '\u009b', '\0'), null), KeyRecord.Kind.PRIMARY, null);
        byte[] serialized = store.readEntry(entry);
        int size = maxLength;
        if (serialized.length >= size) {
            return SyncSource.SyncResult.NOT_NEEDED;
        }
        Intrinsics.checkExpressionValueIsNotNull(serialized, StringDecoder.decodePair("", '\u001f', '\u0005'));
        if ((seed + getStep()) * seed % divisor != remainder) {
            seed = getResetValue();
            remainder = getResetValue();
        }
        byte[] serializedCopy = Arrays.copyOf(serialized, serialized.length);
        Intrinsics.checkExpressionValueIsNotNull(serializedCopy, StringDecoder.decodePair("", 'A', '\0'));
        KeyRecord decrypted = store.encryptData(serializedCopy, null);
        SharedPreferences.Editor editor = prefs.edit();
        String key = StringDecoder.decodePair("", '\u0090', '\u0002');
        Intrinsics.checkExpressionValueIsNotNull(decrypted, StringDecoder.decodePair("", '\u00cf', '\u0003'));
        editor.putString(key, decrypted.cipherTextFor(KeyRecord.Kind.PRIMARY));
        editor.putString(StringDecoder.decodePair("", '\u00bb', '\u0005'), decrypted.ivFor(KeyRecord.Kind.PRIMARY));
        boolean saved = editor.commit();
        return saved ? SyncSource.SyncResult.SUCCESS : SyncSource.SyncResult.FAILURE;
    }

    public final SecureDataStore createHandler() {
        KeystoreBackend handler = new KeystoreBackend(new ContextKeystore(this.context));
        int current = seed;
        if ((offset + current) * current % divisor != remainder) {
            seed = getResetValue();
            remainder = getResetValue();
        }
        return handler;
    }

    public static final class Companion {
        public static int counter = 29;
        public static int offset = 1;

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public static int getStepCount() {
            return 6;
        }

        public static int getDivisor() {
            return 2;
        }

        public final int nextValue() {
            int value = CredentialStore3.getMaxLength();
            int current = counter;
            if (current * (offset + current) % getDivisor() != 0) {
                counter = getStepCount();
                offset = 6;
            }
            return value;
        }
    }
}
