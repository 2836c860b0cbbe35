package app.ble;

import unnamed.DomainKeyParams;
import unnamed.KeyParams;
import unnamed.PrivateValueParams;

public class SecureKeyChannel extends GroupKeyBase implements PrivateValueKey {

    public ByteBuffer2 keyPart = new ByteBuffer2();

    public SecureKeyChannel(short keySize) {
        super((byte) 8, keySize);
    }

    public SecureKeyChannel(PrivateValueParams keyAgrParam) {
        super(keyAgrParam);
        setKeyParameters(keyAgrParam);
    }

    @Override
    public void loadKeyPart(byte[] inBuffer, short inOffset, short inLength) throws CryptoException {

        keyPart.loadRange(inBuffer, inOffset, inLength);
    }

    @Override
    public boolean isInitialized() {
        return super.isInitialized() && keyPart.isInitialized();
    }

    @Override
    public KeyParams getKeyParameters() {

        if (!isInitialized()) {
            CryptoException.throwIt((short) 2);
        }
        return new PrivateValueParams(keyPart.toBigInteger(), ((DomainKeyParams)super.getKeyParameters()).getDomain());
    }

    @Override
    public short encodeKeyPart(byte[] outBuffer, short outOffset) {

        return keyPart.copyTo(outBuffer, outOffset);
    }

    @Override
    public void setKeyParameters(KeyParams param) {

        keyPart.setValue(((PrivateValueParams)param).getValue());
    }

    @Override
    public void clearKey() {

        super.clearKey();
        keyPart.wipe();
    }
}
