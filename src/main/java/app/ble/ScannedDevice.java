/*
 * Tracks one scanned BLE device. Each scan event replaces the stored advertisement and name, and
 * sends the raw RSSI through a smoothing filter. The filtered value then sets a coarse movement
 * direction. Equality and hashing use only the device address.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.ble.Device;
import com.assaabloy.mobilekeys.api.ble.Movement;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.assaabloy.mobilekeys.api.ble.filter.AmnesiacArmaSignalFilter;
import com.assaabloy.mobilekeys.api.ble.filter.SignalFilter;

public class ScannedDevice extends Device {

    /**
     * Minimum change in filtered RSSI, in dBm, needed to report TOWARDS or AWAY.
     */
    private static final int MOVEMENT_THRESHOLD = 15;

    public ScanTarget advertisement;
    private boolean hasSignal = false;
    private final RssiFilter filteredSignal;
    private Movement movement = Movement.STATIC;
    /**
     * Reference RSSI for movement detection. It starts at Integer.MIN_VALUE and changes only when
     * a movement is reported.
     */
    private int lastRssi = Integer.MIN_VALUE;

    public ScannedDevice(String deviceId, String deviceName, ScanTarget advertisement) {
        this(deviceId, deviceName, advertisement, new AmnesiacArmaSignalFilter(0.6D, 2000L));
    }

    public ScannedDevice(String deviceId, String deviceName, ScanTarget advertisement, SignalFilter filter) {
        super(deviceId, deviceName);
        this.advertisement = advertisement;
        this.filteredSignal = new RssiFilter(filter);
    }

    /**
     * The reference moves only when the threshold is crossed, so small steps add up. With a
     * reference of -70, a reading of -60 gives delta 10 and STATIC with no reference change. A
     * later reading of -54 gives delta 16 and TOWARDS.
     */
    private void updateMovement(int rssi) {
        int delta = rssi - this.lastRssi;
        if (delta > MOVEMENT_THRESHOLD) {
            this.movement = Movement.TOWARDS;
            this.lastRssi = rssi;
        } else if (delta < -MOVEMENT_THRESHOLD) {
            this.movement = Movement.AWAY;
            this.lastRssi = rssi;
        } else {
            this.movement = Movement.STATIC;
        }
    }

    public ScanTarget getAdvertisement() {
        return this.advertisement;
    }

    public void markSignalReady() {
        this.hasSignal = true;
    }

    public RssiFilter getFilteredSignal() {
        return this.filteredSignal;
    }

    public void onRssi(int rssi, long timestamp, RssiSensitivity sensitivity) {
        // Readings of zero or above are dropped. They leave the filter and the movement state
        // unchanged.
        if (rssi < 0) {
            this.filteredSignal.update(rssi, timestamp, sensitivity);
            int filteredRssi = this.filteredSignal.getFilteredRssi();
            this.updateMovement(filteredRssi);
        }
    }

    public boolean isSignalReady() {
        return this.hasSignal;
    }

    public void updateFrom(ScanEvent scanEvent, ScanTarget advertisement, RssiSensitivity sensitivity) {
        int rssi = scanEvent.getRssi();
        long timestamp = scanEvent.getTimestamp();
        // The advertisement and name are replaced before the RSSI is processed, even when the
        // reading is later ignored.
        this.advertisement = advertisement;
        this.setName(advertisement.getName());
        this.onRssi(rssi, timestamp, sensitivity);
    }

    public Movement getMovement() {
        return this.movement;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            boolean equal = false;
            if (!(other instanceof ScannedDevice)) {
                return equal;
            } else {
                // Two devices are equal when their addresses are equal, which matches hashCode.
                Device deviceOther = (ScannedDevice) other;
                equal = this.address().equals(deviceOther.address());
            }

            return equal;
        }
    }

    @Override
    public int hashCode() {
        return address().hashCode();
    }

}
