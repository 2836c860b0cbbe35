/*
 * Creates RSA key pairs in the Android keystore under an alias and uses them to turn strings into
 * Base64 RSA ciphertext and back again. createKeyIfAbsent first checks hasKeyAlias, then uses the
 * API 23 spec builder or the older KeyPairGeneratorSpec path; below API 18 it creates nothing.
 * encrypt takes the public key from the entry's certificate and decrypt takes the private key.
 * Both get the entry from getKeyEntry and the cipher from getCipher, so a key must exist under the
 * alias before either is called.
 */
package com.zenlatia;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

public class KeyStoreHelper {

    public static void createKeyIfAbsent(Context ctx, String alias) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        // hasKeyAlias also returns false when the keystore cannot be loaded, so a load failure
        // leads to a creation attempt rather than a skip.
        if (hasKeyAlias(alias)) return; // A deja une clef avec ce alias
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            createKeyMarshmallow(alias, false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            createRsaKeyLegacy(ctx, alias);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static void createRsaKeyLegacy(Context ctx,String alias) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        // Create new key
        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        // The self-signed certificate is valid from now until exactly one year later.
        end.add(Calendar.YEAR, 1);
        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(ctx)
                .setAlias(alias)
                .setSubject(new X500Principal("CN=" + alias))
                .setSerialNumber(BigInteger.valueOf(Math.abs(alias.hashCode())))
                .setStartDate(start.getTime())
                .setEndDate(end.getTime()).build();

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        generator.initialize(spec);
        // The AndroidKeyStore provider stores the pair under the alias as a side effect of
        // generation, so the returned pair is not kept.
        generator.generateKeyPair();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void createKeyMarshmallow(String alias, boolean requireAuth) {
        // Create new key
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
            kpg.initialize(new KeyGenParameterSpec.Builder(alias,
                    KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                    .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                    .setBlockModes("CBC")
                    .setEncryptionPaddings("PKCS1Padding")
                    .setDigests("SHA-256", "SHA-384", "SHA-512")
                    .setUserAuthenticationRequired(requireAuth).build());
            kpg.generateKeyPair();
        } catch (NoSuchProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            // Checked generator errors are rethrown unchecked here, while the legacy path declares
            // them to its caller.
            throw new RuntimeException(e);
        }
    }

    /**
     * Encrypt the plain text using an android KeyStore
     *
     * @param alias
     * @param textToEncrypt
     * @return encrypted String
     */
    public static String encrypt(String alias, String textToEncrypt) {
        try {
            // A missing alias makes getKeyEntry return null, so this dereference throws and the
            // catch below rethrows it as a RuntimeException.
            PublicKey publicKey = getKeyEntry(alias).getCertificate().getPublicKey();
            Cipher cipher = getCipher();
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // getBytes uses the platform default charset, and decrypt rebuilds the text with new
            // String(bytes), so both sides rely on the same default.
            byte[] bytes = cipher.doFinal(textToEncrypt.getBytes());
            // A 2048-bit key gives 256 cipher bytes, which Base64 with NO_WRAP encodes as 344
            // characters without line breaks; decrypt decodes with the same flag.
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Decrypt the cypher text using an android KeyStore
     *
     * @param alias
     * @param cypherText
     * @return decrypted String
     */
    public static String decrypt(String alias,String cypherText) {
        try {
            PrivateKey privateKey = getKeyEntry(alias).getPrivateKey();
            Cipher cipher = getCipher();
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] bytes = cipher.doFinal(Base64.decode(cypherText, Base64.NO_WRAP));
            return new String(bytes);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    public static Cipher getCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
        // Builds RSA/ECB/PKCS1Padding; one cipher type serves both directions, and init picks the
        // direction.
        String transformation = String.format("%s/%s/%s",
                KeyProperties.KEY_ALGORITHM_RSA,
                KeyProperties.BLOCK_MODE_ECB,
                KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1);
        return Cipher.getInstance(transformation);
    }

    public static KeyStore.PrivateKeyEntry getKeyEntry(String alias) {
        KeyStore.PrivateKeyEntry pkEntry;
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore has to be loaded before it can be queried, and it takes no input
            // stream, hence null.
            ks.load(null);
            KeyStore.Entry entry = ks.getEntry(alias, null);
            if (entry == null) {
                return null;
            }
            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                // A non-private-key entry is reported as null, just like a missing alias or any
                // exception.
                return null;
            }
            pkEntry = (KeyStore.PrivateKeyEntry) entry;
        } catch(Exception e){
            return null;
        }
        return pkEntry;
    }

    public static boolean hasKeyAlias(String alias){
        KeyStore keyStore;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                // Returns false below API 18 and on any load or lookup exception, so false means
                // either absent or not checkable.
                return keyStore.containsAlias(alias);
            } catch (Exception e) { // because everything on the manpage of KeyStore.load is "throws Exception"
                return false;
            }
        }
        return false;
    }
}
