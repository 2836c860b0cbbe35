package app.ble;

import java.security.SecureRandom;

import unnamed.c;
import unnamed.ce;
import unnamed.de;
import unnamed.f7;
import unnamed.ma;
import unnamed.mt;
import unnamed.nt;

public class SecureKey extends BaseKeyAgreement implements SecretKeyHandle, KeyDataAccess {

    public ByteBuffer2 engine;

    public f7 createKey() throws KeyCryptoException {

        if (!engine.isInitialized()) {
            KeyCryptoException.throwIt((short) 2);
        }

        f7 result = null;

        switch (keyType) {
            case 13:
            case 14:
            case 15:
                result = new c();
                break;

            case 1:
            case 2:
            case 3:
                if (keyLength == 64) {
                    result = new ce();
                }
                if (keyLength == 128 || keyLength == 192) {
                    result = new de();
                }
                break;

            default:
                break;
        }

        return result;
    }


    @Override
    public boolean isInitialized() {
        return engine.isInitialized();
    }


    public SecureKey(byte keyType, short keyLength) {

        this.keyLength = keyLength;
        this.keyType = keyType;

        switch (this.keyType) {
            case 1:
            case 13:
                this.engine = new ByteBuffer2((byte) 1);
                break;

            case 2:
            case 14:
                engine = new ByteBuffer2((byte) 2);
                break;

            case 3:
            case 15:
                this.engine = new ByteBuffer2((byte) 0);
                break;

            default:
                break;
        }
    }

    @Override
    public mt createParameters(SecureRandom random) {
        return null;
    }

    /**
     * Returns this key's raw value.
     * @return the raw key.
     */
    @Override
    public ma getKey() throws KeyCryptoException {
        if (!this.engine.isInitialized()) {
            KeyCryptoException.throwIt((short) 2);
        }
        return new nt(this.engine.getBytes((byte) 1));
    }



    /**
     * Initializes a key with a raw key value.
     * @param key a buffer for a raw key.
     * @param offset the start offset within <em>key</em> where the key starts.
     * @param length the length of key.
     */
    public void writeData(byte[] key, short offset, short length)
            throws KeyCryptoException, NullPointerException, ArrayIndexOutOfBoundsException {
        this.engine.loadRange(key, offset, length);
    }

    @Override
    public void updateData(byte[] key, short offset) throws KeyCryptoException, NullPointerException, ArrayIndexOutOfBoundsException {
        this.engine.loadRange(key, offset, (short)(this.keyLength / 8));
    }

    @Override
    public byte readByte(byte[] raw, short offset) {
        return (byte)this.engine.copyTo(raw, offset);
    }

    @Override
    public void setKey(ma key) {
        this.engine.setBytes(((nt)key).a());
    }

    @Override
    public void clearKey() {
        this.engine.wipe();
    }
}
