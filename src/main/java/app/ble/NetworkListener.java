package app.ble;

/**
 * Told when a network connection became available.
 */
public interface NetworkListener {

    void onNetworkChanged();
}
