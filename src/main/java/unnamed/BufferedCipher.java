/*
 * Passes each BlockCipher call straight to the wrapped BouncyCastle cipher.
 */
package unnamed;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;

/** A BouncyCastle buffered block cipher (mode and padding included) seen as a BlockCipher. */
public class BufferedCipher implements BlockCipher {
    public final BufferedBlockCipher cipher;

    public BufferedCipher(BufferedBlockCipher cipher) {
        this.cipher = cipher;
    }

    @Override
    public int getEncryptOutputSize(int length) {
        // The count covers the bytes still buffered plus length, with room for what doFinal adds,
        // such as padding.
        return cipher.getOutputSize(length);
    }

    @Override
    public int getDecryptOutputSize(int length) {
        // The count covers only the whole blocks that processBytes would write now; any partial
        // block stays buffered.
        return cipher.getUpdateOutputSize(length);
    }

    @Override
    public int processBytes(byte[] in, int inOff, int length, byte[] out, int outOff) {
        return cipher.processBytes(in, inOff, length, out, outOff);
    }

    @Override
    public int doFinal(byte[] out, int outOff) throws LabelledString {
        try {
            return cipher.doFinal(out, outOff);
        } catch (InvalidCipherTextException e) {
            throw new LabelledString(e.getMessage());
        }
    }
}
