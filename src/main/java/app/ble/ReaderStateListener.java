package app.ble;

/** The reader mode controller as the role controllers see it. */
public interface ReaderStateListener extends ScanCycleListener {
    void onIdle();

    void onReady();

    void stopControllers();

    void onHceStarted();

    void onHceStopped();
}
