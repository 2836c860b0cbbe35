package app.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkChangeReceiver extends BroadcastReceiver implements NetworkMonitor {

    private static final Logger log = LoggerFactory.getLogger(NetworkChangeReceiver.class);

    private final Context context;
    private NetworkListener listener;

    public NetworkChangeReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void start(NetworkListener listener) {
        Objects.requireNonNull(listener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(StringDecoder.decode("",
                '\u00b0', '\u0001'));
        context.registerReceiver(this, filter);
        this.listener = listener;
    }

    @Override
    public void stop() {
        context.unregisterReceiver(this);
        listener = null;
    }

    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(StringDecoder.decodeKeyed("",
                        'x', '\u009c', '\u0003'));
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();
        return isConnected;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null && isNetworkAvailable()) {
            listener.onNetworkChanged();
        }
    }
}
