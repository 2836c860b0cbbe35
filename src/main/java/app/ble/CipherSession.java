/*
 * Computes and checks CBC block-cipher MACs through the CardSignature interface, using a key
 * supplied as a SecureKey. The constructor fixes the MAC width and padding from the mode byte, and
 * init builds the engine from the key. Only after init succeeds do update, sign, verify and
 * getLength work; each of them throws reason 4 before then. Data passed to update is accumulated
 * and closed by the next sign or verify, which resets the engine afterwards.
 */
package app.ble;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;
import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.macs.CBCBlockCipherMac;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.ZeroBytePadding;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class CipherSession extends CardSignature {
    public Mac engine;
    public boolean initialized;
    public byte mode;
    /**
     * MAC length in bits, passed to CBCBlockCipherMac: 32 gives a 4-byte tag, 64 an 8-byte tag and
     * 128 a 16-byte tag.
     */
    public short keySize;
    /**
     * Padding applied to the last block. It is null for modes 1, 2 and 18, and modes 1 and 2
     * therefore require whole 8-byte blocks in sign and verify.
     */
    public BlockCipherPadding chainingMode;

    public CipherSession(byte mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                keySize = 32;
                chainingMode = null;
                break;
            case 2:
                keySize = 64;
                chainingMode = null;
                break;
            case 3:
                keySize = 32;
                chainingMode = new ZeroBytePadding();
                break;
            case 4:
                keySize = 64;
                chainingMode = new ZeroBytePadding();
                break;
            case 5:
                keySize = 32;
                chainingMode = new ISO7816d4Padding();
                break;
            case 6:
                keySize = 64;
                chainingMode = new ISO7816d4Padding();
                break;
            case 7:
                keySize = 32;
                chainingMode = new PKCS7Padding();
                break;
            case 8:
                keySize = 64;
                chainingMode = new PKCS7Padding();
                break;
            default:
                // Mode 18 is the only other accepted value; any mode outside 1 to 8 and 18 is
                // rejected with reason 3.
                switch (mode) {
                    case 18:
                        keySize = 128;
                        chainingMode = null;
                        break;
                    default:
                        CryptoException.throwIt((short) 3);
                        break;
                }
        }
    }

    @Override // CardSignature
    public short getLength() throws CryptoException {
        if (!initialized) {
            CryptoException.throwIt((short) 4);
        }
        // getMacSize reports bytes, so this equals keySize/8 once init has run.
        return (short) engine.getMacSize();
    }

    @Override // CardSignature
    public short sign(byte[] _in, short inOffset, short inLength, byte[] out, short outOffset) throws CryptoException {
        if (!initialized) {
            CryptoException.throwIt((short) 4);
        }
        // Without padding the input must fill whole 8-byte blocks: 16 bytes pass and 15 bytes
        // throw reason 5. Only this call's inLength is checked, not bytes given earlier to update.
        if ((mode == 2 || mode == 1) && inLength % 8 != 0) {
            CryptoException.throwIt((short) 5);
        }
        engine.update(_in, inOffset, inLength);
        short encryptedLength = (short) engine.doFinal(out, outOffset);
        // Resets the engine so the next message starts fresh instead of continuing this chain.
        engine.reset();
        return encryptedLength;
    }

    @Override // CardSignature
    public void init(Key key, byte mode, byte[] init, short offset, short len) throws CryptoException {
        if (key == null) {
            CryptoException.throwIt((short) 2);
        }
        if (!key.isInitialized()) {
            CryptoException.throwIt((short) 2);
        }
        if (!(key instanceof SecureKey)) {
            CryptoException.throwIt((short) 1);
        }
        // The IV must be 16 bytes for mode 18 and 8 bytes for every other mode.
        if (len != (this.mode == 18 ? 16 : 8)) {
            CryptoException.throwIt((short) 1);
        }
        this.engine = new CBCBlockCipherMac(((SecureKey) key).createKey(), this.keySize, this.chainingMode);
        this.engine.init(new ParametersWithIV(((SecureKey) key).getKeyParameters(), init, offset, len));
        this.initialized = true;
    }

    @Override // CardSignature
    public byte getAlgorithm() {
        return this.mode;
    }

    @Override // CardSignature
    public void update(byte[] _in, short inOffset, short inLength) throws CryptoException {
        if (!initialized) {
            CryptoException.throwIt((short) 4);
        }
        engine.update(_in, inOffset, inLength);
    }

    @Override // CardSignature
    public boolean verify(byte[] _in, short inOffset, short inLength, byte[] sig, short sigOffset, short sigLength) throws CryptoException {
        if (!initialized) {
            CryptoException.throwIt((short) 4);
        }
        if ((mode == 2 || mode == 1) && inLength % 8 != 0) {
            CryptoException.throwIt((short) 5);
        }
        engine.update(_in, inOffset, inLength);
        // The expected tag is keySize/8 bytes (64 bits gives 8 bytes), and only that many bytes of
        // sig, starting at sigOffset, are compared.
        byte[] hash = JCSystem.makeTransientByteArray((short) ((int) (keySize / 8L)), (byte) 1);
        engine.doFinal(hash, 0);
        engine.reset();
        return Util.arrayCompare(hash, (short) 0, sig, sigOffset, (short) ((int) (hash.length))) == 0;
    }

    @Override // CardSignature
    public void init(Key key, byte mode) throws CryptoException {
        if (key == null) {
            CryptoException.throwIt((short) 2);
        }
        if (!key.isInitialized()) {
            CryptoException.throwIt((short) 2);
        }
        if (!(key instanceof SecureKey)) {
            CryptoException.throwIt((short) 1);
        }
        // Same key checks as the IV overload, but the engine is initialised from the key
        // parameters alone, with no IV length check.
        this.engine = new CBCBlockCipherMac(((SecureKey) key).createKey(), this.keySize, this.chainingMode);
        this.engine.init(((SecureKey) key).getKeyParameters());
        this.initialized = true;
    }
}
