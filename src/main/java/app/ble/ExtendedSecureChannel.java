/*
 * EC public key that keeps its point as encoded bytes in a ByteContainer, while the curve
 * parameters stay with CurveKeyBase. A point can be loaded as raw bytes or from BouncyCastle
 * parameters, and getKeyParameters decodes it back against the domain curve.
 */
package app.ble;

import com.licel.jcardsim.crypto.ByteContainer;
import javacard.security.CryptoException;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

public class ExtendedSecureChannel extends CurveKeyBase implements PointKey {


    public ByteContainer point = new ByteContainer();

    public ExtendedSecureChannel(ECPublicKeyParameters params) {

        super(params);
        // Stores Q in uncompressed encoding, the form that getKeyParameters later decodes.
        setKeyParameters(params);
    }

    public ExtendedSecureChannel(byte mode, short size) {

        super(mode, size);
    }

    @Override
    public short encodePoint(byte[] outBuffer, short outOffset) throws CryptoException {

        return point.getBytes(outBuffer, outOffset);
    }

    @Override
    public boolean isInitialized() {

        // Both the base domain state and the point must be set.
        return super.isBaseInitialized() && point.isInitialized();
    }

    @Override
    public CipherParameters getKeyParameters() {

        // Reason 2 is thrown before decoding, so an unset point never reaches decodePoint.
        if (!isInitialized()) {
            CryptoException.throwIt((short) 2);
        }
        ECDomainParameters domainParams = getDomainParams();
        return new ECPublicKeyParameters(domainParams.getCurve().decodePoint(point.getBytes((byte) 1)), domainParams);
    }

    @Override
    public void setKeyParameters(CipherParameters parameters) {
        point.setBytes(((ECPublicKeyParameters) parameters).getQ().getEncoded(false));

    }

    @Override
    public void loadPoint(byte[] inBuffer, short inOffset, short inLength) throws CryptoException {

        point.setBytes(inBuffer, inOffset, inLength);
    }

    @Override
    public void clearKey() {
        super.clearKey();
        point.clear();
    }
}
