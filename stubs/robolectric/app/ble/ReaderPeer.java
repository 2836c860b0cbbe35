// Stand-in for a mobile-keys door reader (the BLE device by the door), which cannot be had: it advertises through
// Robolectric's BLE scanner shadow, the way the central's scanner hears readers. Its GATT side (the APDU session) is
// not written: the app's scan stops before any reader is heard or connected (see README, hidden strings).
package app.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class ReaderPeer {
    final BluetoothDevice device;
    final int readerFlags;
    final String name;

    public ReaderPeer(String address, int readerFlags, String name) {
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        this.readerFlags = readerFlags;
        this.name = name;
    }

    /** An advertisement: flags, then manufacturer data (company id, reader flags, reader name). */
    public static byte[] advertisement(int readerFlags, String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2); out.write(0x01); out.write(0x06);
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        out.write(4 + text.length); out.write(0xFF); out.write(0x2F); out.write(0x01); out.write(readerFlags);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    /** Sends one advertisement to every active LE scan; returns how many scans heard it. */
    public int advertise(int rssi) throws Exception {
        ScanRecord record = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class)
                .invoke(null, (Object) advertisement(readerFlags, name));
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        int heard = 0;
        for (ShadowBluetoothLeScanner.ScanParams p : scanner.getActiveScans()) {
            ScanCallback cb = p.scanCallback();
            if (cb != null) {
                cb.onScanResult(1, new ScanResult(device, record, rssi, System.nanoTime()));
                heard++;
            }
        }
        return heard;
    }
}
