package app.ble;

import unnamed.DomainParams;
import unnamed.KeyParams;
import unnamed.PointParams;

public class ExtendedSecureChannel extends CurveKeyBase implements PointKey {


    public ByteBuffer2 point = new ByteBuffer2();

    public ExtendedSecureChannel(PointParams params) {

        super(params);
        setKeyParameters(params);
    }

    public ExtendedSecureChannel(byte mode, short size) {

        super(mode, size);
    }

    @Override
    public short encodePoint(byte[] outBuffer, short outOffset) throws CryptoException {

        return point.copyTo(outBuffer, outOffset);
    }

    @Override
    public boolean isInitialized() {

        return super.isBaseInitialized() && point.isInitialized();
    }

    @Override
    public KeyParams getKeyParameters() {

        if (!isInitialized()) {
            CryptoException.throwIt((short) 2);
        }
        DomainParams domainParams = getDomainParams();
        return new PointParams(domainParams.getCurve().decodePoint(point.createFilled((byte) 1)), domainParams);
    }

    @Override
    public void setKeyParameters(KeyParams parameters) {
        point.setBytes(((PointParams) parameters).getPoint().encode(false));

    }

    @Override
    public void loadPoint(byte[] inBuffer, short inOffset, short inLength) throws CryptoException {

        point.loadRange(inBuffer, inOffset, inLength);
    }

    @Override
    public void clearKey() {
        super.clearKey();
        point.wipe();
    }
}
