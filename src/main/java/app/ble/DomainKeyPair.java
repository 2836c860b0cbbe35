/*
 * Holds DSA domain parameters P, Q and G in byte containers and converts them to and from Bouncy
 * Castle parameter objects. The setters and getters copy raw bytes in and out of paramA, paramB
 * and paramC, which hold P, Q and G in that order. Once all three are set, the stored values drive
 * key generation and parameter export. Before that, key generation falls back to a fixed parameter
 * set chosen by key size, and export throws.
 */
package app.ble;

import java.math.BigInteger;
import java.security.SecureRandom;

import com.licel.jcardsim.crypto.ByteContainer;
import javacard.security.CryptoException;
import javacard.security.DSAKey;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.params.DSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.DSAKeyParameters;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAValidationParameters;

public class DomainKeyPair extends BaseKeyAgreement implements DSAKey {
    /**
     * Passed as the first argument of DSAKeyParameters in getKeyParameters, which Bouncy Castle
     * reads as the private-key flag.
     */
    public boolean compressed;
    public ByteContainer paramA = new ByteContainer();
    public ByteContainer paramB = new ByteContainer();
    public ByteContainer paramC = new ByteContainer();

    public DomainKeyPair(byte keyType, short keySize) {
        this.keySize = keySize;
        this.keyType = keyType;
    }

    public DomainKeyPair(DSAKeyParameters keyParams) {
        // A private parameter object gives key type 8 and a public one gives 7. The key size is
        // the bit length of P, so a 1024-bit P gives keySize 1024.
        this(keyParams.isPrivate() ? (byte) 8 : (byte) 7, (short) keyParams.getParameters().getP().bitLength());
        setKeyParameters(keyParams);
    }

    public static KeyGenerationParameters createGeneratorForSize(short size, SecureRandom random) {
        BigInteger p = null;
        int seedLength;
        BigInteger a;
        BigInteger b;
        BigInteger seed;
        // Only sizes 512, 768 and 1024 are accepted, and each picks its own fixed P, Q, G, seed
        // and counter.
        if (size != 512) {
            if (size != 768) {
                if (size != 1024) {
                    // Any other size throws reason 1. The assignments below only satisfy definite
                    // assignment, since throwIt always throws.
                    CryptoException.throwIt((short) 1);
                    seedLength = 0;
                    a = null;
                    b = null;
                    seed = null;
                } else {
                    seedLength = 92;
                    p = new BigInteger("",
                            16);
                    a = new BigInteger("", 16);
                    b = new BigInteger("",
                            16);
                    seed = new BigInteger("", 16);
                }
            } else {
                seedLength = 263;
                p = new BigInteger("",
                        16);
                a = new BigInteger("", 16);
                b = new BigInteger("",
                        16);
                seed = new BigInteger("", 16);
            }
        } else {
            seedLength = 123;
            p = new BigInteger("",
                    16);
            a = new BigInteger("", 16);
            b = new BigInteger("",
                    16);
            seed = new BigInteger("", 16);
        }
        // The seed bytes and the per-size counter go into DSAValidationParameters alongside P, Q
        // and G.
        return new DSAKeyGenerationParameters(random, new DSAParameters(p, a, b, new DSAValidationParameters(seed.toByteArray(), seedLength)));
    }

    @Override
    public void setP(byte[] data, short offset, short length) throws CryptoException {
        paramA.setBytes(data, offset, length);
    }

    @Override
    public void setQ(byte[] data, short offset, short length) throws CryptoException {
        paramB.setBytes(data, offset, length);
    }

    @Override
    public boolean isInitialized() {
        // True only when P, Q and G have all been set. A single missing value sends
        // createKeyGenerator to the size table and makes getKeyParameters throw.
        return paramA.isInitialized() && paramB.isInitialized()
                && paramC.isInitialized();
    }

    @Override
    public KeyGenerationParameters createKeyGenerator(SecureRandom random) {
        // Stored parameters take priority over the size table, so a key with P, Q and G set
        // generates with them whatever keySize holds.
        if (isInitialized()) {
            return new DSAKeyGenerationParameters(random,
                    new DSAParameters(paramA.getBigInteger(),
                    paramB.getBigInteger(),
                    paramC.getBigInteger()));
        }
        // Sizes other than 512, 768 and 1024 throw here with reason 1.
        return createGeneratorForSize(keySize, random);
    }

    @Override
    public CipherParameters getKeyParameters() {
        if (!isInitialized()) {
            // Reason 2 signals that at least one of P, Q or G is still unset.
            CryptoException.throwIt((short) 2);
        }
        return new DSAKeyParameters(compressed,
                new DSAParameters(paramA.getBigInteger(),
                paramB.getBigInteger(), paramC.getBigInteger()));
    }

    @Override
    public void setG(byte[] data, short offset, short length) throws CryptoException {
        paramC.setBytes(data, offset, length);
    }

    @Override
    public void setKeyParameters(CipherParameters params) {
        ByteContainer paramA = this.paramA;
        // Any other CipherParameters type fails this cast with ClassCastException.
        DSAKeyParameters keyParams = (DSAKeyParameters) params;
        paramA.setBigInteger(keyParams.getParameters().getP());
        paramB.setBigInteger(keyParams.getParameters().getQ());
        paramC.setBigInteger(keyParams.getParameters().getG());
    }

    @Override
    public short getQ(byte[] data, short offset) {
        return paramB.getBytes(data, offset);
    }

    @Override
    public short getG(byte[] data, short offset) {
        return paramC.getBytes(data, offset);
    }

    @Override
    public short getP(byte[] data, short offset) {
        return paramA.getBytes(data, offset);
    }

    @Override
    public void clearKey() {
        // After this, isInitialized is false until each value is set again.
        paramA.clear();
        paramB.clear();
        paramC.clear();
    }
}
