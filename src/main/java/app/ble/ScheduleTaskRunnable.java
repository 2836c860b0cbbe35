package app.ble;

import ble.PeripheralController;

import unnamed.go0;
import unnamed.zm;

/**
 * (Re)starts the peripheral role's connector on the BLE thread, then runs the task waiting for it.
 */
public final class ScheduleTaskRunnable implements Runnable {

    private final PeripheralController controller;
    private final zm<go0> task;

    public ScheduleTaskRunnable(PeripheralController controller, zm<go0> task) {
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
