package app.ble;

import android.content.Context;

/**
 * Where the SDK's statistics server is: the system property mobilekeys.server.url, else the local host.
 */
public final class ServerUrls {

    private ServerUrls() {
    }

    public static String getBaseUrl(Context context) {
        return System.getProperty("mobilekeys.server.url", "http://127.0.0.1:8080/");
    }
}
