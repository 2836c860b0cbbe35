/*
 * DSA private key: DomainKeyPair handles the domain parameters and keyPart holds the secret value
 * x. getKeyParameters joins x with the domain parameters that the superclass reports.
 */
package app.ble;

import com.licel.jcardsim.crypto.ByteContainer;
import javacard.security.CryptoException;
import javacard.security.DSAPrivateKey;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.DSAKeyParameters;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;

public class SecureKeyChannel extends DomainKeyPair implements DSAPrivateKey {

    public ByteContainer keyPart = new ByteContainer();

    public SecureKeyChannel(short keySize) {
        super((byte) 8, keySize);
    }

    public SecureKeyChannel(DSAPrivateKeyParameters keyAgrParam) {
        super(keyAgrParam);
        // setKeyParameters then copies x from the same parameters into keyPart.
        setKeyParameters(keyAgrParam);
    }

    @Override
    public void setX(byte[] inBuffer, short inOffset, short inLength) throws CryptoException {

        keyPart.setBytes(inBuffer, inOffset, inLength);
    }

    @Override
    public boolean isInitialized() {
        // The superclass state and x must both be set.
        return super.isInitialized() && keyPart.isInitialized();
    }

    @Override
    public CipherParameters getKeyParameters() {

        if (!isInitialized()) {
            CryptoException.throwIt((short) 2);
        }
        // Only getParameters is taken from the superclass result, after a cast to
        // DSAKeyParameters, and it is paired with the stored x.
        return new DSAPrivateKeyParameters(keyPart.getBigInteger(), ((DSAKeyParameters)super.getKeyParameters()).getParameters());
    }

    @Override
    public short getX(byte[] outBuffer, short outOffset) {

        return keyPart.getBytes(outBuffer, outOffset);
    }

    @Override
    public void setKeyParameters(CipherParameters param) {

        keyPart.setBigInteger(((DSAPrivateKeyParameters)param).getX());
    }

    @Override
    public void clearKey() {

        super.clearKey();
        keyPart.clear();
    }
}
