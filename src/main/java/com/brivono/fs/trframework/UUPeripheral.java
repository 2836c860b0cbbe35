/*
 * Holds one scanned device. The constructor and readJson both set the fields, parse the raw
 * advertisement into service UUIDs, name and manufacturer data, then call two empty hooks that
 * subclasses may override. On the GATT side it keeps one BluetoothGatt and a connection state.
 * Each operation stores its callback by characteristic UUID and starts a one-shot TimerManager
 * timer named from the address and operation. The system callback, a failed start or the timer
 * each go through one finish method that cancels the timer and removes the callback. RSSI polling
 * uses a repeating timer named the same way.
 */
package com.brivono.fs.trframework;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import unnamed.CharacteristicCallback;
import unnamed.JsonUtils2;
import unnamed.NotifyCallback;
import unnamed.NumberUtils;
import unnamed.OperationResult;
import unnamed.PeripheralCallback;
import unnamed.PeripheralListener;
import unnamed.RssiCallback;

/**
 * A scanned BLE peripheral (its advertisement) and the GATT client link to it, over Android's
 * Bluetooth classes. Every GATT operation reports once to its callback: the result, or a timeout.
 */
public class UUPeripheral {
    public enum ConnectionState { Connecting, Connected, Disconnecting, Disconnected }

    /**
     * Standard Client Characteristic Configuration descriptor; writing it switches the
     * peripheral's notifications on or off.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    protected BluetoothDevice device;
    protected int rssi;
    protected byte[] scanRecord;
    protected byte[] manufacturerData;
    protected String advertisedName;
    /**
     * Each entry is two advertisement bytes as hex text, in the order they appear.
     */
    protected final ArrayList<String> serviceUuids = new ArrayList<>();

    private BluetoothGatt gatt;
    private ConnectionState state = ConnectionState.Disconnected;
    private PeripheralListener connectListener;
    private PeripheralCallback discoverCallback;
    private RssiCallback rssiCallback;
    /**
     * All three maps are keyed by characteristic UUID, so a second operation on the same
     * characteristic replaces the callback of the first.
     */
    private final HashMap<UUID, CharacteristicCallback> notifyCallbacks = new HashMap<>();
    private final HashMap<UUID, CharacteristicCallback> pendingWrites = new HashMap<>();
    private final HashMap<UUID, CharacteristicCallback> pendingNotifyStates = new HashMap<>();

    public UUPeripheral() {
    }

    public UUPeripheral(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        parseScanRecord();
        // The hook gets an empty array, not null, when the advertisement had no 0xFF structure.
        parseManufacturingData(manufacturerData != null ? manufacturerData : new byte[0]);
        finishParsing();
    }

    /** Splits the advertisement into its AD structures: 16-bit service UUIDs, local name, manufacturer data. */
    private void parseScanRecord() {
        serviceUuids.clear();
        manufacturerData = null;
        advertisedName = null;
        // Each AD structure is a length byte counting the type byte and the data, then the type,
        // then len-1 data bytes. For example 03 03 A7 FE has length 3 and type 0x03, with data A7
        // FE, and the next structure starts at i+4.
        int i = 0;
        while (scanRecord != null && i + 1 < scanRecord.length) {
            int len = scanRecord[i] & 0xFF;
            // A zero length marks the end of the data, and a length running past the array stops
            // parsing, keeping what was already read.
            if (len == 0 || i + 1 + len > scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            int start = i + 2, end = i + 1 + len;
            // 0x02 and 0x03 are the incomplete and complete 16-bit UUID lists; each two-byte pair
            // becomes one entry.
            if (type == 0x02 || type == 0x03) {
                for (int j = start; j + 1 < end + 1 && j + 2 <= end; j += 2) {
                    serviceUuids.add(NumberUtils.toHexString(scanRecord, j, 2));
                }
            } else if (type == 0x08 || type == 0x09) {
                advertisedName = new String(scanRecord, start, end - start);
            } else if (type == 0xFF) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(scanRecord, start, end - start);
                manufacturerData = out.toByteArray();
            }
            i = end;
        }
    }

    public void parseManufacturingData(byte[] data) {
    }

    public void finishParsing() {
    }

    /** True when the advertisement lists the 16-bit service UUID, given as its bytes in hex ("A7FE"). */
    public boolean hasServiceUuid(String uuid) {
        for (String s : serviceUuids) {
            if (s.equalsIgnoreCase(uuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The advertised name wins; the device's own name is used only when the advertisement had
     * none.
     */
    public String getName() { return advertisedName != null ? advertisedName : device != null ? device.getName() : null; }
    public String getAddress() { return device != null ? device.getAddress() : null; }
    public String getMacAddress() { return getAddress(); }
    public String getIdentifier() { return getAddress(); }
    public String getDeviceId() { return getAddress(); }
    public int getRssi() { return rssi; }
    public byte[] getScanRecord() { return scanRecord; }
    public byte[] getBeaconData() { return manufacturerData; }

    public List<BluetoothGattService> getDiscoveredServices() {
        // Empty list, not null, when no link is open.
        return gatt != null ? gatt.getServices() : new ArrayList<BluetoothGattService>();
    }

    public ConnectionState getConnectionState(Context context) { return state; }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonUtils2.put(json, "address", getAddress());
        JsonUtils2.put(json, "rssi", rssi);
        JsonUtils2.put(json, "scanRecord", NumberUtils.encodeBytes(scanRecord));
        return json;
    }

    /**
     * Restores what toJson wrote: the device is rebuilt from the address through the default
     * adapter, and the scan record is parsed again.
     */
    public void readJson(JSONObject json) {
        String address = JsonUtils2.getString(json, "address");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter or an address the device stays null, so getAddress returns null and
        // the timer names built from it read "null_...".
        device = address != null && adapter != null ? adapter.getRemoteDevice(address) : null;
        Integer r = JsonUtils2.getInt(json, "rssi");
        // A missing rssi becomes 0.
        rssi = r != null ? r : 0;
        scanRecord = NumberUtils.decodeBytes(JsonUtils2.getString(json, "scanRecord"));
        parseScanRecord();
        parseManufacturingData(manufacturerData != null ? manufacturerData : new byte[0]);
        finishParsing();
    }

    /** Forgets every pending operation callback. */
    public void reset() {
        // Timers already running are left alone; when they fire they find no callback and report
        // nothing.
        synchronized (pendingWrites) { pendingWrites.clear(); }
        synchronized (pendingNotifyStates) { pendingNotifyStates.clear(); }
        discoverCallback = null;
    }

    /** Stops RSSI polling. */
    public void stop() {
        rssiCallback = null;
        TimerManager.cancel(rssiTimerName());
    }

    /**
     * For identifier "A" this gives "A_RssiPoll". It is one name per device, so a second connect
     * replaces the first poll timer.
     */
    private String rssiTimerName() { return String.format(Locale.US, "%s_RssiPoll", getIdentifier()); }

    /** Polls the RSSI every interval ms and reports each reading. */
    public void connect(Context context, long interval, RssiCallback callback) {
        rssiCallback = callback;
        // On each tick, a read started on a connected link reports through onReadRemoteRssi;
        // otherwise the callback is told at once with the last known rssi.
        new TimerManager(rssiTimerName(), interval, true, null, (timer, param) -> {
            RssiCallback cb = rssiCallback;
            if (cb == null) {
                return;
            }
            if (gatt != null && state == ConnectionState.Connected && gatt.readRemoteRssi()) {
                return;
            }
            cb.onRssi(this);
        }).start();
    }

    // ---- GATT link, driven by PeripheralConnector ----

    public void openGatt(Context context, long timeout, PeripheralListener listener) {
        connectListener = listener;
        state = ConnectionState.Connecting;
        // autoConnect false asks for a direct LE connection; every event comes to gattCallback.
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        // If the link is still Connecting when this fires, it is closed and the listener gets a
        // timeout.
        TimerManager.schedule(timerName("connect"), timeout, null, (t, p) -> {
            if (state == ConnectionState.Connecting) {
                closeGatt(OperationResult.timeout());
            }
        });
    }

    public void closeGatt(OperationResult result) {
        TimerManager.cancel(timerName("connect"));
        // gatt is taken and nulled first, so later calls return at once and the listener gets only
        // one result.
        BluetoothGatt g = gatt;
        if (g == null) {
            return;
        }
        state = ConnectionState.Disconnected;
        gatt = null;
        g.disconnect();
        g.close();
        PeripheralListener l = connectListener;
        connectListener = null;
        if (l != null) {
            l.onPeripheralUpdated(this, result);
        }
    }

    private String timerName(String op) { return String.format(Locale.US, "%s_%s", getIdentifier(), op); }

    public void discoverServices(long timeout, PeripheralCallback callback) {
        // Fails at once, with no timer, when there is no connected link.
        if (gatt == null || state != ConnectionState.Connected) {
            callback.onPeripheralEvent(this, OperationResult.notConnected());
            return;
        }
        discoverCallback = callback;
        // The timer starts before discovery, so even an immediate result finds a timer to cancel.
        TimerManager.schedule(timerName("discover"), timeout, null, (t, p) -> finishDiscovery(OperationResult.timeout()));
        if (!gatt.discoverServices()) {
            finishDiscovery(OperationResult.failed("discoverServices"));
        }
    }

    private void finishDiscovery(OperationResult result) {
        TimerManager.cancel(timerName("discover"));
        PeripheralCallback cb = discoverCallback;
        discoverCallback = null;
        if (cb != null) {
            cb.onPeripheralEvent(this, result);
        }
    }

    /** Turns notifications of the characteristic on or off; notifyCallback then gets every changed value. */
    public void setNotifyState(BluetoothGattCharacteristic c, boolean enable, long timeout, CharacteristicCallback notifyCallback, CharacteristicCallback callback) {
        // The local notification setting comes first; if it fails, or there is no link, the
        // descriptor is never written.
        if (gatt == null || !gatt.setCharacteristicNotification(c, enable)) {
            callback.onCharacteristic(this, c, gatt == null ? OperationResult.notConnected() : OperationResult.failed("setCharacteristicNotification"));
            return;
        }
        if (enable) {
            notifyCallbacks.put(c.getUuid(), notifyCallback);
        } else {
            notifyCallbacks.remove(c.getUuid());
        }
        BluetoothGattDescriptor cccd = c.getDescriptor(CCCD);
        // Without a CCCD the local setting is all that can be done, so success (a null result) is
        // reported at once.
        if (cccd == null) {
            callback.onCharacteristic(this, c, null);
            return;
        }
        // Stored before the write starts, so the descriptor callback can find it.
        synchronized (pendingNotifyStates) { pendingNotifyStates.put(c.getUuid(), callback); }
        // The characteristic UUID is part of the timer name, giving each characteristic its own
        // timeout.
        TimerManager.schedule(timerName("cccd" + c.getUuid()), timeout, c, (t, p) -> finishNotifyState(c, OperationResult.timeout()));
        cccd.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(cccd)) {
            finishNotifyState(c, OperationResult.failed("writeDescriptor"));
        }
    }

    private void finishNotifyState(BluetoothGattCharacteristic c, OperationResult result) {
        TimerManager.cancel(timerName("cccd" + c.getUuid()));
        CharacteristicCallback cb;
        synchronized (pendingNotifyStates) { cb = pendingNotifyStates.remove(c.getUuid()); }
        if (cb != null) {
            cb.onCharacteristic(this, c, result);
        }
    }

    public void writeValue(BluetoothGattCharacteristic c, byte[] data, long timeout, CharacteristicCallback callback) {
        write(c, data, timeout, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, callback);
    }

    public void writeValueWithoutResponse(BluetoothGattCharacteristic c, byte[] data, long timeout, CharacteristicCallback callback) {
        write(c, data, timeout, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, callback);
    }

    private void write(BluetoothGattCharacteristic c, byte[] data, long timeout, int type, CharacteristicCallback callback) {
        // A null link or characteristic fails at once with notConnected.
        if (gatt == null || c == null) {
            callback.onCharacteristic(this, c, OperationResult.notConnected());
            return;
        }
        synchronized (pendingWrites) { pendingWrites.put(c.getUuid(), callback); }
        TimerManager.schedule(timerName("write" + c.getUuid()), timeout, c, (t, p) -> finishWrite(c, OperationResult.timeout()));
        // The write type and value sit on the characteristic object, so both must be set before
        // writeCharacteristic reads them.
        c.setWriteType(type);
        c.setValue(data);
        if (!gatt.writeCharacteristic(c)) {
            finishWrite(c, OperationResult.failed("writeCharacteristic"));
        }
    }

    private void finishWrite(BluetoothGattCharacteristic c, OperationResult result) {
        TimerManager.cancel(timerName("write" + c.getUuid()));
        CharacteristicCallback cb;
        synchronized (pendingWrites) { cb = pendingWrites.remove(c.getUuid()); }
        if (cb != null) {
            cb.onCharacteristic(this, c, result);
        }
    }

    /** Nothing is queued beyond the pending operations, so a flush completes at once. */
    public void flush(NotifyCallback callback) {
        callback.onComplete(this, true);
    }

    private static OperationResult resultOf(String method, int status) {
        // Null means success throughout: GATT_SUCCESS maps to null, and any other status to
        // gattFailed with the method name.
        return status == BluetoothGatt.GATT_SUCCESS ? null : OperationResult.gattFailed(method, status);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // A connect event counts only while Connecting; after a timeout close the state is
            // Disconnected and the event is ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED && state == ConnectionState.Connecting) {
                TimerManager.cancel(timerName("connect"));
                state = ConnectionState.Connected;
                if (connectListener != null) {
                    connectListener.onPeripheralAttached(UUPeripheral.this);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt != null) {
                // A disconnect while a link is held closes it: a clean status reports
                // disconnected, any other the GATT failure status.
                closeGatt(status == BluetoothGatt.GATT_SUCCESS ? OperationResult.disconnected() : OperationResult.gattFailed("onConnectionStateChange", status));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            finishDiscovery(resultOf("discoverServices", status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            // The descriptor's characteristic is the key under which setNotifyState stored the
            // pending callback.
            finishNotifyState(d.getCharacteristic(), resultOf("writeDescriptor", status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            finishWrite(c, resultOf("writeCharacteristic", status));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // A null result marks a value update; the characteristic itself carries the new value.
            CharacteristicCallback cb = notifyCallbacks.get(c.getUuid());
            if (cb != null) {
                cb.onCharacteristic(UUPeripheral.this, c, null);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
            // A failed read keeps the previous rssi, but the poll callback is still told.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                rssi = value;
            }
            RssiCallback cb = rssiCallback;
            if (cb != null) {
                cb.onRssi(UUPeripheral.this);
            }
        }
    };
}
