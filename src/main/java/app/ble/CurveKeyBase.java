/*
 * Holds the domain parameters of an elliptic-curve key, either taken from an existing BouncyCastle
 * key or, when absent, looked up as a named curve from the key type and size. Subclasses get
 * key-generation parameters from createKeyGenerator and drop the curve through clearKey.
 */
package app.ble;

import java.security.SecureRandom;

import javacard.security.CryptoException;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECKeyParameters;

/**
 * Base of the elliptic-curve keys: holds the curve domain parameters.
 */
public abstract class CurveKeyBase extends BaseKeyAgreement {

    public ECDomainParameters domainParams;

    public CurveKeyBase(byte keyType, short keySize) {
        this.keyType = keyType;
        this.keySize = keySize;
    }

    public CurveKeyBase(ECKeyParameters params) {
        // The key type is 12 for private parameters and 11 for public ones, and the size is the
        // curve's field size in bits.
        this(params.isPrivate() ? (byte) 12 : (byte) 11, (short) params.getParameters().getCurve().getFieldSize());
        this.domainParams = params.getParameters();
    }

    /** Key generation on the named curve of the given size: type 4 a binary field, else a prime field. */
    public static KeyGenerationParameters createKeyGen(byte type, short size, SecureRandom random) {
        // Example: type 5 with size 256 gives "secp256r1", and type 4 with size 163 gives
        // "sect163r1". A name the table does not know yields null, which raises a CryptoException
        // with ILLEGAL_VALUE.
        X9ECParameters curve = ECNamedCurveTable.getByName((type == 4 ? "sect" : "secp") + size + "r1");
        if (curve == null) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        return new ECKeyGenerationParameters(new ECDomainParameters(curve), random);
    }

    public boolean isBaseInitialized() {
        return domainParams != null;
    }

    public ECDomainParameters getDomainParams() {
        return domainParams;
    }

    @Override
    public KeyGenerationParameters createKeyGenerator(SecureRandom random) {
        // Known domain parameters take precedence. Only without them is the curve chosen by type
        // and size: key types 9 and 10 map to the binary-field name and all others to the
        // prime-field one.
        if (isBaseInitialized()) {
            return new ECKeyGenerationParameters(domainParams, random);
        }
        return createKeyGen(keyType == 9 || keyType == 10 ? (byte) 4 : (byte) 5, keySize, random);
    }

    @Override
    public void clearKey() {
        // After this, isBaseInitialized is false, so the next createKeyGenerator looks the curve
        // up by name again.
        domainParams = null;
    }
}
