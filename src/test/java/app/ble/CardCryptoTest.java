/*
 * Checks the app's card-crypto classes against the same operations run through jcardsim's javacard
 * API or through the JCE. Each test builds the same key on both sides from a fixed byte pattern,
 * runs one operation, and compares the bytes. Where it can, the test then runs the inverse
 * operation and checks that it returns the input. Because every input comes from bytes(), a
 * failure gives the same data on every run.
 */
package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.util.SeosException;
import java.util.Arrays;

import javacard.security.AESKey;
import javacard.security.DESKey;
import javacard.security.KeyBuilder;
import javacard.security.RSAPrivateKey;
import javacard.security.Signature;
import javacardx.crypto.Cipher;
import org.junit.Test;

/** Card crypto against the same operations done by jcardsim (backed by BouncyCastle). */
public class CardCryptoTest {

    /**
     * Builds a deterministic byte pattern where byte i holds seed + 7*i, truncated to 8 bits. For
     * example, bytes(16, 3) starts 3, 10, 17, and bytes(37, 1) wraps at i = 37, because 1 + 259 =
     * 260 is stored as 4.
     */
    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (seed + 7 * i);
        return b;
    }

    /**
     * Reference AES-128 in jcardsim. When iv is true, it uses the same IV, bytes(16, 3), that the
     * tests give the app's ciphers. The output has the same length as the input, so in is expected
     * to be a whole number of 16-byte blocks, as the NOPAD algorithms require.
     */
    private static byte[] aes(byte alg, boolean iv, byte mode, byte[] key, byte[] in) {
        AESKey k = (AESKey) KeyBuilder.buildKey(KeyBuilder.TYPE_AES, KeyBuilder.LENGTH_AES_128, false);
        k.setKey(key, (short) 0);
        Cipher c = Cipher.getInstance(alg, false);
        if (iv) c.init(k, mode, bytes(16, 3), (short) 0, (short) 16); else c.init(k, mode);
        byte[] out = new byte[in.length];
        c.doFinal(in, (short) 0, (short) in.length, out, (short) 0);
        return out;
    }

    /**
     * Mode 13 is treated as CBC (with an IV) and 14 as ECB. Each mode must encrypt two blocks
     * exactly as jcardsim does and report 32 bytes written, and a fresh instance in decrypt mode
     * must give back the plaintext.
     */
    @Test
    public void aesCbcAndEcbMatchJcardsimBothWays() {
        byte[] key = bytes(16, 1), plain = bytes(32, 9);
        SecureKey k = (SecureKey) KeyFactory.createKey((byte) 15, (short) 128, false);
        k.setKey(key, (short) 0);
        for (byte mode : new byte[] {13, 14}) {
            boolean cbc = mode == 13;
            byte alg = cbc ? Cipher.ALG_AES_BLOCK_128_CBC_NOPAD : Cipher.ALG_AES_BLOCK_128_ECB_NOPAD;
            byte[] expected = aes(alg, cbc, Cipher.MODE_ENCRYPT, key, plain);
            ModeCipher enc = new ModeCipher(mode);
            if (cbc) enc.init(k, Cipher.MODE_ENCRYPT, bytes(16, 3), (short) 0, (short) 16); else enc.init(k, Cipher.MODE_ENCRYPT);
            byte[] out = new byte[32];
            assertEquals(32, enc.doFinal(plain, (short) 0, (short) 32, out, (short) 0));
            assertArrayEquals(expected, out);
            ModeCipher dec = new ModeCipher(mode);
            if (cbc) dec.init(k, Cipher.MODE_DECRYPT, bytes(16, 3), (short) 0, (short) 16); else dec.init(k, Cipher.MODE_DECRYPT);
            byte[] back = new byte[32];
            dec.doFinal(out, (short) 0, (short) 32, back, (short) 0);
            assertArrayEquals(plain, back);
        }
    }

    /**
     * DES MAC with ISO 9797 method 2 padding. With 24 bytes of data, which is already a multiple
     * of 8, the padding adds a whole extra block before the MAC is taken.
     */
    @Test
    public void desMacMatchesJcardsim() {
        byte[] key = bytes(8, 5), data = bytes(24, 2);
        DESKey jk = (DESKey) KeyBuilder.buildKey(KeyBuilder.TYPE_DES, KeyBuilder.LENGTH_DES, false);
        jk.setKey(key, (short) 0);
        Signature js = Signature.getInstance(Signature.ALG_DES_MAC8_ISO9797_M2, false);
        js.init(jk, Signature.MODE_SIGN);
        byte[] expected = new byte[8];
        js.sign(data, (short) 0, (short) 24, expected, (short) 0);

        SecureKey k = new SecureKey((byte) 3, (short) 64);
        k.setKey(key, (short) 0);
        CipherSession mac = new CipherSession(Signature.ALG_DES_MAC8_ISO9797_M2);
        mac.init(k, Signature.MODE_SIGN);
        byte[] out = new byte[8];
        assertEquals(8, mac.sign(data, (short) 0, (short) 24, out, (short) 0));
        assertArrayEquals(expected, out);
        // Verifying the MAC that was just made must succeed. Flipping the low bit of the first
        // data byte must then make the same MAC fail.
        mac.init(k, Signature.MODE_VERIFY);
        assertTrue(mac.verify(data, (short) 0, (short) 24, out, (short) 0, (short) 8));
        data[0] ^= 1;
        assertFalse(mac.verify(data, (short) 0, (short) 24, out, (short) 0, (short) 8));
    }

    /**
     * The MAC of (byte) 18 under an IV must equal the last cipher block of AES-CBC under that IV.
     * For 32 bytes that is bytes 16 to 31 of the two-block ciphertext.
     */
    @Test
    public void aesMacTakesAnIvOfItsBlock() {
        byte[] key = bytes(16, 1), data = bytes(32, 2);
        SecureKey k = (SecureKey) KeyFactory.createKey((byte) 15, (short) 128, false);
        k.setKey(key, (short) 0);
        CipherSession mac = new CipherSession((byte) 18);
        mac.init(k, Signature.MODE_SIGN, bytes(16, 3), (short) 0, (short) 16);
        byte[] out = new byte[16];
        assertEquals(16, mac.sign(data, (short) 0, (short) 32, out, (short) 0));
        assertArrayEquals(Arrays.copyOfRange(aes(Cipher.ALG_AES_BLOCK_128_CBC_NOPAD, true, Cipher.MODE_ENCRYPT, key, data), 16, 32), out);
    }

    /**
     * A failed MAC comparison must throw, and the message must not carry the calculated MAC as
     * hex.
     */
    @Test
    public void macMismatchKeepsTheCalculatedMacToItself() {
        byte[] calculated = bytes(8, 1);
        SeosException e = assertThrows(SeosException.class, () -> MacUtils.verifyMac(calculated, bytes(8, 2)));
        assertFalse(e.getMessage().contains(HexUtils.toHex(calculated)));
    }

    /**
     * RSA PKCS#1 v1.5 signatures are deterministic, so a byte-for-byte match with jcardsim's
     * signature over the same private key proves the same computation. getOwnKey is used as the
     * public half and getPeerKey as the private half.
     */
    @Test
    public void rsaKeyPairSignsLikeJcardsim() {
        KeyAgreement pair = new KeyAgreement((byte) 1, (short) 512);
        pair.performKeyExchange();
        SecureChannelBase pub = (SecureChannelBase) pair.getOwnKey(), priv = (SecureChannelBase) pair.getPeerKey();
        assertTrue(pub.isInitialized() && priv.isInitialized());
        byte[] msg = bytes(40, 11);
        CryptoSession signer = new CryptoSession(Signature.ALG_RSA_SHA_PKCS1);
        signer.init(priv, Signature.MODE_SIGN);
        // A 512-bit modulus gives 64-byte signatures; the (byte) -47 session must report the same
        // length.
        assertEquals(64, signer.getMacLength());
        CryptoSession recovery = new CryptoSession((byte) -47);
        recovery.init(priv, Signature.MODE_SIGN);
        assertEquals(64, recovery.getMacLength());
        byte[] sig = new byte[64];
        assertEquals(64, signer.doFinal(msg, (short) 0, (short) 40, sig, (short) 0));

        byte[] mod = new byte[64], exp = new byte[64];
        RSAPrivateKey jk = (RSAPrivateKey) KeyBuilder.buildKey(KeyBuilder.TYPE_RSA_PRIVATE, KeyBuilder.LENGTH_RSA_512, false);
        // getModulus and getExponent return the number of bytes written, and that count sizes the
        // copy into the jcardsim key.
        jk.setModulus(mod, (short) 0, priv.getModulus(mod, (short) 0));
        jk.setExponent(exp, (short) 0, priv.getExponent(exp, (short) 0));
        Signature js = Signature.getInstance(Signature.ALG_RSA_SHA_PKCS1, false);
        js.init(jk, Signature.MODE_SIGN);
        byte[] expected = new byte[64];
        js.sign(msg, (short) 0, (short) 40, expected, (short) 0);
        assertArrayEquals(expected, sig);

        CryptoSession verifier = new CryptoSession(Signature.ALG_RSA_SHA_PKCS1);
        verifier.init(pub, Signature.MODE_VERIFY);
        assertTrue(verifier.verifyFinal(msg, (short) 0, (short) 40, sig, (short) 0, (short) 64));
    }

    /**
     * With whole blocks, the data-at-rest cipher must match plain AES-CBC with a zero IV. With 37
     * bytes (two blocks plus 5), the output must stay 37 bytes and decrypt back, which plain CBC
     * without padding cannot do.
     */
    @Test
    public void dataAtRestCipherStealsTheLastBlock() throws Exception {
        byte[] key = bytes(16, 4);
        CryptoBlockCipher cipher = new CryptoBlockCipher() {
            public byte[] getKeyMaterial() { return key.clone(); }
            public void reset() { }
        };
        byte[] whole = bytes(32, 1);
        javax.crypto.Cipher jce = javax.crypto.Cipher.getInstance("AES/CBC/NoPadding");
        jce.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"), new javax.crypto.spec.IvParameterSpec(new byte[16]));
        assertArrayEquals(jce.doFinal(whole), cipher.encrypt(whole));
        byte[] odd = bytes(37, 9);
        byte[] sealed = cipher.encrypt(odd);
        assertEquals(37, sealed.length);
        assertArrayEquals(odd, cipher.decrypt(sealed));
    }

    /**
     * CipherStage (byte) 12 must compute m^e mod n with no padding. The 63-byte input is shorter
     * than the 64-byte modulus, whose top bit is set, so m is always below n.
     */
    @Test
    public void rsaBlockIsTextbookRsaAndComesBack() {
        KeyAgreement pair = new KeyAgreement((byte) 1, (short) 512);
        pair.performKeyExchange();
        SecureChannelBase pub = (SecureChannelBase) pair.getOwnKey();
        byte[] mod = new byte[64], exp = new byte[64];
        java.math.BigInteger n = new java.math.BigInteger(1, java.util.Arrays.copyOf(mod, pub.getModulus(mod, (short) 0)));
        java.math.BigInteger e = new java.math.BigInteger(1, java.util.Arrays.copyOf(exp, pub.getExponent(exp, (short) 0)));
        byte[] block = bytes(63, 21);
        CipherStage enc = new CipherStage((byte) 12);
        enc.init(pub, Cipher.MODE_ENCRYPT);
        byte[] sealed = new byte[64];
        assertEquals(64, enc.doFinal(block, (short) 0, (short) 63, sealed, (short) 0));
        assertEquals(new java.math.BigInteger(1, block).modPow(e, n), new java.math.BigInteger(1, sealed));
        // The same 63 bytes fed as 20 + 20 through update and the last 23 through doFinal, written
        // at offset 1, must give the single-call result.
        byte[] again = new byte[65];
        enc.update(block, (short) 0, (short) 20, again, (short) 0);
        enc.update(block, (short) 20, (short) 20, again, (short) 0);
        assertEquals(64, enc.doFinal(block, (short) 40, (short) 23, again, (short) 1));
        assertArrayEquals(sealed, Arrays.copyOfRange(again, 1, 65));
        // Decrypting with the private half must restore the original 63-byte block.
        CipherStage dec = new CipherStage((byte) 12);
        dec.init(pair.getPeerKey(), Cipher.MODE_DECRYPT);
        byte[] back = new byte[63];
        dec.doFinal(sealed, (short) 0, (short) 64, back, (short) 0);
        assertArrayEquals(block, back);
    }
}
