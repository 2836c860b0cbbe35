package app.ble;

import java.security.KeyStore;

import kotlin.jvm.functions.Function0;

/**
 * Opens the key store the first time KeystoreCipher needs it.
 */
public final class KeyStoreProvider implements Function0<KeyStore> {

    public static final KeyStoreProvider INSTANCE = new KeyStoreProvider();

    private KeyStoreProvider() {
    }

    @Override
    public KeyStore invoke() {
        return KeystoreCipher.KeyStoreHolder.createKeyStore(KeystoreCipher.keyStoreHolder);
    }
}
