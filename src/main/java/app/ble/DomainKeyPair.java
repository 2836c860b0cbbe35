package app.ble;

import java.math.BigInteger;
import java.security.SecureRandom;

import unnamed.ma;
import unnamed.me;
import unnamed.mt;
import unnamed.oe;
import unnamed.pe;
import unnamed.se;

public class DomainKeyPair extends BaseKeyAgreement implements DomainKeyPairApi {
    public boolean compressed;
    public ByteBuffer2 paramA = new ByteBuffer2();
    public ByteBuffer2 paramB = new ByteBuffer2();
    public ByteBuffer2 paramC = new ByteBuffer2();

    public DomainKeyPair(byte keyType, short keySize) {
        this.keySize = keySize;
        this.keyType = keyType;
    }

    public DomainKeyPair(oe keyParams) {
        this(keyParams.a() ? (byte) 8 : (byte) 7, (short) keyParams.b().b().bitLength());
        importKeys(keyParams);
    }

    public static mt createGeneratorForSize(short size, SecureRandom random) {
        BigInteger p = null;
        int seedLength;
        BigInteger a;
        BigInteger b;
        BigInteger seed;
        if (size != 512) {
            if (size != 768) {
                if (size != 1024) {
                    CryptoException.fail((short) 1);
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
        return new me(random, new pe(p, a, b, new se(seed.toByteArray(), seedLength)));
    }

    @Override
    public void setParamA(byte[] data, short offset, short length) throws CryptoException {
        paramA.loadRange(data, offset, length);
    }

    @Override
    public void setParamB(byte[] data, short offset, short length) throws CryptoException {
        paramB.loadRange(data, offset, length);
    }

    @Override
    public boolean isComplete() {
        return paramA.isInitialized() && paramB.isInitialized()
                && paramC.isInitialized();
    }

    @Override
    public mt createKeyGenerator(SecureRandom random) {
        if (isComplete()) {
            return new me(random,
                    new pe(paramA.toBigInteger(),
                    paramB.toBigInteger(),
                    paramC.toBigInteger()));
        }
        return createGeneratorForSize(keySize, random);
    }

    @Override
    public ma exportKeys() {
        if (!isComplete()) {
            CryptoException.fail((short) 2);
        }
        return new oe(compressed,
                new pe(paramA.toBigInteger(),
                paramB.toBigInteger(), paramC.toBigInteger()));
    }

    @Override
    public void setParamC(byte[] data, short offset, short length) throws CryptoException {
        paramC.loadRange(data, offset, length);
    }

    @Override
    public void importKeys(ma params) {
        ByteBuffer2 paramA = this.paramA;
        oe keyParams = (oe) params;
        paramA.setValue(keyParams.b().b());
        paramB.setValue(keyParams.b().c());
        paramC.setValue(keyParams.b().a());
    }

    @Override
    public short writeParamB(byte[] data, short offset) {
        return paramB.copyTo(data, offset);
    }

    @Override
    public short writeParamC(byte[] data, short offset) {
        return paramC.copyTo(data, offset);
    }

    @Override
    public short writeParamA(byte[] data, short offset) {
        return paramA.copyTo(data, offset);
    }

    @Override
    public void clearParams() {
        paramA.wipe();
        paramB.wipe();
        paramC.wipe();
    }
}
