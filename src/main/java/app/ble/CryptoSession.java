/*
 * Adapts BouncyCastle signers to the Java Card signature interface: the constructor picks a signer
 * from a mode byte, init binds a key through its KeyProvider parameters, update feeds data, and a
 * final call signs or verifies and then resets the signer. The finished flag splits the final
 * operations. Ordinary modes sign with the five-argument doFinal and check with verifyFinal. The
 * message-recovery mode signs with the doFinal that also fills a length array, and checks with
 * sign followed by verify. Every failed check throws a CryptoException reason code, with reason 4
 * for any use before init.
 */
package app.ble;

import java.lang.reflect.Field;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.Signer;
import org.bouncycastle.crypto.SignerWithRecovery;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.RIPEMD160Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.signers.DSADigestSigner;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.signers.ISO9796d2Signer;
import org.bouncycastle.crypto.signers.RSADigestSigner;

public class CryptoSession extends SignatureAlgorithm {
    /**
     * The signer chosen by the mode byte; one instance serves every operation, so the final steps
     * reset it before the next message.
     */
    public Signer digest;
    /**
     * Set only by a successful init; update and the final calls throw reason 4 until then.
     */
    public boolean initialized;
    public byte mode;
    /**
     * True only for the recovery mode; it decides which final methods accept a call and which
     * throw reason 5.
     */
    public boolean finished;

    /**
     * Key from the last successful init, read later for its bit size.
     */
    public Key engine;
    /**
     * Signature copied in by the three-argument sign and checked by verify; it stays null until
     * sign has run.
     */
    public byte[] expectedMac;

    public CryptoSession(byte trailer) {
        super();
        mode = trailer;
        finished = false;

        // Each supported mode builds a fresh signer with its own digest; any other byte throws
        // reason 3, so getMacLength never meets an unknown mode.
        switch (trailer) {
            case 9:
                digest = new ISO9796d2Signer(new RSAEngine(), new SHA1Digest());
                break;
            case 10:
                digest = new RSADigestSigner(new SHA1Digest());
                break;
            case 11:
                digest = new RSADigestSigner(new MD5Digest());
                break;
            case 12:
                digest = new ISO9796d2Signer(new RSAEngine(), new RIPEMD160Digest());
                break;
            case 13:
                digest = new RSADigestSigner(new RIPEMD160Digest());
                break;
            case 17:
                digest = new DSADigestSigner(new ECDSASigner(), new SHA1Digest());
                break;
            case 24:
                digest = new DSADigestSigner(new ECDSASigner(), new SHA256Digest());
                break;
            case -47:
                // variant with message recovery
                digest = new ISO9796d2Signer(new RSAEngine(), new SHA1Digest());
                finished = true;
                break;
            default:
                CryptoException.throwIt((short) 3);
                break;
        }
    }

    // loads the given signature, recovers the embedded message and returns the recovered length
    public short sign(byte[] bin, short i, short i1) throws CryptoException {
        if (!finished) {
            CryptoException.throwIt((short) 5);
        }
        if (!initialized) {
            CryptoException.throwIt((short) 4);
        }
        // Each call allocates a new transient array of i1 bytes and copies the signature into it,
        // so recovery and the later verify use this copy rather than the caller's buffer.
        Util.arrayCopyNonAtomic(bin, i, expectedMac = JCSystem.makeTransientByteArray(i1, (byte) 1), (short) 0, i1);

        short size = -1;
        try {
            ((SignerWithRecovery) digest).updateWithRecoveredMessage(expectedMac);
            size = (short) ((SignerWithRecovery) digest).getRecoveredMessage().length;
        } catch (Exception ex) {
            // Any exception during recovery, such as a signature that does not decode, becomes
            // reason 1.
            CryptoException.throwIt((short) 1);
        }
        return size;
    }

    public short sign(byte[] bin, short i, short i1, byte[] bin1, short i2) throws CryptoException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void init(Key key, byte b, byte[] bn, short i, short i1) throws CryptoException {
        // This overload throws reason 1 on every call, so keys can only be bound through init(Key,
        // byte).
        CryptoException.throwIt((short) 1);
    }

    @Override
    public byte getMode() {
        return mode;
    }

    @Override
    public void init(Key engine, byte b) throws CryptoException {
        if (engine == null) {
            CryptoException.throwIt((short) 2);
        }
        if (!engine.isInitialized()) {
            CryptoException.throwIt((short) 2);
        }
        if (!(engine instanceof KeyProvider)) {
            CryptoException.throwIt((short) 1);
        }
        // A mode byte of 1 sets the signer up for signing; any other value sets it up for
        // verification.
        digest.init(b == 1, ((KeyProvider)engine).getKeyParameters());
        this.engine = engine;
        initialized = true;
    }

    @Override
    public void update(byte[] bin, short i, short i1) throws CryptoException {
        if (!initialized) {
            CryptoException.throwIt((short) 4);
        }
        digest.update(bin, i, i1);
    }

    public void update(byte[] bin, short i, short i1, byte[] bin1, short i2, short i3) throws CryptoException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public short doFinal(byte[] bin, short i, short i1, byte[] bin1, short i2, short[] ss, short i3) throws CryptoException {
        // Only the recovery mode may sign here; the other modes throw reason 5 and must use the
        // five-argument doFinal.
        if (!finished) {
            CryptoException.throwIt((short) 5);
        }
        if (!initialized) {
            CryptoException.throwIt((short) 4);
        }
        digest.update(bin, i, i1);

        short size = -1;
        try {
            byte[] result = digest.generateSignature();
            Util.arrayCopyNonAtomic(result, (short) 0, bin1, i2, (short) result.length);
            short blocklength = engine.getSize();
            // Reads the signer's private messageLength field by reflection to learn how many
            // message bytes it took in; if the field cannot be read, the generic catch turns the
            // failure into reason 5.
            Field f = digest.getClass().getDeclaredField("messageLength");
            f.setAccessible(true);
            int messageLen = f.getInt(digest);

            // With blocklength as the key size in bits, a 200-byte message and a 1024-bit key give
            // bitsOfM2 = 1760, bitsOfR = 1780 and an excess of 756 bits.
            int bitsOfM2 = (messageLen + 20) * 8;
            int bitsOfR = 8 * 2  + 4 + bitsOfM2;
            int bitsOfM1AndM = bitsOfR - blocklength;

            int effectiveLength = messageLen;
            // A positive excess is rounded up to whole bytes and subtracted: 756 becomes 760 bits,
            // or 95 bytes, so 105 is stored. A 50-byte message gives a negative excess and stores
            // 50 unchanged.
            if (bitsOfM1AndM > 0) {
                bitsOfM1AndM = ((bitsOfM1AndM + 7) >> 3) << 3; // round up to the next multiple of 8
                effectiveLength -= bitsOfM1AndM / 8;
            }
            // The computed length goes to ss[i3], while the return value is the signature length.
            ss[i3] = (short)effectiveLength;
            size = (short) result.length;
        } catch (org.bouncycastle.crypto.CryptoException ex) {
            CryptoException.throwIt((short) 5);
        } catch (DataLengthException ex) {
            CryptoException.throwIt((short) 1);
        } catch (Exception e) {
            CryptoException.throwIt((short) 5);
        } finally {
            // The reset runs on success and on every caught failure, so a failed call leaves no
            // partial message in the shared signer.
            digest.reset();
        }

        return size;
    }

    @Override
    public short doFinal(byte[] bin, short i, short i1, byte[] bin1, short i2) throws CryptoException {
        // The recovery mode throws reason 5 here and must use the seven-argument doFinal instead.
        if (finished) {
            CryptoException.throwIt((short) 5);
        }
        if (!initialized) {
            CryptoException.throwIt((short) 4);
        }
        digest.update(bin, i, i1);

        short size = -1;
        try {
            byte[] result = digest.generateSignature();
            Util.arrayCopyNonAtomic(result, (short) 0, bin1, i2, (short) result.length);
            size = (short) result.length;
        } catch (org.bouncycastle.crypto.CryptoException ex) {
            CryptoException.throwIt((short) 5);
        } catch (DataLengthException ex) {
            CryptoException.throwIt((short) 1);
        } finally {
            digest.reset();
        }

        return size;
    }

    @Override
    public boolean verifyFinal(byte[] bin, short i, short i1, byte[] bin1, short i2, short i3) throws CryptoException {
        if (finished) {
            CryptoException.throwIt((short) 5);
        }
        if (!initialized) {
            CryptoException.throwIt((short) 4);
        }
        digest.update(bin, i, i1);
        // The expected signature is copied into an array of exactly i3 bytes because the signer
        // verifies a whole array.
        byte[] tag = new byte[i3];
        Util.arrayCopyNonAtomic(bin1, i2, tag, (short)0, i3);
        boolean result = digest.verifySignature(tag);
        digest.reset();
        return result;
    }

    // adds the given remaining message data and checks it against the signature stored by sign(byte[], short, short)
    public boolean verify(byte[] bin, short i, short i1) throws CryptoException {
        if (!finished) {
            CryptoException.throwIt((short) 5);
        }
        // verify needs the signature loaded by the three-argument sign first; without it, the call
        // throws reason 5.
        if (expectedMac == null) {
            CryptoException.throwIt((short) 5);
        }
        if (!initialized) {
            CryptoException.throwIt((short) 4);
        }
        digest.update(bin, i, i1);
        boolean result = digest.verifySignature(expectedMac);
        digest.reset();
        return result;
    }

    @Override
    public short getMacLength() throws CryptoException {
        if (!initialized) {
            CryptoException.throwIt((short) 4);
        }
        if (!engine.isInitialized()) {
            CryptoException.throwIt((short) 2);
        }
        short size = 0;
        switch (mode) {
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case -47:
                // RSA-based modes report the key size in bytes, for example 128 for a 1024-bit
                // key.
                size = (short)(engine.getSize() >> 3);
                break;
            case 17:
            case 24:
                // Elliptic-curve modes report twice the key size in bytes plus 8: a 256-bit key
                // gives 512 >> 3 = 64, plus 8, which is 72.
                size = (short)((engine.getSize() * 2 >> 3) + 8);
                break;
        }
        return size;
    }
}
