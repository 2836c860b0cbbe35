/*
 * Extends the DSA domain-parameter holder with the public value Y, kept in publicPoint. It counts
 * as initialized only once P, Q, G and Y are all set, and it exports them together as a Bouncy
 * Castle public key.
 */
package app.ble;

import com.licel.jcardsim.crypto.ByteContainer;
import javacard.security.CryptoException;
import javacard.security.DSAPublicKey;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.DSAKeyParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;

public class PointKeyPair extends DomainKeyPair implements DSAPublicKey {
    public ByteContainer publicPoint = new ByteContainer();

    public PointKeyPair(byte keyType, short keySize) {
        super(keyType, keySize);
    }

    public PointKeyPair(DSAPublicKeyParameters pointParams) {
        super(pointParams);
        setKeyParameters(pointParams);
    }

    @Override
    public short getY(byte[] data, short offset) throws CryptoException {
        return publicPoint.getBytes(data, offset);
    }

    @Override
    public boolean isInitialized() {
        // Y alone is not enough, because the parent's three domain values must also be set.
        return super.isInitialized() && publicPoint.isInitialized();
    }

    @Override
    public CipherParameters getKeyParameters() {
        if (!isInitialized()) {
            CryptoException.throwIt((short) 2);
        }
        // The parent call supplies P, Q and G, and only its DSAParameters are kept alongside Y.
        return new DSAPublicKeyParameters(publicPoint.getBigInteger(), ((DSAKeyParameters) super.getKeyParameters()).getParameters());
    }

    @Override
    public void setY(byte[] data, short offset, short length) throws CryptoException {
        publicPoint.setBytes(data, offset, length);
    }

    @Override
    public void setKeyParameters(CipherParameters params) {
        // Stores only Y and does not call the parent version, so P, Q and G are not updated here.
        publicPoint.setBigInteger(((DSAPublicKeyParameters) params).getY());
    }

    @Override
    public void clearKey() {
        // Clears P, Q and G first, then Y.
        super.clearKey();
        publicPoint.clear();
    }
}
