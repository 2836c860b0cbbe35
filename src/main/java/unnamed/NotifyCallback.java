package unnamed;

import com.brivono.fs.trframework.UUPeripheral;

/**
 * Completion of a peripheral flush.
 */
public interface NotifyCallback {
    void onComplete(UUPeripheral peripheral, boolean success);
}
