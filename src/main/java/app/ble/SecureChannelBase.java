/*
 * RSA key that can act as a public or a private key: remoteKey holds the modulus, localKey holds
 * the exponent, and the extended flag marks the key as private. It converts to and from
 * BouncyCastle RSAKeyParameters and supplies RSA key-generation settings.
 */
package app.ble;

import java.math.BigInteger;
import java.security.SecureRandom;

import com.licel.jcardsim.crypto.ByteContainer;
import javacard.security.CryptoException;
import javacard.security.RSAPrivateKey;
import javacard.security.RSAPublicKey;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;

/**
 * Key holding a modulus and an exponent, flagged as private or public.
 */
public class SecureChannelBase extends BaseKeyAgreement implements RSAPublicKey,  RSAPrivateKey {

    /**
     * True for a private key; it selects key type 5 instead of 4 and is passed as the isPrivate
     * argument of RSAKeyParameters.
     */
    public boolean extended;
    public ByteContainer localKey = new ByteContainer();
    public ByteContainer remoteKey = new ByteContainer();

    public SecureChannelBase(boolean extended, short keySize) {
        this.extended = extended;
        this.keySize = keySize;
        this.keyType = extended ? (byte) 5 : (byte) 4;
    }

    public SecureChannelBase(RSAKeyParameters param) {

        // The size is the modulus bit length, so a 2048-bit modulus gives keySize 2048.
        this(param.isPrivate(), (short) param.getModulus().bitLength());
        setKeyParameters(param);
    }


    public static KeyGenerationParameters createRsaKeyGen(short size, SecureRandom rand) {
        // Uses public exponent 0x10001, which is 65537, with certainty 80.
        return new RSAKeyGenerationParameters(new BigInteger("10001", 16), rand, size, 80);
    }


    @Override
    public short getModulus(byte[] outBuffer, short outOffset) {

        return remoteKey.getBytes(outBuffer, outOffset);
    }

    @Override
    public void setModulus(byte[] inBuffer, short inOffset, short inLength) throws CryptoException {

        remoteKey.setBytes(inBuffer, inOffset, inLength);
    }

    @Override
    public boolean isInitialized() {
        return localKey.isInitialized() && remoteKey.isInitialized();
    }

    @Override
    public KeyGenerationParameters createKeyGenerator(SecureRandom random) {

        // Private keys, and keys with no exponent set yet, get the default exponent; otherwise the
        // stored exponent becomes the public exponent for generation.
        if (extended || !localKey.isInitialized()) {

            return createRsaKeyGen(keySize, random);
        }

        return new RSAKeyGenerationParameters(localKey.getBigInteger(), random, keySize, 80);
    }


    @Override
    public CipherParameters getKeyParameters() {

        // Both the modulus and the exponent must be set, otherwise reason 2 is thrown.
        if (!isInitialized()) {
            CryptoException.throwIt((short) 2);

        }
        return new RSAKeyParameters(extended, remoteKey.getBigInteger(), localKey.getBigInteger());
    }


    @Override
    public short getExponent(byte[] outBuffer, short outOffset) {

        return localKey.getBytes(outBuffer, outOffset);
    }

    @Override
    public void setExponent(byte[] inBuffer, short inOffset, short inLength) throws CryptoException {

        localKey.setBytes(inBuffer, inOffset, inLength);
    }

    @Override
    public void setKeyParameters(CipherParameters params) {

        // Only the modulus and the exponent are copied; the extended flag keeps the value it got
        // at construction.
        remoteKey.setBigInteger(((RSAKeyParameters)params).getModulus());
        localKey.setBigInteger(((RSAKeyParameters)params).getExponent());
    }

    @Override
    public void clearKey() {

        localKey.clear();
        remoteKey.clear();
    }


}
