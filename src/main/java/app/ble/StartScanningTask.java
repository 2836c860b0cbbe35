/*
 * Wires the peripheral role for one scan configuration inside run, so every step happens on
 * whichever thread executes this task. The controller gets its context and configuration first,
 * then a reader finder built from the configuration's lock service codes. One settings object and
 * one events object, both built from that finder, are shared by the advertiser and by the object
 * the credential store creates, and both use the controller's executor. The Bluetooth receiver is
 * registered and kept before the enabled check, and the role starts here only if Bluetooth is
 * already on.
 */
package app.ble;

import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.ble.BluetoothStateChangeReceiver;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.SessionState;

import java.util.ArrayList;
import java.util.List;

import ble.PeripheralController;

/**
 * Sets the peripheral role up for a scan configuration on the BLE thread (its advertiser and GATT server built from
 * the peripheral settings), then starts it if Bluetooth is on.
 */
public final class StartScanningTask implements Runnable {

    private final PeripheralController controller;
    private final Context context;
    private final ScanConfiguration scanConfiguration;

    public StartScanningTask(PeripheralController controller, Context context, ScanConfiguration scanConfiguration) {
        this.controller = controller;
        this.context = context;
        this.scanConfiguration = scanConfiguration;
    }

    @Override
    public void run() {
        PeripheralController.setContext(controller, context);
        PeripheralController.setScanConfiguration(controller, scanConfiguration);
        // Only the map's keys are used, copied into a new list, so there is one entry per distinct
        // service code and the finder holds its own list.
        ScanSettings2 readerFinder = new ScanSettings2(new ArrayList<>(scanConfiguration.lockServiceCodeUuids().keySet()));
        PeripheralController.setReaderFinder(controller, readerFinder);
        // Each run installs a fresh ConnectionPolicy as the controller's timer.
        PeripheralController.setTimer(controller, new ConnectionPolicy());
        HandlerThreadWrapper executor = PeripheralController.getExecutor(controller);
        PeripheralSettings settings = new PeripheralSettings(readerFinder);
        PeripheralEvents events = new PeripheralEvents(controller);
        // The advertiser becomes the controller's connection listener; ScheduleTaskRunnable
        // restarts the listener it reads back from the controller.
        PeripheralController.assignConnectionListener(controller, new BleAdvertiser(context, executor, settings, events));
        // The store's factory builds its object from the same executor, context, events and
        // settings as the advertiser, and that object is opened at once, before Bluetooth's state
        // is checked.
        PeripheralController.getCredentialStore(controller).create(executor, context, events, settings).open();
        BluetoothStateChangeReceiver receiver = new BluetoothStateChangeReceiver(controller, context);
        // Registering before the check below means a state change arriving after the check still
        // reaches the receiver, which holds the controller.
        receiver.register();
        PeripheralController.setBluetoothStateReceiver(controller, receiver);
        // If Bluetooth is off, run returns with everything built and the receiver registered, but
        // onBluetoothEnabled is not called.
        if (BleSupportHelper.isBleEnabled(context)) {
            controller.onBluetoothEnabled();
        }
    }

    /**
     * What the advertiser sends and the GATT server publishes, from the peripheral settings: one channel and service
     * per lock service code, under the settings' service UUID, with their manufacturer id.
     */
    private static final class PeripheralSettings implements ConnectorSettings, ServiceProfile {
        private final ScanSettings2 settings;

        PeripheralSettings(ScanSettings2 settings) {
            this.settings = settings;
        }

        /**
         * The advertiser's retry delay is the scan interval, in milliseconds.
         */
        public long getRetryDelay() { return settings.getScanIntervalMs(); }
        public String getDeviceName() { return settings.getDeviceName(); }
        public Iterable<Integer> getChannels() { return settings.getAllowedIds(); }
        /**
         * Low-latency advertising is fixed, whatever the settings say.
         */
        public int getAdvertiseMode() { return AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY; }
        public int getTxPowerLevel() { return settings.getTxPower(); }
        public String getBaseUuid() { return settings.getServiceName(); }
        /**
         * Manufacturer data is always sent under the settings' id, but with a zero payload length
         * and every seed from getSeedA to getSeedI zero.
         */
        public boolean hasManufacturerData() { return true; }
        public int getManufacturerId() { return settings.getManufacturerId(); }
        public int getPayloadLength() { return 0; }
        public int getSeedA() { return 0; }
        public int getSeedB() { return 0; }
        public int getSeedC() { return 0; }
        public int getSeedD() { return 0; }
        public int getSeedE() { return 0; }
        public int getSeedF() { return 0; }
        public int getSeedG() { return 0; }
        public int getSeedH() { return 0; }
        public int getSeedI() { return 0; }
        /**
         * Advertising stays connectable, and no beacon UUID or data hex is given: both are null.
         */
        public boolean hasNonConnectable() { return false; }
        public String getBeaconBaseUuid() { return null; }
        public String getDataHex() { return null; }
        /**
         * Service indexes and advertised channels are the same list, and the service template is
         * the same name used as base UUID, so each channel has a matching published service;
         * characteristic and descriptor UUIDs come from getSignatureKey and getAuthName.
         */
        public List<Integer> getServiceIndexes() { return settings.getAllowedIds(); }
        public String getServiceUuidTemplate() { return settings.getServiceName(); }
        public String getCharacteristicUuidTemplate() { return settings.getSignatureKey(); }
        public String getDescriptorUuid() { return settings.getAuthName(); }
    }

    /**
     * Hands a reader that connects to the GATT server, and its session's course, to the controller; the controller takes
     * no action on the advertiser's start, stop and failure reports.
     */
    private static final class PeripheralEvents implements ConnectorControl, BleSettings {
        private final PeripheralController controller;
        /**
         * Set by createSession and read by onSessionClosed, so a close is reported with the device
         * of the latest createSession, or null if none has happened; the DeviceInfo given to
         * onSessionClosed is not used.
         */
        private ScannedDevice device;

        PeripheralEvents(PeripheralController controller) {
            this.controller = controller;
        }

        public GattCallbacks createSession(DeviceInfo info) {
            // Only the address is known here; the other two ScannedDevice fields stay null.
            device = new ScannedDevice(info.address(), null, null);
            // The controller's result goes straight back as the session's callbacks.
            return controller.connectToReader(device);
        }

        public void onStateChanged(SessionState state) { controller.onSessionStateChanged(state); }
        public void onSessionClosed(DeviceInfo info, SessionState lastState) { controller.onDisconnect2(device, lastState); }
        /**
         * The server, disconnection and control calls from here down are accepted and do nothing.
         */
        public void onServerOpened() { }
        public void onServerClosed() { }
        public void onDisconnected() { }
        public void disconnect() { }
        public void close() { }
        public void stop() { }
        public void clearCache() { }
        public void release() { }
        public void reset() { }
    }
}
