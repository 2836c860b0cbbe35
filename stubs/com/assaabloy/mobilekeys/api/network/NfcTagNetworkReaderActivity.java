/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api.network;

import android.app.Activity;

/** Opens a network reader from an NFC tag; openings through it can be switched off. */
public class NfcTagNetworkReaderActivity extends Activity {
    public static final class Companion {
        private static boolean enabled = true;

        public static void setEnabled(boolean value) {
            enabled = value;
        }

        public static boolean isEnabled() {
            return enabled;
        }
    }
}
