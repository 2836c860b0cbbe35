package app.ble;

import unnamed.ma;
import unnamed.ti;

public class PointKeyPair extends SecureChannelBase implements PointKeyPairApi {
    public ByteBuffer2 publicPoint = new ByteBuffer2();

    public PointKeyPair(byte keyType, short keySize) {
        super(keyType, keySize);
    }

    public PointKeyPair(ti pointParams) {
        super(pointParams);
        importKeys(pointParams);
    }

    @Override
    public short writePublicPoint(byte[] data, short offset) throws CryptoException {
        return publicPoint.copyTo(data, offset);
    }

    @Override
    public boolean isComplete() {
        return isBaseReady() && publicPoint.isInitialized();
    }

    @Override
    public ma exportKeys() {
        if (!isComplete()) {
            CryptoException.fail((short) 2);
        }
        return new ti(publicPoint.toBigInteger(), getFieldSize());
    }

    @Override
    public void setPublicPoint(byte[] data, short offset, short length) throws CryptoException {
        publicPoint.loadRange(data, offset, length);
    }

    @Override
    public void importKeys(ma params) {
        publicPoint.setValue(((ti) params).c());
    }

    @Override
    public void clearParams() {
        super.clearParams();
        publicPoint.wipe();
    }
}
