/*
 * Encrypts and decrypts stored records with AES/CBC/PKCS5Padding, using keys that a
 * ContextKeystore returns for an alias. Any alias that SecureStore.Alias does not recognise maps
 * to DEFAULT. Encryption lets the cipher choose the IV and keeps it in the KeyRecord with the
 * ciphertext and the alias, and decryption reads the IV back from there. Rotation through
 * resolveAlias and cleanup through clearAllKeys both work by deleting keystore entries.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * The legacy encrypted store (before the Android key store): AES/CBC with the keys of a ContextKeystore.
 */
public final class KeystoreBackend extends SecureDataStore {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private final ContextKeystore keystore;

    public KeystoreBackend(ContextKeystore keystore) {
        this.keystore = keystore;
    }

    /**
     * An unknown or null-mapped name becomes DEFAULT's name, so such records all use the same key.
     */
    private static String aliasOf(String alias) {
        return SecureStore.Alias.valueOfOrDefault(alias, SecureStore.Alias.DEFAULT).name();
    }

    @Override
    public byte[] decryptData(KeyRecord keyRecord) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keystore.getKey(aliasOf(keyRecord.getAlias())), new IvParameterSpec(keyRecord.getIv()));
            return cipher.doFinal(keyRecord.getEncryptedData());
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
        }
    }

    @Override
    public KeyRecord encryptData(byte[] data, String alias) {
        String keyAlias = aliasOf(alias);
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // No IV is passed, so CBC makes its own, and it is read back from getIV.
            cipher.init(Cipher.ENCRYPT_MODE, keystore.getKey(keyAlias));
            return new KeyRecord(cipher.doFinal(data), cipher.getIV(), keyAlias);
        } catch (GeneralSecurityException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e);
        }
    }

    @Override
    public String resolveAlias(String alias) {
        // Any key left under the following alias is deleted before that alias is returned.
        String next = SecureStore.Alias.valueOfOrDefault(alias, SecureStore.Alias.DEFAULT).nextAlias().name();
        keystore.deleteKey(next);
        return next;
    }

    @Override
    public void clearAllKeys() {
        for (SecureStore.Alias alias : SecureStore.Alias.values()) {
            keystore.deleteKey(alias.name());
        }
    }

    @Override
    public boolean needsKeyRecovery() {
        return false;
    }

    /** The credentials now live in the successor store: the legacy keys go. */
    @Override
    public void onSaved() {
        clearAllKeys();
    }
}
