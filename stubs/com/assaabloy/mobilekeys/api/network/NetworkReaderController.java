/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api.network;

import android.content.Context;
import android.net.Uri;

/**
 * Opens readers over the network. The SDK's network reader protocol is not part of this build: an opening is reported
 * as not done.
 */
public class NetworkReaderController {
    private final NetworkParameters parameters = new NetworkParameters(5000);

    public NetworkReaderController(Context context) {
    }

    public NetworkParameters networkConfiguration() {
        return parameters;
    }

    public void openNetworkReader(Uri uri) {
        openNetworkReaderSynchronous(uri);
    }

    public boolean openNetworkReaderSynchronous(Uri uri) {
        return false;
    }
}
