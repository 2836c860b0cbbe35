/*
 * Callback pair: one for when a peripheral attaches, and one for an update that carries an
 * operation result.
 */
package unnamed;

import com.brivono.fs.trframework.UUPeripheral;

public interface PeripheralListener {
    void onPeripheralAttached(UUPeripheral peripheral);

    void onPeripheralUpdated(UUPeripheral peripheral, OperationResult result);
}
