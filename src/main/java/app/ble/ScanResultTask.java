package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import unnamed.hs;

public final class ScanResultTask implements Runnable {

    public final BleScanner.ScanResultHandler owner;
    public final ScanResult result;

    public ScanResultTask(BleScanner.ScanResultHandler scanResultHandler, ScanResult result) {
        owner = scanResultHandler;
        this.result = result;
    }

    @Override
    public final void run() {
        try {
            ScanResult scanResult = result;
            BluetoothDevice device = scanResult.getDevice();
            int correction = BleScanner.COMPANION.correctionFor(scanResult.getRssi());
            hs.b(device, StringDecoder.decode("", '\u0081', '|', '\u0001'));
            String address = device.getAddress();
            int rssi = result.getRssi() + correction;
            ScanRecord scanRecord = result.getScanRecord();
            if (scanRecord == null) {
                hs.l();
            }
            // Timestamp is converted from nanoseconds to milliseconds.
            ScanEvent create = ScanEvent.create(address, rssi, scanRecord.getBytes(), result.getTimestampNanos()/1000000L);

            BleScanner.publishScanEvent(owner.scanner, create);

            create.dispatch();
        } catch (SecurityException e) {
            BleScanner.getLog();
            e.getMessage();
        }
    }
}
