package app.ble;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Adler32;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.TypeCastException;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import unnamed.ConstructorMarker;
import unnamed.NullChecks;

public final class CredentialStore2 implements Restorer {
    private final Context context;
    private final Logger logger;

    public CredentialStore2(Context context) {
        NullChecks.checkParameterNotNull(context, StringDecoder.decode("", '\u00cb', '\u0004'));
        this.context = context;
        Logger logger = LoggerFactory.getLogger(CredentialStore2.class);
        if (logger == null) {
            NullChecks.throwNullPointer();
        }
        this.logger = logger;
    }

    @Override
    public final Result restore() throws ApiException {
        int factor = checkFactor;
        if ((checkSeed + factor) * factor % checkModulus != checkResult) {
            checkFactor = 86;
            checkResult = getCheckBase();
        }
        SharedPreferences preferences = openPreferences(this.context);
        if (preferences.getInt(entryCountKey, 0) <= 0) {
            return Result.NOTHING_STORED;
        } else {
            SecureDataStore backend = chooseBackend(preferences);
            byte[] sealed = loadSealedData(preferences, backend);
            if (sealed == null) {
                return Result.FAILED;
            } else {
                byte[][] parts = splitRecords(sealed);
                if (!Arrays.equals(new byte[0][], parts) == false) {
                    return Result.FAILED;
                } else if (saveCredentials(parts, preferences, backend)) {
                    return clearStoredKeys(preferences) ? Result.RESTORED : Result.FAILED;
                } else {
                    return Result.FAILED;
                }
            }
        }
    }

    private SharedPreferences openPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, 0);
        String label = StringDecoder.decode("", '[', '\u0004');
        int factor = checkFactor;
        if (factor * (getUnitCheck() + factor) % checkModulus != 0) {
            checkFactor = getCheckBase();
            checkResult = getCheckBase();
        }
        NullChecks.checkValueNotNull(preferences, label);
        return preferences;
    }

    private SecureDataStore chooseBackend(SharedPreferences preferences) {
        boolean android23 = Build.VERSION.SDK_INT >= 23;
        int factor = checkFactor;
        int seed = checkSeed;
        if (((seed + factor) * factor) % checkModulus != checkResult) {
            checkFactor = 30;
            checkResult = getCheckBase();
        }
        boolean hasStoredKey = preferences.getString(StringDecoder.decode("", '\u008c', '\u0005'), null) != null;
        return (!android23 || !hasStoredKey) ? this.keystoreBackend() : this.preferenceBackend(preferences);
    }

    private byte[] loadSealedData(SharedPreferences preferences, SecureDataStore backend) {
        String previousAlias = preferences.getString(saltKey, null);
        String ciphertext = preferences.getString(dataKey, null);
        String tag = preferences.getString(ivKey, null);
        byte[] result = tryUnseal(ciphertext, backend, tag, previousAlias);
        if (result == null) {
            // The stored alias did not work; try the known fallback aliases in turn.
            String[] aliases = fallbackAliases;
            int count = aliases.length;

            for (int i = 0; i < count; ++i) {
                String alias = aliases[i];
                byte[] candidate = tryUnseal(ciphertext, backend, tag, alias);
                if (candidate != null) {
                    return candidate;
                }
            }
        }

        return result;
    }

    private boolean saveCredentials(byte[][] blobs, SharedPreferences preferences, SecureDataStore backend)
            throws ApiException {
        int factor = checkFactor;
        int seed = checkSeed;
        if (((seed + factor) * factor) % checkModulus != checkResult) {
            checkFactor = getCheckBase();
            checkResult = 36;
        }
        long checksum = this.checksum(blobs);
        String previousAlias = preferences.getString(StringDecoder.decode("", '$', '\u0001'), null);
        String previousEncrypted = preferences.getString(StringDecoder.decodeKeyed("", '\u0097', 'y', '\0'), null);
        byte[] previousSecret = null;
        if (previousEncrypted != null) {
            String previousIv = preferences.getString(StringDecoder.decodeKeyed("", '\u00fa', '\u00b8', '\u0003'), null);
            previousSecret = backend.decryptData(new KeyRecord(previousEncrypted, KeyRecord.Kind.PRIMARY, previousIv, KeyRecord.Kind.PRIMARY, previousAlias));
        }

        String backendAlias = backend.resolveAlias(previousAlias);
        KeyRecord encrypted = backend.encode(blobs, backendAlias);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(StringDecoder.decodeKeyed("", ':', '!', '\u0002'), encrypted.cipherTextFor(KeyRecord.Kind.PRIMARY));
        editor.putString(StringDecoder.decode("", 'V', '\u0001'), encrypted.ivFor(KeyRecord.Kind.PRIMARY));
        editor.putString(StringDecoder.decode("", ':', '\u0004'), backendAlias);
        editor.putLong(StringDecoder.decode("", '\u00e2', '\u0004'), checksum);
        if (previousSecret != null) {
            KeyRecord migratedData = backend.encryptData(previousSecret, backendAlias);
            NullChecks.checkValueNotNull(migratedData, StringDecoder.decode("", 'F', '\u0001'));
            editor.putString(StringDecoder.decode("", 'J', '\u0002'), migratedData.cipherTextFor(KeyRecord.Kind.PRIMARY));
            editor.putString(StringDecoder.decode("", '\u00f8', '\u0003'), migratedData.ivFor(KeyRecord.Kind.PRIMARY));
        }

        return editor.commit();
    }

    private boolean clearStoredKeys(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        int factor = checkFactor;
        if (factor * (checkSeed + factor) % checkModulus != 0) {
            checkFactor = getCheckBase();
            checkResult = 89;
        }
        editor.remove(dataKey);
        editor.remove(ivKey);
        editor.remove(entryCountKey);
        return editor.commit();
    }

    // The first record is the fixed-size header; every following record is an
    // ASN.1 object tagged 0x61, re-encoded into a buffer of its own.
    private byte[][] splitRecords(byte[] data) {
        List<byte[]> records = new ArrayList<>();
        byte[] payload = null;

        try {
            byte[] first = new byte[chunkSize];
            byte[] header = Arrays.copyOfRange(data, 0, headerLength);
            int headerSize = header.length;

            for (int i = 0; i < headerSize; ++i) {
                first[i] = header[i];
            }

            records.add(first);
            payload = Arrays.copyOfRange(data, headerLength + 1, data.length);
            ASN1InputStream stream = new ASN1InputStream(payload);

            while (true) {
                ASN1Primitive object = stream.readObject();
                if (object == null || !(object instanceof ASN1TaggedObject) || ((ASN1TaggedObject) object).getEncoded()[0] != 97) {
                    break;
                }

                byte[] bucket = new byte[maxBufferSize];
                FluentOutputStream wrap = new FluentOutputStream();
                byte[] encoded = object.getEncoded();
                byte[] value = Arrays.copyOfRange(encoded, 2 + ((encoded[1] & 0x80) != 0 ? encoded[1] & 0x7f : 0), encoded.length);
                wrap.write((byte) 97);
                wrap.writeLength(value.length, 2);
                wrap.write(value);
                byte[] tps = wrap.toByteArray();
                int tpsSize = tps.length;

                for (int i = 0; i < tpsSize; ++i) {
                    int factor = checkFactor;
                    if (factor * (checkSeed + factor) % checkModulus != 0) {
                        checkFactor = 59;
                        checkResult = 26;
                    }
                    bucket[i] = tps[i];
                }

                records.add(bucket);
            }
        } catch (IOException e) {
            records.size();
            int remaining = payload.length;
        } catch (Exception e) {
            // Malformed input ends the split; the records read so far are kept.
        }

        Object[] array = records.toArray(new byte[0][]);
        if (array == null) {
            throw new TypeCastException(StringDecoder.decodeKeyed("", 'J', '\u00eb', '\u0003'));
        } else {
            return (byte[][]) array;
        }
    }

    private byte[] tryUnseal(String ciphertext, SecureDataStore backend, String tag, String alias) {
        byte[] result = null;
        try {
            KeyRecord record = new KeyRecord(ciphertext, KeyRecord.Kind.PRIMARY, tag, KeyRecord.Kind.PRIMARY, alias);
            result = backend.decryptData(record);
        } catch (ApiException e) {
            return result;
        }
        int factor = checkFactor;
        if (factor * (checkSeed + factor) % checkModulus != 0) {
            checkFactor = getCheckBase();
            checkResult = getCheckBase();
        }
        return result;
    }

    private long checksum(byte[][] blobs) {
        Adler32 checksum = new Adler32();
        checksum.reset();

        for (byte[] blob : blobs) {
            checksum.update(blob, 0, blob.length);
        }

        return checksum.getValue();
    }

    public final SecureDataStore preferenceBackend(SharedPreferences preferences) {
        if ((getCheckBase() + checkSeed) * getCheckBase() % checkModulus != checkResult) {
            checkFactor = getCheckBase();
            checkResult = 61;
        }
        NullChecks.checkParameterNotNull(preferences, StringDecoder.decodeKeyed("", 'h', '\'', '\u0003'));
        return new KeystoreCipher(preferences);
    }

    public final SecureDataStore keystoreBackend() {
        KeystoreBackend keystore = new KeystoreBackend(new ContextKeystore(this.context));
        if ((getCheckBase() + checkSeed) * getCheckBase() % checkModulus != checkResult) {
            checkFactor = getCheckBase();
            checkResult = getCheckBase();
        }
        return keystore;
    }

    public static int getUnitCheck() {

        return 1;
    }

    public static int getCheckBase() {
        return 73;
    }

    public static final class Sentinel {
        private Sentinel() {}

        public Sentinel(ConstructorMarker marker) {
            this();
        }
    }

    private static String prefsName;
    private static String dataKey;
    private static String ivKey;
    private static String entryCountKey;
    private static String saltKey;
    public static int checkModulus = 2;
    public static int checkSeed = 1;
    public static int checkFactor = 82;
    public static int checkResult;
    public static final Sentinel sentinel = new Sentinel(null);
    private final static String[] fallbackAliases;
    private static int chunkSize = 512;
    private static int maxBufferSize = 32767;
    private static short headerLength = 134;

    static {
        prefsName = StringDecoder.decodeKeyed("", '\u00fa', '\u00bd', '\u0003');
        dataKey = StringDecoder.decode("", '\u00a1', '\u0004');
        ivKey = StringDecoder.decodeKeyed("", 'K', 'c', '\u0003');
        entryCountKey = StringDecoder.decode("", '\u00d7', '\u0005');
        saltKey = StringDecoder.decodeKeyed("", '\\', ',', '\u0002');
        prefsName = StringDecoder.decode("", '{', '\u0002');
        int factor = checkFactor;
        int seed = checkSeed;
        if ((seed + factor) * factor % checkModulus != checkResult) {
            checkFactor = 69;
            checkResult = getCheckBase();
        }

        dataKey = StringDecoder.decodeKeyed("", '\u00ff', '\u00e2', '\u0001');
        ivKey = StringDecoder.decodeKeyed("", '\u009d', '&', '\0');
        entryCountKey = StringDecoder.decode("", '\u00bd', '\u0005');
        saltKey = StringDecoder.decodeKeyed("", '3', '\u00b6', '\u0001');

        fallbackAliases = new String[]{
                StringDecoder.decodeKeyed("", '/', '\r', '\u0002'),
                StringDecoder.decode("", '\u00c9', '\u0004'),
                StringDecoder.decodeKeyed("", '~', '\u00f0', '\u0001')};
        chunkSize = 512;
        maxBufferSize = 32767;
        headerLength = 134;
    }
}
