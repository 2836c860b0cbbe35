package app.ble;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Stops the central controller and then runs the callback. While a reader session is active the stop waits: the end of
 * the session dispatches this task again (restart pending).
 */
public final class CallbackTask implements Runnable {
    private final CentralController controller;
    private final Function0<Unit> action;

    public CallbackTask(CentralController controller, Function0<Unit> action) {
        this.controller = controller;
        this.action = action;
    }

    @Override
    public void run() {
        if (action != null) {
            CentralController.setCallback(controller, action);
        }
        CentralController.ScannerState state = controller.getState();
        if (state.getReaderSource().isStateActive()) {
            CentralController.setRestartPending(controller, true);
            return;
        }
        CentralController.setRestartPending(controller, false);
        state.getStorage().stopScan();
        controller.stopScanning();
        Function0 callback = CentralController.getCallback(controller);
        CentralController.setCallback(controller, null);
        if (callback != null) {
            callback.invoke();
        }
    }
}
