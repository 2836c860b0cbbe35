package app.ble;

/**
 * Encrypted storage of byte records under rotating key aliases.
 */
public interface SecureStore {

    byte[] decryptData(KeyRecord keyRecord);

    KeyRecord encryptData(byte[] data, String alias);

    /** Makes a fresh key under the alias after the given one and returns that alias. */
    String resolveAlias(String alias);

    void clearAllKeys();

    boolean needsKeyRecovery();

    /** Called once the store's content has been copied to its successor. */
    default void onSaved() {
    }

    /** The two key aliases used in turn. */
    enum Alias {
        DEFAULT, ALTERNATE;

        public static Alias valueOfOrDefault(String name, Alias defaultAlias) {
            for (Alias alias : values()) {
                if (alias.name().equals(name)) {
                    return alias;
                }
            }
            return defaultAlias;
        }

        public Alias nextAlias() {
            return this == DEFAULT ? ALTERNATE : DEFAULT;
        }
    }
}
