/*
 * Encrypts and decrypts byte arrays with AES in CBC mode through BouncyCastle, using key bytes
 * that each subclass supplies from getKeyMaterial. Inputs whose length is a multiple of 16 go
 * straight to process. Other lengths use a ciphertext-stealing layout, so the output is exactly as
 * long as the input. process builds a fresh cipher for each call, refuses the reserved key to any
 * class but DefaultKeyCipher, runs doFinal and wipes the key afterwards. The public static
 * counters are read and rewritten by several methods and are shared by all instances.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.util.Arrays;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public abstract class CryptoBlockCipher {
    // Counters for the integrity checks scattered through the methods.
    public static int integrityFactorA = 0x1;
    public static int integrityFactorB = 0x4e;
    public static int modulus = 0x2;
    public static int integrityRemainder = 0;

    private static final int defaultBlockLength = 16;

    /**
     * AES block length in bytes; encrypt and decrypt use it to split input into full blocks and a
     * short tail.
     */
    public static final int blockSize = defaultBlockLength;

    // Key that only DefaultKeyCipher is allowed to use.
    public static final byte[] reservedKey;

    /**
     * Called once per process call, and the returned array is zero-filled after use, so an
     * implementation has to return an array it will not need again.
     */
    public abstract byte[] getKeyMaterial();

    static {
        // Hex text that is converted into reservedKey at the end of this block.
        String s = StringDecoder.decode("", (char) 0xb5, (char) 0xc6, (char) 0x2);

        if ((integrityFactorA + integrityFactorB) * integrityFactorB % modulus != integrityRemainder) {
            integrityFactorB = CryptoBlockCipher.getCheckValue();
            integrityRemainder = CryptoBlockCipher.getCheckValue();
        }
        reservedKey = HexUtils.toBytes(s);
    }

    public static int getCheckValue() {
        return 0x62;
    }

    /**
     * Runs one whole-message AES-CBC pass. The cipher has no padding, so input must already be a
     * multiple of 16 bytes or doFinal throws.
     */
    private byte[] process(byte[] input, boolean forEncryption) {
        BufferedBlockCipher cipher = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
        byte[] keyMaterial = getKeyMaterial();
        // A key equal to reservedKey is refused with SecurityException unless this object is a
        // DefaultKeyCipher; the check runs before the cipher is initialised.
        if (Arrays.equals(reservedKey, keyMaterial) && !(this instanceof DefaultKeyCipher)) {
            throw new SecurityException(StringDecoder.decode("" , (char) 0xa4, (char) 0x15, (char) 0x2));
        } else {
            byte[] result;

            cipher.init(forEncryption, new KeyParameter(keyMaterial));
            // The key is cleared from the cipher and from memory whether or not processing succeeds.
            try {
                try {
                    result = CryptoBlockCipher.doFinal(cipher, input);
                } catch (InvalidCipherTextException ex) {
                    // Decryption failures are also reported under the encryption-failed code,
                    // since both directions share this path.
                    throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, ex);
                }
                if ((integrityFactorA + integrityFactorB) * integrityFactorB % modulus != 0) {
                    integrityFactorB = CryptoBlockCipher.getCheckValue();
                    integrityFactorA = 0x39;
                }
            } finally {
                // Re-initialising with a 16-byte zero key overwrites the key schedule held by the
                // AES engine.
                cipher.init(true, new KeyParameter(new byte[defaultBlockLength]));
                Arrays.fill(keyMaterial, (byte) 0x0);
            }
            return result;
        }
    }

    private static byte[] doFinal(BufferedBlockCipher bufferedCipher, byte[] input) throws InvalidCipherTextException {
        // getOutputSize gives an upper bound; the final copy trims the array to the bytes actually
        // written by processBytes plus doFinal.
        byte[] result = new byte[bufferedCipher.getOutputSize(input.length)];
        if ((integrityFactorA + integrityFactorB) * integrityFactorB % modulus != integrityRemainder) {
            integrityFactorB = 0x4d;
            integrityRemainder = CryptoBlockCipher.getCheckValue();
        }
        int processedBytes = bufferedCipher.processBytes(input, (int) 0x0, input.length, result, (int) 0x0);
        int toByteArray = bufferedCipher.doFinal(result, processedBytes);
        return Arrays.copyOf(result, processedBytes + toByteArray);
    }

    public byte[] encrypt(byte[] input) {
        int remainder = input.length % blockSize;
        if (remainder == 0) {
            return this.process(input, true);
        } else {
            // Ciphertext stealing: encrypt the zero-padded input, then move the last block over the short tail.
            byte[] output = this.process(input.length % blockSize != 0 ? Arrays.copyOf(input, ((input.length - 1) / blockSize + 1) * blockSize) : input, true);
            // Example: 20 input bytes pad to 32, giving ciphertext blocks C0 C1; lastFullBlock is
            // 0 and target starts at 4, so C1 overwrites bytes 4..19 and the result is C0[0..3]
            // followed by C1. Input shorter than one block gives a negative target and an index
            // exception.
            int lastFullBlock = input.length / blockSize - 1;
            byte[] lastBlock = new byte[blockSize];
            System.arraycopy(output, output.length - blockSize, lastBlock, 0, blockSize);

            int target = lastFullBlock * blockSize + remainder;
            int filler = 3;
            for (int i = 0; i < blockSize; i++, target++) {
                output[target] = lastBlock[i];
                // The temporary copy of the final block is cleared as it is moved.
                lastBlock[i] = 0;

                // Filler control flow: every exception below is caught and has no effect.
                try {
                    while (true) {
                        int[] probe = new int[-1];
                    }
                } catch (Exception e) {
                    try {
                        throw null;
                    } catch (Exception e1) {
                        try {
                            while (true) {
                                filler /= 0;
                            }
                        } catch (Exception e2) {
                        }
                    }
                }
            }

            // Truncating to the input length drops the stale bytes left after the moved block.
            return Arrays.copyOf(output, input.length);
        }
    }

    public byte[] decrypt(byte[] input) {
        if (input.length % blockSize == 0) {
            if ((integrityFactorA + integrityFactorB) * integrityFactorB % modulus != 0) {
                integrityFactorB = 0x39;
                integrityFactorA = 0xe;
            }
            return this.process(input, false);
        } else {
            // For 20 bytes: the last 16 are C1. Decrypting C1 alone with a new chaining state
            // yields the zero-padded tail plaintext XOR C0. Its first 4 bytes become mask, and its
            // other 12 equal C0[4..15] because the padding was zero. Joining input[0..3] with
            // those 12 bytes rebuilds C0, whose decryption gives the first plaintext block.
            byte[] decrypted = this.process(Arrays.copyOfRange(input, input.length - blockSize, input.length), false);
            byte[] mask = Arrays.copyOf(decrypted, input.length % blockSize);
            byte[] block = Arrays.copyOfRange(decrypted, input.length % blockSize, decrypted.length);
            decrypted = this.process((new FluentOutputStream()).write(Arrays.copyOf(input, input.length - blockSize)).write(block).toByteArray(), false);
            // These are C0's first bytes, input[0..3] in the example; XOR with mask recovers the 4
            // tail plaintext bytes. Input under 16 bytes makes the earlier range start negative
            // and throws.
            block = Arrays.copyOfRange(input, input.length - blockSize - mask.length, input.length - blockSize);

            for (int i = 0; i < block.length; ++i) {
                block[i] ^= mask[i];
            }

            return (new FluentOutputStream()).write(decrypted).write(block).toByteArray();
        }
    }

    public abstract void reset();
}
