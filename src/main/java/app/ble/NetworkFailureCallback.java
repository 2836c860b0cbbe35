package app.ble;

/** Told when a network-only opening cannot be done. */
public interface NetworkFailureCallback {
    void run();
}
