package unnamed;

/**
 * A cipher that takes bytes in any amounts and may hold some back until doFinal. The final output
 * size covers what doFinal may still write; the update output size what processBytes writes now.
 */
public interface BlockCipher {
    int getEncryptOutputSize(int length);

    int getDecryptOutputSize(int length);

    int processBytes(byte[] in, int inOff, int length, byte[] out, int outOff);

    int doFinal(byte[] out, int outOff) throws LabelledString;
}
