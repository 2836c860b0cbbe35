package app.ble;

/** Starts (or restarts) the BLE scan of the central controller. */
public final class SessionTask implements Runnable {
    private final CentralController controller;

    public SessionTask(CentralController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.getState().getStorage().startNow();
    }
}
