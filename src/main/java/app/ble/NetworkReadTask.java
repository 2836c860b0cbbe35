/*
 * Wraps a NetworkReaderController and a Uri as a no-argument function. Invoking it opens the
 * network reader for that Uri synchronously and returns Unit, so the caller waits until the open
 * call returns.
 */
package app.ble;

import android.net.Uri;

import com.assaabloy.mobilekeys.api.network.NetworkReaderController;

import kotlin.Unit;
import unnamed.st;
import kotlin.jvm.functions.Function0;

public final class NetworkReadTask extends st implements Function0 {
    public final NetworkReaderController reader;
    public final Uri uri;

    public NetworkReadTask(NetworkReaderController reader, Uri uri) {
        super(0);
        this.reader = reader;
        this.uri = uri;
    }

    public final void readNetwork() {
        this.reader.openNetworkReaderSynchronous(this.uri);
    }

    @Override
    public final Object invoke() {
        NetworkReadTask.this.readNetwork();
        return Unit.INSTANCE;
    }
}
