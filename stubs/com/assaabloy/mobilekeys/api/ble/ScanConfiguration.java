/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import app.ble.BleConnectionConfig;
import app.ble.ModeSource;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

/**
 * How to scan for readers and open them. A lock service code stands for one GATT service of the readers; the
 * mapping from code to UUIDs is the SDK's own and is replaced here by a fixed template (service 0000XXXX-..., XXXX =
 * 0x9800 + code, characteristic one higher).
 */
public class ScanConfiguration {
    private final Map<Integer, UuidPair> lockServiceCodeUuids;
    private final OpeningTriggerMediator rootOpeningTrigger;
    private final RssiSensitivity rssiSensitivity;
    private final ReaderScanningParams readerScanningParams = new ReaderScanningParams(new SignalFilterCreator());
    private final BleConnectionConfig readerConnectionParams = new ReaderConnectionParams();
    private final BluetoothMode bluetoothMode;
    private ModeSource.ModeListener modeListener;

    ScanConfiguration(OpeningTrigger[] triggers, int lockServiceCode, BluetoothMode bluetoothMode, RssiSensitivity sensitivity) {
        this.lockServiceCodeUuids = Collections.singletonMap(lockServiceCode, uuidPairFor(lockServiceCode));
        this.rootOpeningTrigger = new OpeningTriggerMediator(triggers, sensitivity);
        this.bluetoothMode = bluetoothMode;
        this.rssiSensitivity = sensitivity;
    }

    public static UuidPair uuidPairFor(int lockServiceCode) {
        return new UuidPair(uuid(0x9800 + lockServiceCode), uuid(0x9801 + lockServiceCode));
    }

    private static UUID uuid(int shortUuid) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    public Map<Integer, UuidPair> lockServiceCodeUuids() {
        return lockServiceCodeUuids;
    }

    public OpeningTriggerMediator getRootOpeningTrigger() {
        return rootOpeningTrigger;
    }

    public ReaderScanningParams getReaderScanningParams() {
        return readerScanningParams;
    }

    public BleConnectionConfig getReaderConnectionParams() {
        return readerConnectionParams;
    }

    public BluetoothMode bluetoothMode() {
        return bluetoothMode;
    }

    public void addModeListener(ModeSource.ModeListener listener) {
        modeListener = listener;
    }

    public void removeModeListener() {
        modeListener = null;
    }

    public boolean allowBackgroundScanning() {
        return false;
    }

    public boolean connectingToReaderStopsScanning() {
        return true;
    }

    public ScanFilter.Builder scanFilterBuilder() {
        return null;
    }

    public ScanSettings scanSettings() {
        return null;
    }

    public ScanMode scanMode() {
        return ScanMode.OPTIMIZE_POWER_CONSUMPTION;
    }

    /** How often (ms) readers no longer heard are removed. */
    public long scanCleanupInterval() {
        return 1000L;
    }

    /** How long (ms) a reader stays listed after its last advertisement. */
    public long scanTimeout() {
        return 5000L;
    }

    public RssiSensitivity rssiSensitivity() {
        return rssiSensitivity;
    }

    /** Vendor data assumed for an advertisement that carries none: a connectable reader. */
    public byte[] defaultAdvertisementVendorData() {
        return new byte[]{1};
    }

    public static class Builder {
        private final OpeningTrigger[] triggers;
        private final int lockServiceCode;
        private BluetoothMode bluetoothMode = BluetoothMode.CENTRAL;
        private RssiSensitivity rssiSensitivity = RssiSensitivity.NORMAL;

        public Builder(OpeningTrigger[] triggers, int lockServiceCode) {
            this.triggers = triggers;
            this.lockServiceCode = lockServiceCode;
        }

        public Builder setBluetoothModeIfSupported(BluetoothMode mode) {
            this.bluetoothMode = mode;
            return this;
        }

        public Builder setRssiSensitivity(RssiSensitivity sensitivity) {
            this.rssiSensitivity = sensitivity;
            return this;
        }

        public ScanConfiguration build() {
            return new ScanConfiguration(triggers, lockServiceCode, bluetoothMode, rssiSensitivity);
        }
    }

    /** LE transport on the 1M PHY, high priority while connected, MTU negotiated. */
    private static final class ReaderConnectionParams implements BleConnectionConfig {
        @Override
        public boolean autoConnect() {
            return false;
        }

        @Override
        public int transportFlags() {
            return BluetoothDevice.TRANSPORT_LE;
        }

        @Override
        public int physicalFlags() {
            return BluetoothDevice.PHY_LE_1M_MASK;
        }

        @Override
        public int getConnectionPriority() {
            return BluetoothGatt.CONNECTION_PRIORITY_HIGH;
        }

        @Override
        public boolean shouldNegotiateMtu() {
            return true;
        }
    }
}
