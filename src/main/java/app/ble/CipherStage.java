/*
 * Raw RSA cipher built on a BouncyCastle RSAEngine that collects input in a transient buffer one
 * block long. init checks the key and sizes the buffer, update appends to it, and doFinal appends
 * the last input, runs the whole block through the engine and resets the fill offset; init must
 * run before either of them.
 */
package app.ble;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;
import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;

public class CipherStage extends CipherBase {

	public boolean initialized;
	public AsymmetricBlockCipher cipher;
	public BlockCipherPadding digest;
	public byte mode;
	public byte[] buffer;
	public short offset;

	public CipherStage(byte mode) {

		this.mode = mode;
		switch (mode) {
		// Only mode 12 is accepted and creates an RSAEngine with no padding; any other mode fails
		// with reason 3.
		case 12:
			cipher = new RSAEngine();
			digest = null;
			break;
		default:
			CryptoException.throwIt((short) 3);
		}
	}

	@Override
	public void init(Key cipherKey, byte cipherMode, byte[] iv, short ivOff, short ivLength) throws CryptoException {
		CryptoException.throwIt((short) 1);
	}

	@Override
	public byte getMode() {

		return mode;
	}

	@Override
	public void init(Key cipherKey, byte cipherMode) throws CryptoException {

		if (cipherKey == null) {
			CryptoException.throwIt((short) 2);
		}

		if (!cipherKey.isInitialized()) {
			CryptoException.throwIt((short) 2);
		}

		// The key must implement KeyProvider, because its BouncyCastle parameters are read through
		// getKeyParameters.
		if (!(cipherKey instanceof KeyProvider)) {
			CryptoException.throwIt((short) 1);
		}

		KeyProvider provider = (KeyProvider) cipherKey;
		// A cipherMode of 2 sets the engine up for encryption; any other value sets it up for
		// decryption.
		cipher.init(cipherMode == 2, provider.getKeyParameters());

		// The buffer holds exactly one engine input block, and resetting offset discards data left
		// from an earlier init.
		buffer = JCSystem.makeTransientByteArray((short) cipher.getInputBlockSize(), (byte) 2);
		offset = 0;
		initialized = true;
	}

	@Override
	public short update(byte[] inBuffer, short inOffset, short inLength, byte[] outBuffer, short outOffset)
			throws CryptoException {


		if (!initialized) {
			CryptoException.throwIt((short) 4);
		}

		// Input must fit the space left: with a 128-byte block and offset 100, inLength 28 fills
		// it, while 29 raises reason 5.
		if (inLength > buffer.length - offset) {
			CryptoException.throwIt((short) 5);
		}

		// Util.arrayCopy returns the end offset, so offset becomes the new fill level; nothing is
		// written to outBuffer.
		offset = Util.arrayCopy(inBuffer, inOffset, buffer, offset, inLength);
		return offset;
	}

	@Override
	public short doFinal(byte[] inBuffer, short inOffset, short inLength, byte[] outBuffer, short outOffset)
			throws CryptoException {


		if (!initialized) {
			CryptoException.throwIt((short) 4);
		}

		if ((outBuffer.length - outOffset) < cipher.getOutputBlockSize()) {
			CryptoException.throwIt((short) 5);
		}


		update(inBuffer, inOffset, inLength, outBuffer, outOffset);

		// Input shorter than a block is only accepted when a padding is configured
		if (offset < cipher.getInputBlockSize() && digest == null) {
			// The constructor leaves digest null, so a partly filled block ends here with reason
			// 5.
			CryptoException.throwIt((short) 5);
		} else if (offset < cipher.getInputBlockSize()) {
			digest.addPadding(buffer, offset);
		}

		try {

			byte[] outArray = cipher.processBlock(buffer, 0, (short) buffer.length);
			Util.arrayCopy(outArray, (short) 0, outBuffer, outOffset,
					(short) outArray.length);
			// Resetting offset lets the same initialised object start a new block without calling
			// init again.
			offset = 0;
			return (short) outArray.length;

		} catch (InvalidCipherTextException bpe) {
			CryptoException.throwIt((short) 5);
		}
		return -1;
	}
}
