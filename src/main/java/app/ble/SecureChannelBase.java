package app.ble;

import java.math.BigInteger;
import java.security.SecureRandom;

import unnamed.KeyGenParams;
import unnamed.KeyParams;
import unnamed.RsaKeyGenParams;
import unnamed.RsaKeyParams;

/**
 * Key holding a modulus and an exponent, flagged as private or public.
 */
public class SecureChannelBase extends BaseKeyAgreement implements ModulusExponentKey,  KeyExchangeParty {

    public boolean extended;
    public ByteBuffer2 localKey = new ByteBuffer2();
    public ByteBuffer2 remoteKey = new ByteBuffer2();

    public SecureChannelBase(boolean extended, short keySize) {
        this.extended = extended;
        this.keySize = keySize;
        this.variant = extended ? (byte) 5 : (byte) 4;
    }

    public SecureChannelBase(RsaKeyParams param) {

        this(param.isPrivate(), (short) param.getModulus().bitLength());
        setKeyParameters(param);
    }


    public static KeyGenParams createRsaKeyGen(short size, SecureRandom rand) {
        return new RsaKeyGenParams(new BigInteger("10001", 16), rand, size, 80);
    }


    @Override
    public short wrapRemoteKey(byte[] outBuffer, short outOffset) {

        return remoteKey.copyTo(outBuffer, outOffset);
    }

    @Override
    public void loadRemoteKey(byte[] inBuffer, short inOffset, short inLength) throws CryptoException {

        remoteKey.loadRange(inBuffer, inOffset, inLength);
    }

    @Override
    public boolean isInitialized() {
        return localKey.isInitialized() && remoteKey.isInitialized();
    }

    @Override
    public KeyGenParams createKeyGenerator(SecureRandom random) {

        if (extended || !localKey.isInitialized()) {

            return createRsaKeyGen(keySize, random);
        }

        return new RsaKeyGenParams(localKey.toBigInteger(), random, keySize, 80);
    }


    @Override
    public KeyParams getKeyParameters() {

        if (!isInitialized()) {
            CryptoException.throwIt((short) 2);

        }
        return new RsaKeyParams(extended, remoteKey.toBigInteger(), localKey.toBigInteger());
    }


    @Override
    public short wrapLocalKey(byte[] outBuffer, short outOffset) {

        return localKey.copyTo(outBuffer, outOffset);
    }

    @Override
    public void loadLocalKey(byte[] inBuffer, short inOffset, short inLength) throws CryptoException {

        localKey.loadRange(inBuffer, inOffset, inLength);
    }

    @Override
    public void setKeyParameters(KeyParams params) {

        remoteKey.setValue(((RsaKeyParams)params).getModulus());
        localKey.setValue(((RsaKeyParams)params).getExponent());
    }

    @Override
    public void clearKey() {

        localKey.wipe();
        remoteKey.wipe();
    }


}
