package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import kotlin.jvm.internal.Intrinsics;

/** Turns a scan result into a scan event and dispatches it. */
public final class ScanResultRunnable implements Runnable {
  public final AndroidBleScanController.ScanResultCallback callback;
  public final ScanResult result;

  public ScanResultRunnable(AndroidBleScanController.ScanResultCallback callback, ScanResult result) {

    this.callback = callback;
    this.result = result;
  }

  @Override
  public final void run() {
    try {
      BluetoothDevice device = this.result.getDevice();
      Intrinsics.checkExpressionValueIsNotNull(device, StringCodec.decode("", '\u00e3', '\u0005'));
      String address = device.getAddress();
      int rssi = this.result.getRssi() + AndroidBleScanController.COMPANION.rssiToLevel(this.result.getRssi());

      ScanRecord record = this.result.getScanRecord();
      if (record == null) {
        Intrinsics.throwNpe();
      }

      byte[] scanRecord = record.getBytes();
      Long timestamp = Long.valueOf(this.result.getTimestampNanos() / (long) 1000000);
      ScanEvent scanEvent = ScanEvent.create(address, rssi, scanRecord, timestamp.longValue());
      AndroidBleScanController.publishScanEvent(this.callback.outer, scanEvent);
      scanEvent.dispatch();
    } catch (SecurityException e) {
      AndroidBleScanController.getLog();
      e.getMessage();
    }

  }

}
