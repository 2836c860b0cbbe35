package app.ble;

import java.security.SecureRandom;

import unnamed.gb0;
import unnamed.i4;
import unnamed.j4;
import unnamed.mt;
import unnamed.ne;
import unnamed.oi;

public final class KeyAgreement {
    public mt keyGenerator;
    public byte keyType;
    public j4 keyEngine;
    public short keySize;
    public DomainKeyHolder ownKey;
    public PointKeyHolder peerKey;
    public SecureRandom random = new SecureRandom();

    // Derives the algorithm from a key's type; unknown key types leave it unchanged.
    private void applyKeyType(byte keyType) {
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
                return;
        }
        this.keyType = (byte) type;
    }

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
                CryptoException.fail((short) 3);
                ownKeyType = 0;
                peerKeyType = 0;
                break;
        }
        DomainKeyHolder ownKey = this.ownKey;
        if (ownKey != null && this.keySize == 0) {
            this.keySize = ownKey.getKeySize();
        }
        if (this.ownKey == null) {
            this.ownKey = (DomainKeyHolder) KeyFactory.createKey(ownKeyType, this.keySize, false);
        }
        if (this.peerKey == null) {
            this.peerKey = (PointKeyHolder) KeyFactory.createKey(peerKeyType, this.keySize, false);
        }
    }

    private void initEngine() {
        if (this.ownKey != null) {
            this.keyGenerator = ((BaseKeyAgreement) this.ownKey).createKeyGenerator(this.random);
        }
        byte type = this.keyType;
        if (type == 1 || type == 2) {
            if (this.keyGenerator == null) {
                this.keyGenerator = RsaKeyAgreement.createRsaKeyGen(this.keySize, this.random);
            }
            this.keyEngine = new gb0();
        } else if (type == 3) {
            short size = this.keySize;
            if (size < 512 || size > 1024 || size % 64 != 0) {
                CryptoException.fail((short) 1);
            }
            if (this.keyGenerator == null) {
                this.keyGenerator = DomainKeyPair.createGeneratorForSize(this.keySize, this.random);
            }
            this.keyEngine = new ne();
        } else if (type == 4 || type == 5) {
            if (this.keyGenerator == null) {
                this.keyGenerator = SecureChannelBase.createKeyGen(type, this.keySize, this.random);
            }
            this.keyEngine = new oi();
        } else {
            CryptoException.fail((short) 3);
        }
        this.keyEngine.b(this.keyGenerator);
    }

    public KeyAgreement(DomainKeyHolder ownKey, PointKeyHolder peerKey) throws CryptoException {
        if (ownKey == null && peerKey == null) {
            CryptoException.fail((short) 1);
        }
        if (ownKey != null && !(ownKey instanceof KeyProvider)) {
            CryptoException.fail((short) 1);
        }
        this.ownKey = ownKey;
        if (ownKey != null) {
            applyKeyType(ownKey.getKeyType());
        }
        if (peerKey != null && !(peerKey instanceof KeyProvider)) {
            CryptoException.fail((short) 1);
        }
        this.peerKey = peerKey;
        if (peerKey != null) {
            applyKeyType(peerKey.getKeyType());
        }
    }

    public KeyAgreement(byte keyType, short keySize) throws CryptoException {
        this.keyType = keyType;
        this.keySize = keySize;
        createDefaultKeys();
    }

    public final DomainKeyHolder getOwnKey() {
        return this.ownKey;
    }

    public final PointKeyHolder getPeerKey() {
        return this.peerKey;
    }

    public final void performKeyExchange() throws CryptoException {
        initEngine();
        createDefaultKeys();
        i4 keyPair = this.keyEngine.a();
        ((KeyProvider) this.ownKey).importKeys(keyPair.b());
        ((KeyProvider) this.peerKey).importKeys(keyPair.a());
    }
}
