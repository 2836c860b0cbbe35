/*
 * Adapts a SHA-1 digest-based random generator to the ByteSource interface. Bytes passed to feed
 * are added as seed material, and fill draws output from the generator.
 */
package app.ble;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.prng.DigestRandomGenerator;
import org.bouncycastle.crypto.prng.RandomGenerator;

public class BleCipher extends ByteSource {
    public RandomGenerator cipher = new DigestRandomGenerator(new SHA1Digest());

    @Override // ByteSource
    public void feed(byte[] buffer, short offset, short length) {
        // addSeedMaterial takes a whole array, so the requested slice is first copied into a
        // transient array of exactly length bytes.
        byte[] outputBuffer = JCSystem.makeTransientByteArray(length, (byte) 1);
        Util.arrayCopyNonAtomic(buffer, offset, outputBuffer, (short) 0, length);
        cipher.addSeedMaterial(outputBuffer);
    }

    @Override // ByteSource
    public void fill(byte[] buffer, short offset, short length) throws CryptoException {
        cipher.nextBytes(buffer, offset, length);
    }
}
