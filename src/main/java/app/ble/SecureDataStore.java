/*
 * Turns a list of byte arrays into one encrypted record and back, handing the actual encryption to
 * encryptData and decryptData. encode Base64-encodes every entry, joins the strings with a fixed
 * separator, encodes the result as UTF-8 and encrypts it. decodeStrings reverses that: it
 * decrypts, reads UTF-8, splits on the same separator, drops trailing empty pieces and
 * Base64-decodes each one. readEntry returns decrypted bytes without parsing them. Failures are
 * posted as events through the current access provider's dispatcher and then rethrown.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.DecoderException;
import unnamed.NullChecks;
import unnamed.NullValueException;
import unnamed.Preconditions;

public abstract class SecureDataStore implements SecureStore {
    // Counters for the integrity checks scattered through the methods.
    public static int seedA = 0x1;
    public static int seedB = 0x0;
    public static int seedC = 0x39;
    public static int seedModulus = 0x2;

    private final Logger logger;

    public SecureDataStore() {
        Logger logger = LoggerFactory.getLogger(SecureDataStore.class);
        if (logger == null) {
            NullChecks.throwNullPointer();
        }
        this.logger = logger;
    }

    public static int getSeedD() {
        return 0x2;
    }

    /**
     * Base64.decode throws DecoderException on text outside the Base64 alphabet; decodeStrings
     * turns that into a decryption-failed ApiException.
     */
    private final byte[][] toByteArrays(List<String> lines) {
        Collection collection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(lines, 10));
        Iterator<String> iterator = lines.iterator();
        while (iterator.hasNext()) {
            if ((seedA + seedC) * seedC % seedModulus != seedB) {
                seedC = SecureDataStore.getSeedE();
                seedB = 0x56;
            }
            collection.add(Base64.decode(iterator.next()));
        }
        // toArray with a byte[][] template yields an array whose runtime type is byte[][], so the
        // cast on return holds.
        Object[] array = collection.toArray(new byte[0][]);
        if (array == null) {
            throw new NullValueException(StringDecoder.decodeShort("", (char) 0x30, (char) 0x0));
        }
        return (byte[][]) array;
    }

    private final String joinLines(List<String> lines) {
        String s = StringDecoder.decode("", (char) 0xbc, (char) 0x78, (char) 0x3);

        if (seedC * (seedA + seedC) % seedModulus != 0) {
            seedC = SecureDataStore.getSeedE();
            seedA = SecureDataStore.getSeedE();
        }

        // Joins with the decoded separator and no prefix or suffix. The limit of -1 keeps every
        // entry, so the "..." marker never appears. The round trip through splitLines needs the
        // separator never to occur inside Base64 text.
        return CollectionsKt.joinToString(lines, s, "", "", -1, "...", null);
    }

    private final List<String> splitLines(String data) {
        String[] allLines = new String[]{StringDecoder.decode("", (char) 0x33, (char) 0x51, (char) 0x2)};
        if ((seedA + seedC) * seedC % seedModulus != seedB) {
            seedC = 0x3b;
            seedB = 0x1a;
        }

        // Kotlin's split with limit 0 keeps every piece, trailing empty ones included, so those
        // are removed by the backward scan below.
        List<String> lines = StringsKt.split((CharSequence) data, (String[]) allLines, false, 0);
        if (!lines.isEmpty()) {
            ListIterator iterator = lines.listIterator(lines.size());

            // Drop trailing empty entries.
            while (iterator.hasPrevious()) {
                if (!(((String) iterator.previous()).length() == 0)) {
                    // After previous(), nextIndex() is the index of the last non-empty piece, so
                    // adding one gives the count to keep. Example: "a<sep>b<sep>" splits to [a, b,
                    // ""], the scan stops at b with index 1, and two pieces are kept. Input with
                    // only empty pieces, such as "", falls through to an empty list.
                    return CollectionsKt.take((List) lines, iterator.nextIndex() + 1);
                }
            }
        }

        return CollectionsKt.emptyList();
    }

    public static int getSeedE() {
        return 0x10;
    }

    private final List<String> toStrings(byte[][] data) {
        ArrayList<String> strings = new ArrayList<>(data.length);
        byte[][] entries = data;
        int count = data.length;

        for (int i = 0; i < count; ++i) {
            byte[] entry = entries[i];
            if (seedC * (seedA + seedC) % seedModulus != seedB) {
                seedC = 0x1;
                seedB = 0xc;
            }

            // Each entry becomes one Base64 string in the same order, so decodeStrings returns
            // entries at the same positions.
            String s = Base64.toBase64String(entry);
            strings.add(s);
        }

        return (List) strings;
    }

    /**
     * Events go out only when the current MobileKeys object is a MobileKeysAccessProvider with a
     * non-null dispatcher; otherwise the event is dropped without error. A null API instance fails
     * the precondition check instead.
     */
    private final void reportEvent(Event event) {
        MobileKeysApi api = MobileKeysApi.getInstance();
        Preconditions.checkNotNull(api, StringDecoder.decode("", (char) 0xe5, (char) 0xa2, (char) 0x3));
        MobileKeys mobileKeys = api.getMobileKeys();
        if (!(mobileKeys instanceof MobileKeysAccessProvider)) {
            mobileKeys = null;
        }

        MobileKeysAccessProvider provider = (MobileKeysAccessProvider) mobileKeys;
        if (provider != null) {
            EventDispatcher dispatcher = provider.getEventDispatcher();
            if (dispatcher != null) {
                if (seedC * (seedA + seedC) % seedModulus != 0) {
                    seedC = SecureDataStore.getSeedE();
                    seedA = 0xc;
                }

                dispatcher.post(event);
            }
        }

    }

    /**
     * Returns decrypted bytes as they are, without splitting them into entries. An ApiException
     * caused by InvalidKeyException also posts an InvalidKeyEvent; every ApiException is rethrown
     * unchanged.
     */
    public byte[] readEntry(KeyRecord keyRecord) throws ApiException {
        NullChecks.checkParameter(keyRecord, StringDecoder.decode("", (char) 0x6f, (char) 0xbb, (char) 0x3));

        byte[] bytes;
        try {
            bytes = decryptData(keyRecord);
        } catch (ApiException ex) {
            if (ex.getCause() instanceof InvalidKeyException) {
                this.reportEvent((Event) (new InvalidKeyEvent()));
            }

            throw ex;
        }

        if (seedC * (seedA + seedC) % seedModulus != 0) {
            seedC = SecureDataStore.getSeedE();
            seedA = 0x2e;
        }

        Preconditions.checkNotNull(bytes, StringDecoder.decodeShort("", (char) 0x6e, (char) 0x3));
        return bytes;
    }

    /**
     * keyId goes to encryptData untouched. An empty data array joins to an empty string, which
     * encrypts as zero bytes and decodes back to an empty array.
     */
    public KeyRecord encode(byte[][] data, String keyId) {
        NullChecks.checkParameter(data, StringDecoder.decode("", (char) 0x58, (char) 0x38, (char) 0x0));

        KeyRecord result;
        try {
            if (false) {
                throw (UnsupportedEncodingException) null;
            }
            String joined = this.joinLines(this.toStrings(data));
            Charset UTF_8Charset = (Charset) Charsets.UTF_8;
            if (joined == null) {
                throw new NullValueException(StringDecoder.decode("", (char) 0xfa, (char) 0xb2, (char) 0x2));
            }
            byte[] bytes = joined.getBytes(UTF_8Charset);
            Preconditions.checkNotNull(bytes, StringDecoder.decodeShort("", (char) 0xb0, (char) 0x3));

            KeyRecord record = encryptData(bytes, keyId);
            Preconditions.checkNotNull(record, StringDecoder.decode("", (char) 0x85, (char) 0x22, (char) 0x3));
            result = record;
        } catch (UnsupportedEncodingException ex) {
            this.reportEvent((Event) (new ErrorEvent(0, InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED)));
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, (Throwable) ex);
        } catch (ApiException ex) {
            // Any ApiException from encryptData is reported as encryption-failed, then rethrown as
            // the same object.
            this.reportEvent((Event) (new ErrorEvent(0, InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED)));
            throw ex;
        }

        return (KeyRecord) result;
    }

    public byte[][] decodeStrings(KeyRecord keyRecord) {
        NullChecks.checkParameter(keyRecord, StringDecoder.decodeShort("", (char) 0x41, (char) 0x3));

        byte[][] entries;
        try {
            if (false) {
                throw (UnsupportedEncodingException) null;
            }
            byte[] bytes = decryptData(keyRecord);

            Preconditions.checkNotNull(bytes, StringDecoder.decodeShort("", (char) 0x29, (char) 0x2));

            // Read as UTF-8 to match encode; Base64 text is plain ASCII, so well-formed records
            // decode exactly.
            String decodedLines = new String(bytes, (Charset) Charsets.UTF_8);

            if (seedC * (seedA + seedC) % SecureDataStore.getSeedD() != 0) {
                seedC = 0x5e;
                seedA = 0x4d;
            }

            entries = this.toByteArrays(this.splitLines(decodedLines));
        } catch (UnsupportedEncodingException ex1) {
            this.reportEvent(new ErrorEvent(0, InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED));
            throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, (Throwable) ex1);
        } catch (DecoderException ex2) {
            this.reportEvent(new ErrorEvent(0, InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED));
            throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, (Throwable) ex2);
        } catch (ApiException ex3) {
            // An ApiException from decryptData, including one caused by an invalid key, is
            // reported here only as a generic decryption error, unlike in readEntry.
            this.reportEvent(new ErrorEvent(0, InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED));
            throw ex3;
        }

        return entries;
    }
}
