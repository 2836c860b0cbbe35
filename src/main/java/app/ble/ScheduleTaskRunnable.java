package app.ble;

import ble.PeripheralController;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * (Re)starts the peripheral role's connector on the BLE thread, then runs the task waiting for it.
 */
public final class ScheduleTaskRunnable implements Runnable {

    private final PeripheralController controller;
    private final Function0<Unit> task;

    public ScheduleTaskRunnable(PeripheralController controller, Function0<Unit> task) {
        this.controller = controller;
        this.task = task;
    }

    @Override
    public void run() {
        PeripheralController.setPendingTasks(controller, task);
        BaseConnector connector = PeripheralController.getConnectionListenerField(controller);
        if (connector != null) {
            connector.restart();
        }
        if (task != null) {
            task.invoke();
        }
    }
}
