package app.ble;

import android.content.SharedPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CredentialStore {

    public static int multiplier;
    public static int divisor;

    private static final Logger LOG = LoggerFactory.getLogger(CredentialStore.class);

    private CredentialStore() {
    }

    static {
        divisor = 2;
        multiplier = 15;
        
        if ((multiplier + constantOne()) * multiplier % divisor != constantZero()) {
            multiplier = constantEightySix();
            divisor = constantEightySix();
        }
    }

    public static boolean saveCredentials(
            SecureDataStore dataStore, SecureDataStore dataStore2, SharedPreferences prefs) {
        dataStore.getClass();
        dataStore2.getClass();

        String mac = prefs.getString(StringCipher.decode("", '!', '\0'), null);
        String encryptedValue = prefs.getString(StringCipher.decode("", '2', '\u0004'), null);
        KeyRecord.Kind keyType = KeyRecord.Kind.PRIMARY;
        String payload = prefs.getString(StringCipher.decode("", '\u00e7', '\u0004'), null);
        KeyRecord raw = new KeyRecord(encryptedValue, keyType, payload, keyType, mac);
        KeyRecord data = dataStore2.encode(dataStore.decodeStrings(raw), mac);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(StringCipher.decode("", '\u00bb', '\u0001'), data.cipherTextFor(keyType));
        editor.putString(StringCipher.decodeKeyed("", '\u00c7', '\u00c8', '\u0003'), data.ivFor(keyType));
        editor.putString(StringCipher.decode("", '\u00fd', '\u0004'), data.getAlias());

        String secondaryEncryptedValue = prefs.getString(StringCipher.decode("", 'F', '\u0004'), null);
        if (secondaryEncryptedValue != null) {
            String secondaryMac = prefs.getString(StringCipher.decode("", '\u0082', '\u0001'), null);
            byte[] secondaryPayload = dataStore.readEntry(
                    new KeyRecord(secondaryEncryptedValue, KeyRecord.Kind.BACKUP,
                            secondaryMac, KeyRecord.Kind.BACKUP, mac));
            KeyRecord secondaryData = dataStore2.encryptData(secondaryPayload, mac);
            editor.putString(StringCipher.decodeKeyed("", '\f', '\u00e0', '\0'), secondaryData.cipherTextFor(KeyRecord.Kind.BACKUP));
            int mult = multiplier;

            if(mult * (constantOne() + mult) % constantTwo() != 0) {
                multiplier = constantEightySix();
            }

            editor.putString(StringCipher.decode("", '\u00db', '\u0002'), secondaryData.ivFor(KeyRecord.Kind.BACKUP));
        }
        boolean committed = editor.commit();
        dataStore.onSaved();
        return committed;
    }

    public static int constantTwo() {
        return 2;
    }

    public static int constantOne() {
        return 1;
    }

    public static int constantEightySix() {
        return 86;
    }

    public static int constantZero() {
        return 0;
    }
}
