package app.ble;

import java.security.SecureRandom;

import unnamed.KeyGenParams;
import unnamed.KeyParams;

public interface KeyProvider {

    KeyParams getKeyParameters();
    void setKeyParameters(KeyParams keyParameters);
    KeyGenParams createKeyGenerator(SecureRandom random);
}
