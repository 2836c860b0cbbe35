package unnamed;

import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * The state of the phone's Bluetooth adapter.
 */
public final class BluetoothUtils {
    /** BluetoothAdapter.STATE_*, or null when the phone has no adapter. */
    public static Integer getAdapterState(Context context) {
        BluetoothManager m = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return m == null || m.getAdapter() == null ? null : m.getAdapter().getState();
    }
}
