package app.ble;

import android.net.Uri;

import com.assaabloy.mobilekeys.api.network.NetworkReaderController;

import unnamed.go0;
import unnamed.st;
import unnamed.zm;

public final class NetworkReadTask extends st implements zm {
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
        return go0.a;
    }
}
