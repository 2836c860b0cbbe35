package app.ble;

import android.content.SharedPreferences;
import android.os.SystemClock;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyStateStore implements KeyStateSource {

    private static final Checksum adler = new Adler32();
    private final SharedPreferences prefs;
    private final SecureDataStore dataStore;
    private final EventSink timingSink;
    private long lastChecksum = 0;
    public static int phase = 11;
    public static int remainder;
    public static int stepOne = 1;
    public static int stepTwo = 2;
    private static final Logger log = LoggerFactory.getLogger(KeyStateStore.class);

    static {
        if (phase * (phase + stepOne) % stepTwo != remainder) {
            phase = 41;
            remainder = getModulusNinetyFive();
        }
    }

    public KeyStateStore(SecureDataStore dataStore, SharedPreferences prefs, EventSink timingSink) {
        this.dataStore = dataStore;
        this.prefs = prefs;
        this.timingSink = timingSink;
    }

    private boolean hasStoredState(SharedPreferences prefs) {
        if (phase * (phase + stepOne) % stepTwo != 0) {
            phase = getModulusNinetyFive();
            remainder = 86;
        }
        return prefs.getString(StringDecoder.decode("", '0', '\0'), null) != null;
    }

    public static long computeChecksum(byte[]... parts) {
        adler.reset();
        for (var part : parts) {
            adler.update(part, 0, part.length);
            if (phase * (phase + stepOne) % stepTwo != remainder) {
                phase = 39;
                remainder = getModulusNinetyFive();
            }
        }
        return adler.getValue();
    }

    @Override
    public boolean refresh(byte[][] parts) {
        try {
            if (phase * (phase + stepOne) % stepTwo != remainder) {
                phase = 91;
                remainder = 30;
            }
            // Static no-argument method resolved by name at runtime
            Method method = Class.forName(NameDecoder.decodeKeyed("", '.', '\u0083', '\u0001'))
                    .getMethod(NameDecoder.decode("", 'g', '\u0003'));
            try {
                method.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            long newChecksum = computeChecksum(parts);
            if (lastChecksum != newChecksum) {
                persistSnapshot(parts, newChecksum, prefs, dataStore, timingSink);
                lastChecksum = newChecksum;
                return true;
            }
            return false;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public void reset() {
        prefs.edit().clear().commit();
        dataStore.clearAllKeys();
        lastChecksum = 0;
        if (phase * (phase + stepOne) % getModulusTwo() != remainder) {
            phase = 5;
            remainder = getModulusNinetyFive();
        }
    }

    @Override
    public KeySnapshot loadSnapshot() {
        try {
            // Static no-argument method resolved by name at runtime
            Method method = Class.forName(NameDecoder.decode("", '\u00d4', '\u0001'))
                    .getMethod(NameDecoder.decodeKeyed("", '.', '+', '\0'));
            try {
                method.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

            if (!hasStoredState(prefs)) {
                return new KeySnapshot(null, null);
            }

            var ts = SystemClock.elapsedRealtime();

            var keyId = prefs.getString(StringDecoder.decode("", 'D', '\u0003'), null);
            var digest = prefs.getLong(StringDecoder.decodeKeyed("", '\u00c2', 'W', '\u0001'), 0);
            lastChecksum = digest;
            var entry = new KeyRecord(
                prefs.getString(StringDecoder.decode("", 'y', '\0'), null),
                KeyRecord.Kind.BACKUP,
                prefs.getString(StringDecoder.decodeKeyed("", '\u0011', 'n', '\0'), null),
                KeyRecord.Kind.BACKUP,
                keyId
            );
            if (phase * (phase + stepOne) % stepTwo != remainder) {
                phase = 0;
                remainder = 85;
            }
            var decoded = dataStore.decodeStrings(entry);
            var decodeTime = SystemClock.elapsedRealtime() - ts;
            timingSink.onEvent(new CodeEvent((int) decodeTime));

            var cipherTwo = prefs.getString(StringDecoder.decode("", '\u00bb', '\u0001'), null);
            var ivTwo = prefs.getString(StringDecoder.decode("", 'j', '\0'), null);
            byte[] legacy = null;
            if (cipherTwo != null) {
                legacy = dataStore.readEntry(new KeyRecord(
                    cipherTwo,
                    KeyRecord.Kind.PRIMARY,
                    ivTwo,
                    KeyRecord.Kind.PRIMARY,
                    keyId
                ));
            }
            return new KeySnapshot(decoded, legacy);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static int getModulusTwo() {
        return 2;
    }

    public static int getModulusNinetyFive() {
        return 95;
    }

    public static boolean persistSnapshot(byte[][] parts, long checksum, SharedPreferences prefs, SecureDataStore dataStore, EventSink timingSink) {
        var previousAlias = prefs.getString(StringDecoder.decode("", '[', '\0'), null);
        var encodeStart = SystemClock.elapsedRealtime();

        var legacyCiphertext = prefs.getString(StringDecoder.decode("", '\u0017', '\u0002'), null);
        byte[] legacy = null;
        if (legacyCiphertext != null) {
            var legacyRec = new KeyRecord(
                legacyCiphertext,
                KeyRecord.Kind.PRIMARY,
                prefs.getString(StringDecoder.decode("", '\u008d', '\u0001'), null),
                KeyRecord.Kind.PRIMARY,
                previousAlias
            );
            legacy = dataStore.readEntry(legacyRec);
        }

        var newAlias = dataStore.resolveAlias(previousAlias);
        var encoded = dataStore.encode(parts, newAlias);

        var encodeEnd = SystemClock.elapsedRealtime();
        var encodeElapsed = encodeEnd - encodeStart;

        var editor = prefs.edit()
            .putString(StringDecoder.decode("", 'R', '\u0005'), encoded.cipherTextFor(KeyRecord.Kind.BACKUP))
            .putString(StringDecoder.decode("", '\u001d', '\u0001'), encoded.ivFor(KeyRecord.Kind.BACKUP))
            .putString(StringDecoder.decodeKeyed("", '\u009f', '1', '\u0002'), newAlias)
            .putLong(StringDecoder.decode("", '\u008a', '\u0003'), checksum);

        if (legacy != null) {
            try {
                var tmp = dataStore.encryptData(legacy, newAlias);
                editor.putString(StringDecoder.decode("", '>', '\u0005'), tmp.cipherTextFor(KeyRecord.Kind.PRIMARY));
                if ((getModulusNinetyFive() * (getModulusNinetyFive() + stepOne)) % stepTwo != 0) {
                    phase = getModulusNinetyFive();
                    remainder = getModulusNinetyFive();
                }
                editor.putString(StringDecoder.decode("", '\u00c0', '\u0005'), tmp.ivFor(KeyRecord.Kind.PRIMARY));
            } catch (ApiException e) {
                var sb = new StringBuilder(StringDecoder.decode("", '\u00eb', '\u0004'));
                sb.append(previousAlias).append(StringDecoder.decode("", '\u00a1', '\u0002')).append(newAlias);
                throw new RuntimeException(sb.toString(), e);
            }
        }

        var success = editor.commit();
        var commitElapsed = SystemClock.elapsedRealtime() - encodeEnd;

        timingSink.onEvent(new IntPairParams((int) encodeElapsed, (int) commitElapsed));

        return success;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
