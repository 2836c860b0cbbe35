/*
 * Links key objects to BouncyCastle: CipherStage reads getKeyParameters from keys that implement
 * it, and createKeyGenerator builds generation settings from a random source.
 */
package app.ble;

import java.security.SecureRandom;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;

public interface KeyProvider {

    CipherParameters getKeyParameters();
    void setKeyParameters(CipherParameters keyParameters);
    KeyGenerationParameters createKeyGenerator(SecureRandom random);
}
