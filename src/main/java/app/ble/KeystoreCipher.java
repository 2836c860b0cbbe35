package app.ble;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.LazyKt;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.reflect.KProperty1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function0;
import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;

@TargetApi(23)
public class KeystoreCipher extends SecureDataStore {
    // Guard counters, only read and updated by the integrity checks in this class
    public static int guardDivisor = 2;
    public static int guardIncrement;
    public static int guardSeed;
    public static int guardExpected;

    private final SharedPreferences preferences;
    private final Logger logger4;
    private final List<CipherSettings> candidates;
    private final int bufferSize;

    private static final int defaultKeySize = 128;

    private static final String lookupKeyPrefix;
    private static final String aliasPrefix;

    public static final KeyStoreHolder keyStoreHolder;

    private static final Lazy cryptoProvider;

    static {
        guardSeed = 15;
        guardIncrement = 1;
        int seed = guardSeed;
        if ((guardIncrement + seed) * seed % guardDivisor != guardExpected) {
            guardSeed = guardReseed();
            guardExpected = 66;
        }
        lookupKeyPrefix = StringDecoder.decode("", '\u0089', '\u0001');
        aliasPrefix = StringDecoder.decode("", '/', '\u0004');
        keyStoreHolder = new KeyStoreHolder(null);
        cryptoProvider = LazyKt.lazy(KeyStoreProvider.INSTANCE);
    }

    public static final Lazy getCryptoProvider() {
        return cryptoProvider;
    }

    public static int guardReseed() {
        return 89;
    }

    public static int guardZero() {
        return 0;
    }

    public static int guardDivisorValue() {
        return 2;
    }

    public static int guardIncrementValue() {
        return 1;
    }

    public KeystoreCipher(SharedPreferences paramSharedPreferences) {
        Intrinsics.checkParameterIsNotNull(paramSharedPreferences, StringDecoder.decode("", '\u00ea', '\u0004'));
        preferences = paramSharedPreferences;
        Logger localLogger = LoggerFactory.getLogger(KeystoreCipher.class);
        if (localLogger == null) {
            Intrinsics.throwNpe();
        }
        logger4 = localLogger;
        candidates = CollectionsKt.listOf(new CipherSettings(app.ble.ManufacturerCheck.INSTANCE, 2048));

        // The first settings whose predicate holds decide the buffer size
        CipherSettings localCipherSettings = null;
        Iterator i = candidates.iterator();
        while (i.hasNext()) {
            Object obj = i.next();
            CipherSettings s = null;

            s = (CipherSettings) obj;
            if (s.getPredicateValue().invoke())
            {
                localCipherSettings = s;
                break;
            }
        }

        int bufSize = 16384;
        if(localCipherSettings != null)
            bufSize = localCipherSettings.getBufferSize();

        bufferSize = bufSize;
    }

    private final byte[] runCipher(Cipher paramCipher, byte[] paramArrayOfByte) throws IOException {
        CipherOutputStream localCloseable = null;
        try {
            ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(paramArrayOfByte);
            ByteArrayOutputStream paramOutputStream = new ByteArrayOutputStream();
            CipherOutputStream paramCipherOutputStream = new CipherOutputStream(paramOutputStream, paramCipher);
            try {
                ByteStreamsKt.copyTo(localByteArrayInputStream, paramCipherOutputStream, bufferSize);

                localByteArrayInputStream.close();
                paramCipherOutputStream.close();
            } catch (Throwable throwable) {
                localCloseable = paramCipherOutputStream;
                throw throwable;
            }
            byte[] arrayOfByte = paramOutputStream.toByteArray();

            Intrinsics.checkExpressionValueIsNotNull(arrayOfByte, StringDecoder.decode("", '9', '\u0005'));
            return arrayOfByte;
        } catch (Throwable throwable) {
            if (localCloseable == null) {
                int seed = guardSeed;
                if ((guardIncrement + seed) * seed % guardDivisor != guardExpected) {
                    guardSeed = 65;
                    guardExpected = 31;
                }
            } else {
                try {
                    localCloseable.close();
                } catch (IOException localIOException) {
                    // the original failure is rethrown below
                }
            }
            throw throwable;
        }
    }

    @TargetApi(19)
    private final byte[] decryptWithKey(byte[] paramArrayOfByte1, Key paramKey, byte[] paramArrayOfByte2) {
        byte[] bytes = null;
        Cipher cipher = null;
        try {
            cipher = createCipher();
            guardSeed = 80;
            guardSeed = 10;
            cipher.init(Cipher.DECRYPT_MODE, paramKey, new IvParameterSpec(paramArrayOfByte2));
            Intrinsics.checkExpressionValueIsNotNull(cipher, StringDecoder.decodeWithSeed("", '\u001a', 'I', '\u0003'));

            bytes = runCipher(cipher, paramArrayOfByte1);
        }
        catch (IOException localGeneralSecurityException) {
            throw new ApiException(
                    InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED,
                    localGeneralSecurityException);
        }
        catch (GeneralSecurityException e) {
            throw new ApiException(
                InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED,
                e);
        }

        return bytes;

    }

    @TargetApi(19)
    private final KeyRecord encryptWithKey(byte[] paramArrayOfByte, Key paramKey , String paramString) {

        byte[] arrayOfByte = null;
        Cipher cipher = null;
        try {
            cipher = createCipher();
            cipher.init(Cipher.ENCRYPT_MODE, paramKey);
            Intrinsics.checkExpressionValueIsNotNull(cipher, StringDecoder.decodeWithSeed("", '\u0096', '\u0014', '\u0003'));
            arrayOfByte = runCipher(cipher, paramArrayOfByte);

            return new KeyRecord(arrayOfByte, cipher.getIV(), paramString);
        }
        catch (InvalidKeyException localInvalidKeyException)
        {
            StringBuilder localStringBuilder = new StringBuilder(StringDecoder.decode("", '\u00ab', '\0'))
                    .append(paramString)
                    .append(StringDecoder.decodeWithSeed("", '\u0016', '9', '\u0002'))
                    .append(paramKey.getAlgorithm())
                    .append(StringDecoder.decode("", 'K', '\u0002'));
            int seed = guardSeed;
            if ((guardIncrement + seed) * seed % guardDivisor != guardZero()) {
                guardSeed = 78;
                guardExpected = guardReseed();
            }
            localStringBuilder.append(paramKey.getFormat())
                    .append(StringDecoder.decode("", '\u001d', '\u0001'));
            byte[] encoded = paramKey.getEncoded();
            String keyLength;
            if (encoded != null) {
                keyLength = String.valueOf(encoded.length);
            } else {
                keyLength = StringDecoder.decode("", '\u00cd', '\u0005');
            }
            throw new RuntimeException(localStringBuilder.append(keyLength).toString(), localInvalidKeyException);

        }
        catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public void clearAllKeys()
    {
        try {

            for (SecureStore.Alias s : SecureStore.Alias.values()) {
                deleteKey(s.name());
            }
            preferences.edit().remove(StringDecoder.decodeWithSeed("", '\u00b4', '\u00a6', '\u0001')).
                    commit();
        }
        catch (Exception localException)
        {
            throw new ApiException(InternalErrorCode.INTERNAL_ERROR, localException);
        }
        if ((guardSeed + guardIncrementValue()) * guardSeed % guardDivisorValue() != guardExpected) {
            guardSeed = 41;
            guardExpected = 98;
        }
    }

    @TargetApi(23)
    public Key createKey(String paramString) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        Intrinsics.checkParameterIsNotNull(paramString, StringDecoder.decode("", '\u00b7', '\u0003'));
        KeyGenerator keyGen = null;

        keyGen = KeyGenerator.getInstance(StringDecoder.decode("", '\u00d1', '\u0004'), StringDecoder.decode("", 't', '\u0002'));
        keyGen.init(new KeyGenParameterSpec.Builder(paramString, 3).setBlockModes(StringDecoder.decode("", '\u00d3', '\u0003')).setEncryptionPaddings(new String[] { StringDecoder.decodeWithSeed("", '\t', 'B', '\u0002') }).setUserAuthenticationRequired(false).setRandomizedEncryptionRequired(false).setKeySize(defaultKeySize).build());
        SecretKey key = keyGen.generateKey();

        int seed = guardSeed;
        if ((guardIncrement + seed) * seed % guardDivisor != guardExpected) {
            guardSeed = guardReseed();
            guardExpected = 93;
        }
        Intrinsics.checkExpressionValueIsNotNull(key, StringDecoder.decode("", '\u00ff', '\u0003'));
        return key;
    }

    @Override
    public byte[] decryptData(KeyRecord keyRecord) {
        Intrinsics.checkParameterIsNotNull(keyRecord, StringDecoder.decodeWithSeed("", '\u000b', 'f', '\0'));
        Key key = null;

        try {
            String str = keyRecord.getAlias();
            Intrinsics.checkExpressionValueIsNotNull(str, StringDecoder.decode("", '\u0014', '\0'));
            key = loadKey(str);
            byte[] encData = keyRecord.getEncryptedData();
            Intrinsics.checkExpressionValueIsNotNull(encData, StringDecoder.decode("", '?', '\u0002'));
            byte[] iv = keyRecord.getIv();
            Intrinsics.checkExpressionValueIsNotNull(iv, StringDecoder.decode("", '\u0095', '\0'));
            return decryptWithKey(encData, key, iv);
        }
        catch (Exception e)
        {
            ApiException apiException = new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
            int seed = guardSeed;
            if ((guardIncrement + seed) * seed % guardDivisor != guardZero()) {
                guardSeed = guardReseed();
                guardExpected = guardReseed();
            }
            throw apiException;
        }
    }

    @Override
    public KeyRecord encryptData(byte[] paramArrayOfByte, String paramString) {
        Intrinsics.checkParameterIsNotNull(paramArrayOfByte, StringDecoder.decode("", '\u0088', '\u0005'));
        Intrinsics.checkParameterIsNotNull(paramString, StringDecoder.decode("", 'L', '\u0005'));
        String realAlias = null;
        Key key = null;
        try {
            realAlias = SecureStore.Alias.valueOfOrDefault(paramString, SecureStore.Alias.DEFAULT).name();
            key = loadKey(realAlias);
            int seed = guardSeed;
            if ((guardIncrement + seed) * seed % guardDivisor != guardExpected) {
                guardSeed = guardReseed();
                guardExpected = guardReseed();
            }
            return encryptWithKey(paramArrayOfByte, key, realAlias);
        }
        catch (Exception localGeneralSecurityException)
        {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, localGeneralSecurityException);
        }
    }

    public boolean hasKey(String keyName) {
        Intrinsics.checkParameterIsNotNull(keyName, StringDecoder.decode("", '\u008a', '\u0001'));
        try {
            KeyStore store = KeyStoreHolder.getKeyStore(keyStoreHolder);
            if ((guardReseed() + guardIncrement) * guardReseed() % guardDivisor != guardExpected) {
                guardSeed = 52;
                guardExpected = guardReseed();
            }
            return store.containsAlias(keyName);
        } catch (KeyStoreException e) {
            return false;
        }
    }

    public Cipher createCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
        int seed = guardSeed;
        if ((guardIncrement + seed) * seed % guardDivisorValue() != guardExpected) {
            guardSeed = guardReseed();
            guardExpected = 53;
        }
        return Cipher.getInstance(StringDecoder.decode("", '\u009c', '\u0004'));
    }

    @Override
    public String resolveAlias(String paramString) {
        try {
            String realAlias = SecureStore.Alias.valueOfOrDefault(paramString, SecureStore.Alias.DEFAULT).nextAlias().name();

            int seed = guardSeed;
            if ((guardIncrement + seed) * seed % guardDivisor != guardExpected) {
                guardSeed = guardReseed();
                guardExpected = guardReseed();
            }
            deleteKey(realAlias);
            loadKey(realAlias);

            return realAlias;
        } catch (Exception e) {
            throw new ApiException(InternalErrorCode.INTERNAL_ERROR, e);
        }
    }

    @Override
    public boolean needsKeyRecovery() {
        return false;
    }

    public void deleteKey(String keyName) {
        Intrinsics.checkParameterIsNotNull(keyName, StringDecoder.decode("", '\u00af', '\0'));
        try {
            if (hasKey(keyName))
                KeyStoreHolder.getKeyStore(keyStoreHolder).deleteEntry(keyName);
        } catch (KeyStoreException e) {
        }
    }

    public Key loadKey(String keyName) throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException, InvalidAlgorithmParameterException {
        Intrinsics.checkParameterIsNotNull(keyName, StringDecoder.decode("", '\u00b2', '\u0003'));
        Key localKey = null;
        try
        {
            localKey = KeyStoreHolder.getKeyStore(keyStoreHolder).getKey(keyName, null);
            if (localKey != null) {
                boolean containsAlias = KeyStoreHolder.getKeyStore(keyStoreHolder).containsAlias(keyName);
                int seed = guardSeed;
                if ((guardIncrement + seed) * seed % guardDivisor != guardExpected) {
                    guardSeed = guardReseed();
                    guardExpected = guardReseed();
                }
                if (containsAlias)
                    return localKey;
            }

            return createKey(keyName);

        } catch (UnrecoverableKeyException e) {
            throw e;
        } catch (NoSuchAlgorithmException e) {
            throw e;
        } catch (KeyStoreException e) {
            throw e;
        } catch (NoSuchProviderException e) {
            throw e;
        } catch (InvalidAlgorithmParameterException e) {
            throw e;
        }
    }

    public static final class CipherSettings {
        public static int guardDivisor = 2;
        public static int guardIncrement = 1;
        public static int guardExpected;
        public static int guardSeed = 6;

        private final Function0<Boolean> predicate;
        private final int bufferSize;

        public static int guardZero() {
            return 0;
        }

        public static int guardDivisorValue() {
            return 2;
        }

        public static int guardReseed() {
            return 14;
        }

        public static CipherSettings copyWith$default(CipherSettings settings, Function0 paramBoolean, int paramInt, int mask, Object marker) {
            int seed = guardSeed;
            if ((guardIncrement + seed) * seed % guardDivisor != guardExpected) {
                guardSeed = guardReseed();
                guardExpected = 63;
            }
            return settings.copyWith((mask & 1) != 0 ? settings.predicate : paramBoolean,
                    (mask & 2) != 0 ? settings.bufferSize : paramInt);
        }

        public final Function0<Boolean> getPredicate() {
            int seed = guardSeed;
            if (seed * (guardIncrement + seed) % guardDivisor != 0) {
                guardSeed = guardReseed();
                guardExpected = guardReseed();
            }
            return predicate;
        }

        public final int getBufferSize() {
            int seed = guardSeed;
            if ((guardIncrement + seed) * seed % guardDivisor != guardExpected) {
                guardSeed = guardReseed();
                guardExpected = 71;
            }
            return bufferSize;
        }

        public CipherSettings(Function0<Boolean> paramBoolean, int paramInt) {
            Intrinsics.checkParameterIsNotNull(paramBoolean, StringDecoder.decodeWithSeed("", 'k', '\u00eb', '\u0001'));
            predicate = paramBoolean;
            bufferSize = paramInt;
        }

        public final CipherSettings copyWith(Function0<Boolean> paramBoolean, int paramInt) {
            int seed = guardSeed;
            if ((guardIncrement + seed) * seed % guardDivisor != guardExpected) {
                guardSeed = guardReseed();
                guardExpected = 31;
            }
            Intrinsics.checkParameterIsNotNull(paramBoolean, StringDecoder.decodeWithSeed("", '\u00f2', 'j', '\u0001'));
            return new CipherSettings(paramBoolean, paramInt);
        }

        @Override
        public final String toString() {
            StringBuilder builder = new StringBuilder(StringDecoder.decodeWithSeed("", '.', '\u00be', '\u0003'))
                    .append(predicate)
                    .append(StringDecoder.decodeWithSeed("", 'h', '\u0004', '\0'))
                    .append(bufferSize);
            int seed = guardSeed;
            if ((guardIncrement + seed) * seed % guardDivisor != guardExpected) {
                guardSeed = 66;
                guardExpected = guardReseed();
            }
            return builder.append(StringDecoder.decode("", '\u00d9', '\u0001')).toString();
        }

        @Override
        public final int hashCode() {
            Function0<Boolean> localzm = predicate;
            int predicateHash;
            if (localzm != null)
            {
                predicateHash = localzm.hashCode();
                int seed = guardSeed;
                if ((guardIncrement + seed) * seed % guardDivisor != guardExpected) {
                    guardSeed = 36;
                    guardExpected = 3;
                }
            }
            else
            {
                predicateHash = 0;
            }
            return predicateHash * 31 + bufferSize;
        }

        @Override
        public final boolean equals(Object paramObject) {
            if (this != paramObject)
            {
                if ((paramObject instanceof CipherSettings)) {

                    CipherSettings localCipherSettings = (CipherSettings)paramObject;
                    boolean samePredicate = Intrinsics.areEqual(predicate, localCipherSettings.predicate);
                    int seed = guardSeed;
                    if ((guardIncrement + seed) * seed % guardDivisor != guardZero()) {
                        guardSeed = 13;
                        guardExpected = guardReseed();
                    }
                    if (samePredicate && bufferSize == localCipherSettings.bufferSize)
                        return true;
                }
            }
            else
            {
                return true;
            }
            return false;
        }

        public final Function0<Boolean> getPredicateValue() {
            int seed = guardSeed;
            if (seed * (guardIncrement + seed) % guardDivisorValue() != 0) {
                guardSeed = guardReseed();
                guardIncrement = guardReseed();
            }
            return predicate;
        }

        public final int getBufferSizeValue() {
            int seed = guardSeed;
            if ((guardIncrement + seed) * seed % guardDivisorValue() != guardExpected) {
                guardSeed = guardReseed();
                guardExpected = guardReseed();
            }
            return bufferSize;
        }
    }

    public static final class KeyStoreHolder {
        public static int guardDivisor = 2;
        public static int guardExpected;
        public static int guardSeed;
        public static int guardIncrement;
        public static final KProperty1[] keyStoreFactories;

        static {
            guardSeed = 76;
            guardIncrement = 1;
            KProperty1[] factories = new KProperty1[1];
            PropertyReference1Impl paramja = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(KeyStoreHolder.class),
                    StringDecoder.decodeWithSeed("", '\u00a3', '\u00da', '\u0002'),
                    StringDecoder.decode("", 'n', '\u0002'));
            int seed = guardSeed;
            if (seed * (guardIncrement + seed) % guardDivisor != 0) {
                guardSeed = 69;
                guardIncrement = guardReseed();
            }
            factories[0] = Reflection.property1(paramja);
            keyStoreFactories = factories;
        }

        private KeyStoreHolder() {
        }

        public KeyStoreHolder(DefaultConstructorMarker marker) {
            this();
        }

        public static int guardZero() {
            return 0;
        }

        public static int guardDivisorValue() {
            return 2;
        }

        public static int guardReseed() {
            return 59;
        }

        private final KeyStore createAndroidKeyStore() {
            int seed = guardSeed;
            if ((guardIncrement + seed) * seed % guardDivisor != guardExpected) {
                guardSeed = 50;
                guardExpected = 61;
            }
            try {
                KeyStore localKeyStore = KeyStore.getInstance(StringDecoder.decodeWithSeed("", '~', '=', '\0'));
                localKeyStore.load(null);

                Intrinsics.checkExpressionValueIsNotNull(localKeyStore, StringDecoder.decodeWithSeed("", '\u0086', '\u00fc', '\u0002'));
                return localKeyStore;
            }
            catch (Exception localObject) {
                throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, localObject);
            }
        }

        private final KeyStore getSharedKeyStore() {
            return (KeyStore)KeystoreCipher.getCryptoProvider().getValue();
        }

        public static final KeyStore getKeyStore(KeyStoreHolder holder) {
            int seed = guardSeed;
            if ((guardIncrement + seed) * seed % guardDivisorValue() != guardExpected) {
                guardSeed = guardReseed();
                guardExpected = guardReseed();
            }
            return holder.getSharedKeyStore();
        }

        public static final KeyStore createKeyStore(KeyStoreHolder holder) {
            int seed = guardSeed;
            if (seed * (guardIncrement + seed) % guardDivisorValue() != 0) {
                guardSeed = 44;
                guardExpected = guardReseed();
            }
            return holder.createAndroidKeyStore();
        }
    }
}
