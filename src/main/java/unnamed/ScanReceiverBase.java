/*
 * Receives the results of a PendingIntent BLE scan from the broadcast intent. It passes each
 * ScanResult, in list order, to the BleScanner2 that the subclass supplies.
 */
package unnamed;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivono.fs.trframework.BleScanner2;

import java.util.ArrayList;

/**
 * Receives the results of a passive (PendingIntent) BLE scan and hands them to the scanner.
 */
public abstract class ScanReceiverBase extends BroadcastReceiver {
    /**
     * A null scanner makes this broadcast's results be dropped.
     */
    public abstract BleScanner2 getScanner(Context context);

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra is absent from some broadcasts, and then results is null.
        ArrayList<ScanResult> results = intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
        BleScanner2 scanner = getScanner(context);
        if (scanner != null && results != null) {
            for (ScanResult r : results) {
                scanner.handleScanResult(r);
            }
        }
    }
}
