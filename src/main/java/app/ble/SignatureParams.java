package app.ble;

import unnamed.KeyParameters;
import unnamed.RsaCrtKeyParameters;
import unnamed.RsaKeyParameters;

public class SignatureParams extends RsaKeyAgreement implements CrtPrivateKey {
    public ByteBuffer2 coefficientA;
    public ByteBuffer2 coefficientB;
    public ByteBuffer2 generatorX;
    public ByteBuffer2 generatorY;
    public ByteBuffer2 order;


    @Override
    public void setCoefficientB(byte[] bArr, short s, short s2) throws CryptoOperationException {
        this.coefficientB.loadRange(bArr, s, s2);
    }

    @Override
    public short getGeneratorY(byte[] dest, short destOffset) {
        return this.generatorY.copyTo(dest, destOffset);
    }


    @Override
    public void setGeneratorX(byte[] source, short sourceOffset, short sourceLength) throws CryptoOperationException {
        this.generatorX.loadRange(source, sourceOffset, sourceLength);
    }

    @Override
    public void setCoefficientA(byte[] bArr, short s, short s2) throws CryptoOperationException {
        this.coefficientA.loadRange(bArr, s, s2);
    }

    @Override
    public short getOrder(byte[] dest, short destOffset) {
        return this.order.copyTo(dest, destOffset);
    }

    public SignatureParams(short size) {
        super(true, size);
        this.keyType = 6;
        this.coefficientA = new ByteBuffer2();
        this.coefficientB = new ByteBuffer2();
        this.generatorX = new ByteBuffer2();
        this.generatorY = new ByteBuffer2();
        this.order = new ByteBuffer2();
    }

    public SignatureParams(RsaCrtKeyParameters params) {
        super(new RsaKeyParameters(true, params.getModulus(), params.getExponent()));
        this.keyType = 6;
        coefficientA = new ByteBuffer2();
        coefficientB = new ByteBuffer2();
        generatorX = new ByteBuffer2();
        generatorY = new ByteBuffer2();
        order = new ByteBuffer2();
        setKeyParameters(params);
    }

    @Override
    public boolean isKeyReady() {
        return coefficientA.isInitialized() &&
                coefficientB.isInitialized() &&
                generatorX.isInitialized() &&
                generatorY.isInitialized() &&
                order.isInitialized();
    }

    @Override
    public KeyParameters getKeyParameters() {
        if (!isKeyReady()) {
            CryptoOperationException.raise((short) 2);
        }
        return new RsaCrtKeyParameters(
                coefficientA.toBigInteger().multiply(coefficientB.toBigInteger()),
                null,
                null,
                coefficientA.toBigInteger(),
                coefficientB.toBigInteger(),
                generatorX.toBigInteger(),
                generatorY.toBigInteger(),
                order.toBigInteger()
                );
    }

    @Override
    public void setOrder(byte[] source, short sourceOffset, short sourceLength) throws CryptoOperationException {
        this.order.loadRange(source, sourceOffset, sourceLength);
    }

    @Override
    public short getGeneratorX(byte[] dest, short destOffset) {
        return this.generatorX.copyTo(dest, destOffset);
    }

    @Override
    public short getCoefficientB(byte[] dest, short destOffset) {
        return this.coefficientB.copyTo(dest, destOffset);
    }

    @Override
    public void setGeneratorY(byte[] bArr, short s, short s2) throws CryptoOperationException {
        this.generatorY.loadRange(bArr, s, s2);
    }

    @Override
    public void setKeyParameters(KeyParameters keyParameters) {
        this.coefficientA.setValue(((RsaCrtKeyParameters) keyParameters).getP());
        this.coefficientB.setValue(((RsaCrtKeyParameters) keyParameters).getQ());
        this.generatorX.setValue(((RsaCrtKeyParameters) keyParameters).getDP());
        this.generatorY.setValue(((RsaCrtKeyParameters) keyParameters).getDQ());
        this.order.setValue(((RsaCrtKeyParameters) keyParameters).getQInv());
    }

    @Override
    public short getCoefficientA(byte[] dest, short destOffset) {
        return this.coefficientA.copyTo(dest, destOffset);
    }

    @Override
    public void clearKey() {
        super.clearKey();
        this.coefficientA.wipe();
        this.coefficientB.wipe();
        this.generatorX.wipe();
        this.generatorY.wipe();
        this.order.wipe();
    }
}
