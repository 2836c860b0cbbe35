/*
 * Holds an RSA private key in CRT form as five byte containers and converts it between the Java
 * Card getters and setters and BouncyCastle's RSAPrivateCrtKeyParameters. Each get or set method
 * forwards to one container: coefficientA holds P, coefficientB Q, generatorX DP1, generatorY DQ1
 * and order PQ. The key counts as initialized only when all five containers are set, and only then
 * can getKeyParameters build the BouncyCastle form.
 */
package app.ble;

import com.licel.jcardsim.crypto.ByteContainer;
import javacard.security.CryptoException;
import javacard.security.RSAPrivateCrtKey;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

public class SignatureParams extends SecureChannelBase implements RSAPrivateCrtKey {
    public ByteContainer coefficientA;
    public ByteContainer coefficientB;
    public ByteContainer generatorX;
    public ByteContainer generatorY;
    public ByteContainer order;


    @Override
    public void setQ(byte[] bArr, short s, short s2) throws CryptoException {
        this.coefficientB.setBytes(bArr, s, s2);
    }

    @Override
    public short getDQ1(byte[] dest, short destOffset) {
        return this.generatorY.getBytes(dest, destOffset);
    }


    @Override
    public void setDP1(byte[] source, short sourceOffset, short sourceLength) throws CryptoException {
        this.generatorX.setBytes(source, sourceOffset, sourceLength);
    }

    @Override
    public void setP(byte[] bArr, short s, short s2) throws CryptoException {
        this.coefficientA.setBytes(bArr, s, s2);
    }

    @Override
    public short getPQ(byte[] dest, short destOffset) {
        return this.order.getBytes(dest, destOffset);
    }

    /**
     * Creates an empty key of the given size; all five components must be set before isInitialized
     * returns true.
     */
    public SignatureParams(short size) {
        super(true, size);
        this.keyType = 6;
        this.coefficientA = new ByteContainer();
        this.coefficientB = new ByteContainer();
        this.generatorX = new ByteContainer();
        this.generatorY = new ByteContainer();
        this.order = new ByteContainer();
    }

    /**
     * The superclass receives the modulus and private exponent as RSAKeyParameters, then
     * setKeyParameters copies the five CRT values into the containers.
     */
    public SignatureParams(RSAPrivateCrtKeyParameters params) {
        super(new RSAKeyParameters(true, params.getModulus(), params.getExponent()));
        this.keyType = 6;
        coefficientA = new ByteContainer();
        coefficientB = new ByteContainer();
        generatorX = new ByteContainer();
        generatorY = new ByteContainer();
        order = new ByteContainer();
        setKeyParameters(params);
    }

    @Override
    public boolean isInitialized() {
        return coefficientA.isInitialized() &&
                coefficientB.isInitialized() &&
                generatorX.isInitialized() &&
                generatorY.isInitialized() &&
                order.isInitialized();
    }

    @Override
    public CipherParameters getKeyParameters() {
        // Throws reason 2 when any container is unset, rather than building parameters from
        // partial data.
        if (!isInitialized()) {
            CryptoException.throwIt((short) 2);
        }
        // The modulus is rebuilt as P times Q, so 61 and 53 give 3233. The public and private
        // exponents are passed as null, so the result carries only the modulus and the CRT values.
        return new RSAPrivateCrtKeyParameters(
                coefficientA.getBigInteger().multiply(coefficientB.getBigInteger()),
                null,
                null,
                coefficientA.getBigInteger(),
                coefficientB.getBigInteger(),
                generatorX.getBigInteger(),
                generatorY.getBigInteger(),
                order.getBigInteger()
                );
    }

    @Override
    public void setPQ(byte[] source, short sourceOffset, short sourceLength) throws CryptoException {
        this.order.setBytes(source, sourceOffset, sourceLength);
    }

    @Override
    public short getDP1(byte[] dest, short destOffset) {
        return this.generatorX.getBytes(dest, destOffset);
    }

    @Override
    public short getQ(byte[] dest, short destOffset) {
        return this.coefficientB.getBytes(dest, destOffset);
    }

    @Override
    public void setDQ1(byte[] bArr, short s, short s2) throws CryptoException {
        this.generatorY.setBytes(bArr, s, s2);
    }

    @Override
    public void setKeyParameters(CipherParameters keyParameters) {
        // The argument is cast to RSAPrivateCrtKeyParameters on this first step, so any other
        // parameter type throws ClassCastException before any container changes.
        this.coefficientA.setBigInteger(((RSAPrivateCrtKeyParameters) keyParameters).getP());
        this.coefficientB.setBigInteger(((RSAPrivateCrtKeyParameters) keyParameters).getQ());
        this.generatorX.setBigInteger(((RSAPrivateCrtKeyParameters) keyParameters).getDP());
        this.generatorY.setBigInteger(((RSAPrivateCrtKeyParameters) keyParameters).getDQ());
        this.order.setBigInteger(((RSAPrivateCrtKeyParameters) keyParameters).getQInv());
    }

    @Override
    public short getP(byte[] dest, short destOffset) {
        return this.coefficientA.getBytes(dest, destOffset);
    }

    @Override
    public void clearKey() {
        // Clears the superclass state first, then each of the five CRT containers.
        super.clearKey();
        this.coefficientA.clear();
        this.coefficientB.clear();
        this.generatorX.clear();
        this.generatorY.clear();
        this.order.clear();
    }
}
