/*
 * Holds cipher text, IV and key alias. Both byte fields are decoded from Base64 on construction
 * and encoded again on request, with the line-wrapping rule chosen by Kind.
 */
package app.ble;

import android.util.Base64;

/**
 * An encrypted record: cipher text, IV and the alias of the key that made it.
 */
public final class KeyRecord {

    /** How the cipher text and IV are written as text. */
    public enum Kind {
        /**
         * NO_WRAP writes a single line, while DEFAULT breaks long output into lines. Text must be
         * decoded with the kind it was written with, and a record read as BACKUP can be written
         * out again as PRIMARY.
         */
        PRIMARY(Base64.NO_WRAP), BACKUP(Base64.DEFAULT);

        private final int flags;

        Kind(int flags) {
            this.flags = flags;
        }
    }

    private final byte[] encryptedData;
    private final byte[] iv;
    private final String alias;

    public KeyRecord(byte[] encryptedData, byte[] iv, String alias) {
        this.encryptedData = encryptedData;
        this.iv = iv;
        this.alias = alias;
    }

    public KeyRecord(String cipherText, Kind cipherKind, String iv, Kind ivKind, String alias) {
        this(decode(cipherText, cipherKind), decode(iv, ivKind), alias);
    }

    private static byte[] decode(String text, Kind kind) {
        // A null text gives null bytes instead of an exception, so a record can have no IV or
        // cipher text.
        return text == null ? null : Base64.decode(text, kind.flags);
    }

    public byte[] getEncryptedData() {
        return encryptedData;
    }

    public byte[] getIv() {
        return iv;
    }

    public String getAlias() {
        return alias;
    }

    public String cipherTextFor(Kind kind) {
        return Base64.encodeToString(encryptedData, kind.flags);
    }

    public String ivFor(Kind kind) {
        return Base64.encodeToString(iv, kind.flags);
    }
}
