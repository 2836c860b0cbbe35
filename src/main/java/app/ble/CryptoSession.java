package app.ble;

import java.lang.reflect.Field;

import unnamed.EcdsaDigestSigner;
import unnamed.EcdsaEngine;
import unnamed.Iso9796Signer;
import unnamed.Md5Digest;
import unnamed.MessageSigner;
import unnamed.Pkcs1Signer;
import unnamed.RecoveringSigner;
import unnamed.Ripemd160Digest;
import unnamed.RsaCipherEngine;
import unnamed.Sha1Digest;
import unnamed.Sha256Digest;
import unnamed.SignerInputException;
import unnamed.SigningFailedException;

public class CryptoSession extends SignatureAlgorithm {
    public MessageSigner digest;
    public boolean initialized;
    public byte mode;
    public boolean finished;

    public CryptoKey engine;
    public byte[] expectedMac;

    public CryptoSession(byte trailer) {
        super();
        mode = trailer;
        finished = false;

        switch (trailer) {
            case 9:
                digest = new Iso9796Signer(new RsaCipherEngine(), new Sha1Digest());
                break;
            case 10:
                digest = new Pkcs1Signer(new Sha1Digest());
                break;
            case 11:
                digest = new Pkcs1Signer(new Md5Digest());
                break;
            case 12:
                digest = new Iso9796Signer(new RsaCipherEngine(), new Ripemd160Digest());
                break;
            case 13:
                digest = new Pkcs1Signer(new Ripemd160Digest());
                break;
            case 17:
                digest = new EcdsaDigestSigner(new EcdsaEngine(), new Sha1Digest());
                break;
            case 24:
                digest = new EcdsaDigestSigner(new EcdsaEngine(), new Sha256Digest());
                break;
            case -47:
                // variant with message recovery
                digest = new Iso9796Signer(new RsaCipherEngine(), new Sha1Digest());
                finished = true;
                break;
            default:
                CryptoOperationException.raise((short) 3);
                break;
        }
    }

    // loads the given signature, recovers the embedded message and returns the recovered length
    public short sign(byte[] bin, short i, short i1) throws CryptoOperationException {
        if (!finished) {
            CryptoOperationException.raise((short) 5);
        }
        if (!initialized) {
            CryptoOperationException.raise((short) 4);
        }
        ByteArrays.copy(bin, i, expectedMac = TransientMemory.makeByteArray(i1, (byte) 1), (short) 0, i1);

        short size = -1;
        try {
            ((RecoveringSigner) digest).recoverMessage(expectedMac);
            size = (short) ((RecoveringSigner) digest).getRecoveredMessage().length;
        } catch (Exception ex) {
            CryptoOperationException.raise((short) 1);
        }
        return size;
    }

    public short sign(byte[] bin, short i, short i1, byte[] bin1, short i2) throws CryptoOperationException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void init(CryptoKey key, byte b, byte[] bn, short i, short i1) throws CryptoOperationException {
        CryptoOperationException.raise((short) 1);
    }

    @Override
    public byte getMode() {
        return mode;
    }

    @Override
    public void init(CryptoKey engine, byte b) throws CryptoOperationException {
        if (engine == null) {
            CryptoOperationException.raise((short) 2);
        }
        if (!engine.isKeyReady()) {
            CryptoOperationException.raise((short) 2);
        }
        if (!(engine instanceof KeyProvider)) {
            CryptoOperationException.raise((short) 1);
        }
        digest.init(b == 1, ((KeyProvider)engine).getKeyParameters());
        this.engine = engine;
        initialized = true;
    }

    @Override
    public void update(byte[] bin, short i, short i1) throws CryptoOperationException {
        if (!initialized) {
            CryptoOperationException.raise((short) 4);
        }
        digest.update(bin, i, i1);
    }

    public void update(byte[] bin, short i, short i1, byte[] bin1, short i2, short i3) throws CryptoOperationException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public short doFinal(byte[] bin, short i, short i1, byte[] bin1, short i2, short[] ss, short i3) throws CryptoOperationException {
        if (!finished) {
            CryptoOperationException.raise((short) 5);
        }
        if (!initialized) {
            CryptoOperationException.raise((short) 4);
        }
        digest.update(bin, i, i1);

        short size = -1;
        try {
            byte[] result = digest.generateSignature();
            ByteArrays.copy(result, (short) 0, bin1, i2, (short) result.length);
            short blocklength = engine.getKeySize();
            Field f = digest.getClass().getDeclaredField("messageLength");
            f.setAccessible(true);
            int messageLen = f.getInt(digest);

            int bitsOfM2 = (messageLen + 20) * 8;
            int bitsOfR = 8 * 2  + 4 + bitsOfM2;
            int bitsOfM1AndM = bitsOfR - blocklength;

            int effectiveLength = messageLen;
            if (bitsOfM1AndM > 0) {
                bitsOfM1AndM = ((bitsOfM1AndM + 7) >> 3) << 3; // round up to the next multiple of 8
                effectiveLength -= bitsOfM1AndM / 8;
            }
            ss[i3] = (short)effectiveLength;
            size = (short) result.length;
        } catch (SigningFailedException ex) {
            CryptoOperationException.raise((short) 5);
        } catch (SignerInputException ex) {
            CryptoOperationException.raise((short) 1);
        } catch (Exception e) {
            CryptoOperationException.raise((short) 5);
        } finally {
            digest.reset();
        }

        return size;
    }

    @Override
    public short doFinal(byte[] bin, short i, short i1, byte[] bin1, short i2) throws CryptoOperationException {
        if (finished) {
            CryptoOperationException.raise((short) 5);
        }
        if (!initialized) {
            CryptoOperationException.raise((short) 4);
        }
        digest.update(bin, i, i1);

        short size = -1;
        try {
            byte[] result = digest.generateSignature();
            ByteArrays.copy(result, (short) 0, bin1, i2, (short) result.length);
            size = (short) result.length;
        } catch (SigningFailedException ex) {
            CryptoOperationException.raise((short) 5);
        } catch (SignerInputException ex) {
            CryptoOperationException.raise((short) 1);
        } finally {
            digest.reset();
        }

        return size;
    }

    @Override
    public boolean verifyFinal(byte[] bin, short i, short i1, byte[] bin1, short i2, short i3) throws CryptoOperationException {
        if (finished) {
            CryptoOperationException.raise((short) 5);
        }
        if (!initialized) {
            CryptoOperationException.raise((short) 4);
        }
        digest.update(bin, i, i1);
        byte[] tag = new byte[i3];
        ByteArrays.copy(bin1, i2, tag, (short)0, i3);
        boolean result = digest.verifySignature(tag);
        digest.reset();
        return result;
    }

    // adds the given remaining message data and checks it against the signature stored by sign(byte[], short, short)
    public boolean verify(byte[] bin, short i, short i1) throws CryptoOperationException {
        if (!finished) {
            CryptoOperationException.raise((short) 5);
        }
        if (expectedMac == null) {
            CryptoOperationException.raise((short) 5);
        }
        if (!initialized) {
            CryptoOperationException.raise((short) 4);
        }
        digest.update(bin, i, i1);
        boolean result = digest.verifySignature(expectedMac);
        digest.reset();
        return result;
    }

    @Override
    public short getMacLength() throws CryptoOperationException {
        if (!initialized) {
            CryptoOperationException.raise((short) 4);
        }
        if (!engine.isKeyReady()) {
            CryptoOperationException.raise((short) 2);
        }
        short size = 0;
        switch (mode) {
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                size = (short)(engine.getKeySize() >> 3);
                break;
            case 17:
            case 24:
                size = (short)((engine.getKeySize() * 2 >> 3) + 8);
                break;
        }
        return size;
    }
}
