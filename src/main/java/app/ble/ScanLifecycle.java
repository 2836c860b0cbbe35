package app.ble;

/**
 * Stages of a scan or advertising cycle.
 */
public interface ScanLifecycle {

    void onCancel();

    void onIdleState();

    void onReady();

    void onStart();

    void onStop();

    void onPause();

    void onError();

    void onProgress(int progress);

    void onIdle();

    void onScanFinished();
}
