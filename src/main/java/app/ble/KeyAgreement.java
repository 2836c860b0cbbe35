/*
 * Pairs a public key with a private key of one algorithm family and fills both from a single
 * freshly generated Bouncy Castle key pair. A numeric keyType selects the family: 1 and 2 use RSA,
 * 3 uses DSA, and 4 and 5 use elliptic curves. Either constructor sets keyType, from the given
 * keys or directly. performKeyExchange then builds generator parameters and an engine, creates any
 * missing key through KeyFactory, and writes the public half into ownKey and the private half into
 * peerKey. keyGenerator persists between calls and is replaced only when ownKey exists or it is
 * still null.
 */
package app.ble;

import java.security.SecureRandom;

import javacard.security.CryptoException;
import javacard.security.PrivateKey;
import javacard.security.PublicKey;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.AsymmetricCipherKeyPairGenerator;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.generators.DSAKeyPairGenerator;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;

public final class KeyAgreement {
    public KeyGenerationParameters keyGenerator;
    public byte keyType;
    public AsymmetricCipherKeyPairGenerator keyEngine;
    public short keySize;
    public PublicKey ownKey;
    public PrivateKey peerKey;
    public SecureRandom random = new SecureRandom();

    // Derives the algorithm from a key's type; unknown key types leave it unchanged.
    private void applyKeyType(byte keyType) {
        // Maps a key type to an algorithm. For example, key type 6 maps to algorithm 2, and key
        // types 9 and 10 map to 4.
        int type;
        switch (keyType) {
            case 4:
            case 5:
                type = 1;
                break;
            case 6:
                type = 2;
                break;
            case 7:
            case 8:
                // Key types 7 and 8 map to algorithm 3, the DSA branch.
                this.keyType = 3;
                return;
            case 9:
            case 10:
                type = 4;
                break;
            case 11:
            case 12:
                type = 5;
                break;
            default:
                // A constructor given only unrecognised key types therefore keeps keyType 0. Both
                // createDefaultKeys and initEngine reject that value with reason 3.
                return;
        }
        this.keyType = (byte) type;
    }

    /**
     * Inverse of applyKeyType: each algorithm yields a public and a private key type. For example,
     * algorithm 2 pairs type 4 with type 6.
     */
    private void createDefaultKeys() {
        byte ownKeyType;
        byte peerKeyType;
        byte type = this.keyType;
        switch (type) {
            case 1:
                ownKeyType = 4;
                peerKeyType = 5;
                break;
            case 2:
                ownKeyType = 4;
                peerKeyType = 6;
                break;
            case 3:
                ownKeyType = 7;
                peerKeyType = 8;
                break;
            case 4:
                ownKeyType = 9;
                peerKeyType = 10;
                break;
            case 5:
                ownKeyType = 11;
                peerKeyType = 12;
                break;
            default:
                // An unknown algorithm throws reason 3. The zero assignments only satisfy definite
                // assignment.
                CryptoException.throwIt((short) 3);
                ownKeyType = 0;
                peerKeyType = 0;
                break;
        }
        PublicKey ownKey = this.ownKey;
        // A keySize of 0 is taken from an existing ownKey, so the keys created below match its
        // size.
        if (ownKey != null && this.keySize == 0) {
            this.keySize = ownKey.getSize();
        }
        // Only missing keys are created, so keys passed to the constructor are kept.
        if (this.ownKey == null) {
            this.ownKey = (PublicKey) KeyFactory.createKey(ownKeyType, this.keySize, false);
        }
        if (this.peerKey == null) {
            this.peerKey = (PrivateKey) KeyFactory.createKey(peerKeyType, this.keySize, false);
        }
    }

    private void initEngine() {
        if (this.ownKey != null) {
            // When ownKey exists, its createKeyGenerator result takes precedence. The per-type
            // fallbacks below run only while keyGenerator is still null.
            this.keyGenerator = ((BaseKeyAgreement) this.ownKey).createKeyGenerator(this.random);
        }
        byte type = this.keyType;
        if (type == 1 || type == 2) {
            if (this.keyGenerator == null) {
                this.keyGenerator = SecureChannelBase.createRsaKeyGen(this.keySize, this.random);
            }
            this.keyEngine = new RSAKeyPairGenerator();
        } else if (type == 3) {
            short size = this.keySize;
            // DSA sizes must lie between 512 and 1024 and be multiples of 64, or reason 1 is
            // thrown. For example, 576 passes this check, but the size table accepts only 512, 768
            // and 1024, so 576 works only if keyGenerator was already set.
            if (size < 512 || size > 1024 || size % 64 != 0) {
                CryptoException.throwIt((short) 1);
            }
            if (this.keyGenerator == null) {
                this.keyGenerator = DomainKeyPair.createGeneratorForSize(this.keySize, this.random);
            }
            this.keyEngine = new DSAKeyPairGenerator();
        } else if (type == 4 || type == 5) {
            if (this.keyGenerator == null) {
                this.keyGenerator = CurveKeyBase.createKeyGen(type, this.keySize, this.random);
            }
            this.keyEngine = new ECKeyPairGenerator();
        } else {
            CryptoException.throwIt((short) 3);
        }
        // The engine is built anew on each call and initialised from whichever parameters were
        // chosen above.
        this.keyEngine.init(this.keyGenerator);
    }

    public KeyAgreement(PublicKey ownKey, PrivateKey peerKey) throws CryptoException {
        // At least one key is required, and each supplied key must be a KeyProvider, or reason 1
        // is thrown.
        if (ownKey == null && peerKey == null) {
            CryptoException.throwIt((short) 1);
        }
        if (ownKey != null && !(ownKey instanceof KeyProvider)) {
            CryptoException.throwIt((short) 1);
        }
        this.ownKey = ownKey;
        if (ownKey != null) {
            applyKeyType(ownKey.getType());
        }
        if (peerKey != null && !(peerKey instanceof KeyProvider)) {
            CryptoException.throwIt((short) 1);
        }
        this.peerKey = peerKey;
        // When both keys are given, the peer key's type is applied last, so it decides keyType.
        if (peerKey != null) {
            applyKeyType(peerKey.getType());
        }
    }

    public KeyAgreement(byte keyType, short keySize) throws CryptoException {
        this.keyType = keyType;
        this.keySize = keySize;
        // Creates both keys immediately for the given algorithm and size.
        createDefaultKeys();
    }

    public final PublicKey getOwnKey() {
        return this.ownKey;
    }

    public final PrivateKey getPeerKey() {
        return this.peerKey;
    }

    public final void performKeyExchange() throws CryptoException {
        // initEngine runs before createDefaultKeys, so the generator comes from ownKey only if
        // ownKey already exists. Otherwise it comes from the per-type fallbacks.
        initEngine();
        createDefaultKeys();
        // The public half goes to ownKey and the private half to peerKey, each cast to KeyProvider
        // for the write.
        AsymmetricCipherKeyPair keyPair = this.keyEngine.generateKeyPair();
        ((KeyProvider) this.ownKey).setKeyParameters(keyPair.getPublic());
        ((KeyProvider) this.peerKey).setKeyParameters(keyPair.getPrivate());
    }
}
