package app.ble;

/** Stops the running BLE scan of the central controller and starts it again. */
public final class StopScanTask implements Runnable {
    private final CentralController controller;

    public StopScanTask(CentralController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.getState().getStorage().restartScanNow();
    }
}
