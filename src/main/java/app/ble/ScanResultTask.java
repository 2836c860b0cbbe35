package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import kotlin.jvm.internal.Intrinsics;

public final class ScanResultTask implements Runnable {

    public final AndroidBleScanController.ScanResultCallback owner;
    public final ScanResult result;

    public ScanResultTask(AndroidBleScanController.ScanResultCallback scanResultHandler, ScanResult result) {
        owner = scanResultHandler;
        this.result = result;
    }

    @Override
    public final void run() {
        try {
            ScanResult scanResult = result;
            BluetoothDevice device = scanResult.getDevice();
            int correction = AndroidBleScanController.COMPANION.rssiToLevel(scanResult.getRssi());
            Intrinsics.checkExpressionValueIsNotNull(device, StringDecoder.decode("", '\u0081', '|', '\u0001'));
            String address = device.getAddress();
            int rssi = result.getRssi() + correction;
            ScanRecord scanRecord = result.getScanRecord();
            if (scanRecord == null) {
                Intrinsics.throwNpe();
            }
            // Timestamp is converted from nanoseconds to milliseconds.
            ScanEvent create = ScanEvent.create(address, rssi, scanRecord.getBytes(), result.getTimestampNanos()/1000000L);

            AndroidBleScanController.publishScanEvent(owner.outer, create);

            create.dispatch();
        } catch (SecurityException e) {
            AndroidBleScanController.getLog();

            e.getMessage();
        }
    }
}
