/*
 * Wraps raw key bytes in a byte container and turns them into cipher objects: the constructor
 * picks the container from the inherited keyType, the set methods fill it, and createKey and
 * getKeyParameters read it back only once it holds data.
 */
package app.ble;

import java.security.SecureRandom;

import com.licel.jcardsim.crypto.ByteContainer;
import javacard.security.AESKey;
import javacard.security.CryptoException;
import javacard.security.DESKey;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.params.KeyParameter;

public class SecureKey extends BaseKeyAgreement implements DESKey, AESKey {

    /**
     * Holds the raw key bytes; it stays null when the constructor gets a key type outside 1–3 and
     * 13–15.
     */
    public ByteContainer engine;

    /**
     * Throws CryptoException with reason 2 until key bytes are set, then returns a new engine
     * chosen by type and size, carrying no key material itself.
     */
    public BlockCipher createKey() throws CryptoException {

        if (!engine.isInitialized()) {
            CryptoException.throwIt((short) 2);
        }

        BlockCipher result = null;

        switch (keyType) {
            case 13:
            case 14:
            case 15:
                result = new AESEngine();
                break;

            case 1:
            case 2:
            case 3:
                // Types 1–3 pick by bit length: 64 gives single DES, 128 or 192 give triple DES,
                // and any other size leaves the result null.
                if (keySize == 64) {
                    result = new DESEngine();
                }
                if (keySize == 128 || keySize == 192) {
                    result = new DESedeEngine();
                }
                break;

            default:
                break;
        }

        return result;
    }


    @Override
    public boolean isInitialized() {
        return engine.isInitialized();
    }


    public SecureKey(byte keyType, short keySize) {

        this.keySize = keySize;
        this.keyType = keyType;

        // Types pair up (1 with 13, 2 with 14, 3 with 15), so each pair gets the same container
        // setting.
        switch (this.keyType) {
            case 1:
            case 13:
                this.engine = new ByteContainer((byte) 1);
                break;

            case 2:
            case 14:
                engine = new ByteContainer((byte) 2);
                break;

            case 3:
            case 15:
                this.engine = new ByteContainer((byte) 0);
                break;

            default:
                break;
        }
    }

    @Override
    public KeyGenerationParameters createKeyGenerator(SecureRandom random) {
        return null;
    }

    /**
     * Returns this key's raw value.
     * @return the raw key.
     */
    @Override
    public CipherParameters getKeyParameters() throws CryptoException {
        if (!this.engine.isInitialized()) {
            CryptoException.throwIt((short) 2);
        }
        return new KeyParameter(this.engine.getBytes((byte) 1));
    }



    /**
     * Initializes a key with a raw key value.
     * @param key a buffer for a raw key.
     * @param offset the start offset within <em>key</em> where the key starts.
     * @param length the length of key.
     */
    public void writeData(byte[] key, short offset, short length)
            throws CryptoException, NullPointerException, ArrayIndexOutOfBoundsException {
        this.engine.setBytes(key, offset, length);
    }

    @Override
    public void setKey(byte[] key, short offset) throws CryptoException, NullPointerException, ArrayIndexOutOfBoundsException {
        // Length comes from the bit size, so a 128-bit key copies 16 bytes from offset; the buffer
        // must hold that many.
        this.engine.setBytes(key, offset, (short)(this.keySize / 8));
    }

    @Override
    public byte getKey(byte[] raw, short offset) {
        return (byte)this.engine.getBytes(raw, offset);
    }

    @Override
    public void setKeyParameters(CipherParameters key) {
        // The cast accepts only a KeyParameter; other CipherParameters raise ClassCastException.
        this.engine.setBytes(((KeyParameter)key).getKey());
    }

    @Override
    public void clearKey() {
        this.engine.clear();
    }
}
