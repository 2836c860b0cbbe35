/*
 * The constructor derives one AES key and keeps it for the object's life. putString and getString
 * both pass the name through storedKey, so a value written with hideKeys on is found only by an
 * instance that also has hideKeys on. Each stored string is the Base64 of a 12-byte nonce followed
 * by the GCM ciphertext and its 16-byte tag.
 */
package com.zenlatia;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared preferences whose values are AES-GCM-encrypted with a key made from a password (PBKDF2,
 * the file name as salt). With hideKeys, key names are stored as their SHA-256 hash. A value that
 * does not decrypt with the password, or was altered, reads as absent.
 */
public class EncryptedPrefs {

    private final SharedPreferences prefs;
    private final SecretKeySpec key;
    private final boolean hideKeys;

    public EncryptedPrefs(Context context, String fileName, String password, boolean hideKeys) {
        this.prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        this.hideKeys = hideKeys;
        try {
            // A null password counts as an empty one; the same password and file name always give
            // the same 32-byte key, so a later instance decrypts what an earlier one wrote.
            PBEKeySpec spec = new PBEKeySpec((password == null ? "" : password).toCharArray(),
                    fileName.getBytes(StandardCharsets.UTF_8), 1000, 256);
            byte[] raw = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            this.key = new SecretKeySpec(raw, "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * With hideKeys, a name always hashes to the same 44-character Base64 string, so lookups still
     * match while the plain name is never written.
     */
    private String storedKey(String name) {
        if (!hideKeys) return name;
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(name.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getString(String name) {
        String stored = prefs.getString(storedKey(name), null);
        if (stored == null) return null;
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are the nonce that putString wrote; the rest is ciphertext plus
            // tag, which doFinal checks. Bad Base64, a string shorter than the nonce, a wrong key
            // or altered bytes all end in the catch and read as null.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, 12));
            return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public void putString(String name, String value) {
        // A null value is not stored, so reading the name back gives null either way.
        if (value == null) {
            remove(name);
            return;
        }
        try {
            byte[] iv = new byte[12];
            // Each write gets a fresh random nonce, since GCM must not reuse a nonce with the same
            // key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] enc = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] data = new byte[12 + enc.length];
            System.arraycopy(iv, 0, data, 0, 12);
            System.arraycopy(enc, 0, data, 12, enc.length);
            prefs.edit().putString(storedKey(name), Base64.encodeToString(data, Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void remove(String name) {
        prefs.edit().remove(storedKey(name)).apply();
    }
}
