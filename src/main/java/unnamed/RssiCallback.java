package unnamed;

import com.brivono.fs.trframework.UUPeripheral;

/**
 * Gets the peripheral after each RSSI poll.
 */
public interface RssiCallback {
    void onRssi(UUPeripheral peripheral);
}
