package app.ble;

import unnamed.kb0;
import unnamed.pg;
import unnamed.ue0;

public class BleCipher extends ByteSource {
    public kb0 cipher = new pg(new ue0());

    @Override // ByteSource
    public void feed(byte[] buffer, short offset, short length) {
        byte[] outputBuffer = ArrayAllocator.allocate(length, (byte) 1);
        ArrayUtil.copy(buffer, offset, outputBuffer, (short) 0, length);
        cipher.b(outputBuffer);
    }

    @Override // ByteSource
    public void fill(byte[] buffer, short offset, short length) throws CardCryptoException {
        cipher.a(buffer, offset, length);
    }
}
