/*
 * Callback that receives a peripheral together with the result of an operation on it.
 */
package unnamed;

import com.brivono.fs.trframework.UUPeripheral;

public interface PeripheralCallback {
    void onPeripheralEvent(UUPeripheral peripheral, OperationResult result);
}
