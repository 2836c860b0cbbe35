package app.ble;

import unnamed.c9;
import unnamed.g7;
import unnamed.gr;
import unnamed.mx;
import unnamed.n60;
import unnamed.vs0;
import unnamed.w60;

public class CipherSession extends CardSignature {
    public mx engine;
    public boolean initialized;
    public byte mode;
    public short keySize;
    public g7 chainingMode;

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
                chainingMode = new vs0();
                break;
            case 4:
                keySize = 64;
                chainingMode = new vs0();
                break;
            case 5:
                keySize = 32;
                chainingMode = new gr();
                break;
            case 6:
                keySize = 64;
                chainingMode = new gr();
                break;
            case 7:
                keySize = 32;
                chainingMode = new n60();
                break;
            case 8:
                keySize = 64;
                chainingMode = new n60();
                break;
            default:
                switch (mode) {
                    case 18:
                        keySize = 128;
                        chainingMode = null;
                        break;
                    default:
                        CardCryptoException.throwWithReason((short) 3);
                        break;
                }
        }
    }

    @Override // CardSignature
    public short getLength() throws CardCryptoException {
        if (!initialized) {
            CardCryptoException.throwWithReason((short) 4);
        }
        return (short) engine.c();
    }

    @Override // CardSignature
    public short sign(byte[] _in, short inOffset, short inLength, byte[] out, short outOffset) throws CardCryptoException {
        if (!initialized) {
            CardCryptoException.throwWithReason((short) 4);
        }
        if ((mode == 2 || mode == 1) && inLength % 8 != 0) {
            CardCryptoException.throwWithReason((short) 5);
        }
        engine.update(_in, inOffset, inLength);
        short encryptedLength = (short) engine.b(out, outOffset);
        engine.reset();
        return encryptedLength;
    }

    @Override // CardSignature
    public void initWithIv(CardKey key, byte mode, byte[] init, short offset, short len) throws CardCryptoException {
        if (key == null) {
            CardCryptoException.throwWithReason((short) 2);
        }
        if (!key.isInitialized()) {
            CardCryptoException.throwWithReason((short) 2);
        }
        if (!(key instanceof SymmetricCardKey)) {
            CardCryptoException.throwWithReason((short) 1);
        }
        if (len != 8) {
            CardCryptoException.throwWithReason((short) 1);
        }
        this.engine = new c9(((SymmetricCardKey) key).createEngine(), this.keySize, this.chainingMode);
        this.engine.a(new w60(((SymmetricCardKey) key).getKeyParameters(), init, offset, len));
        this.initialized = true;
    }

    @Override // CardSignature
    public byte getAlgorithm() {
        return this.mode;
    }

    @Override // CardSignature
    public void update(byte[] _in, short inOffset, short inLength) throws CardCryptoException {
        if (!initialized) {
            CardCryptoException.throwWithReason((short) 4);
        }
        engine.update(_in, inOffset, inLength);
    }

    @Override // CardSignature
    public boolean verify(byte[] _in, short inOffset, short inLength, byte[] sig, short sigOffset, short sigLength) throws CardCryptoException {
        if (!initialized) {
            CardCryptoException.throwWithReason((short) 4);
        }
        if ((mode == 2 || mode == 1) && inLength % 8 != 0) {
            CardCryptoException.throwWithReason((short) 5);
        }
        engine.update(_in, inOffset, inLength);
        byte[] hash = ArrayAllocator.allocate((short) ((int) (keySize / 8L)), (byte) 1);
        engine.b(hash, 0);
        engine.reset();
        return ArrayUtil.compare(hash, (short) 0, sig, sigOffset, (short) ((int) (hash.length))) == 0;
    }

    @Override // CardSignature
    public void init(CardKey key, byte mode) throws CardCryptoException {
        if (key == null) {
            CardCryptoException.throwWithReason((short) 2);
        }
        if (!key.isInitialized()) {
            CardCryptoException.throwWithReason((short) 2);
        }
        if (!(key instanceof SymmetricCardKey)) {
            CardCryptoException.throwWithReason((short) 1);
        }
        this.engine = new c9(((SymmetricCardKey) key).createEngine(), this.keySize, this.chainingMode);
        this.engine.a(((SymmetricCardKey) key).getKeyParameters());
        this.initialized = true;
    }
}
