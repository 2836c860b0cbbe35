package unnamed;

import android.net.Uri;

/** An image request: the uri to load and the network policy flags to load it with. */
public final class Request2 {
    public final Uri uri;
    public final int networkPolicy;

    public Request2(Uri uri, int networkPolicy) {
        this.uri = uri;
        this.networkPolicy = networkPolicy;
    }
}
