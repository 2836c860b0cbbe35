package app.ble;

/**
 * Watches network connectivity and tells its listener when the network comes back.
 */
public interface NetworkMonitor {

    void start(NetworkListener listener);

    void stop();

    boolean isNetworkAvailable();
}
