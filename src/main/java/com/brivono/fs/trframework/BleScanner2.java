/*
 * Wraps the Android LE scanner for one active or passive scan at a time; each start first stops
 * whatever scan is running, then registers one system filter per service UUID. Results from the
 * callback, or handed in by a receiver, go through handleScanResult. That method drops them unless
 * running is set, then applies a per-address ignore set and the DeviceFilter chain before telling
 * the listener. Addresses stay ignored until clearCache or forgetPeripheral.
 */
package com.brivono.fs.trframework;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import unnamed.ScanRequest;

/**
 * BLE scanner of the framework: scans for the given services, builds a BrokerPeripheral per
 * advertisement, applies the filters and reports the rest. A passive scan delivers its results
 * through a PendingIntent to a ScanReceiverBase.
 */
public class BleScanner2 {
    public interface ScannerListener {
        void onPeripheralFound(BleScanner2 scanner, UUPeripheral peripheral);
    }

    private final Context context;
    private boolean running;
    /**
     * Both start methods set active; only the PendingIntent form also sets passive, so passive
     * implies active.
     */
    private boolean active, passive;
    private PendingIntent passiveIntent;
    private ArrayList<DeviceFilter> filters;
    private ScannerListener listener;
    /**
     * Addresses a filter answered IgnoreForever for; checked before the filters, so such devices
     * skip the chain entirely.
     */
    private final HashSet<String> ignored = new HashSet<>();

    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handleScanResult(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult r : results) {
                handleScanResult(r);
            }
        }
    };

    public BleScanner2(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setRunning(boolean running) { this.running = running; }

    public boolean isActive() { return active; }

    public boolean isPassiveActive() { return passive; }

    public void clearCache() { ignored.clear(); }

    public void forgetPeripheral(String address) { ignored.remove(address); }

    private static BluetoothLeScanner leScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Null when there is no adapter or Bluetooth is off; the start methods then return without
        // scanning, leaving the flags stopScan cleared.
        return adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
    }

    private static List<ScanFilter> scanFilters(UUID[] uuids) {
        ArrayList<ScanFilter> list = new ArrayList<>();
        // A null array gives an empty filter list, which the platform treats as no filtering.
        if (uuids != null) {
            for (UUID u : uuids) {
                list.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(u)).build());
            }
        }
        return list;
    }

    public void startActiveScan(ScanRequest request, UUID[] uuids, ScanSettings settings, ArrayList<DeviceFilter> filters, ScannerListener listener) {
        // Stopping first keeps the callback and the PendingIntent from being registered together;
        // filters and listener are replaced only when a scan actually starts.
        stopScan();
        BluetoothLeScanner scanner = leScanner();
        if (scanner == null) {
            return;
        }
        this.filters = filters;
        this.listener = listener;
        scanner.startScan(scanFilters(uuids), settings, callback);
        active = true;
    }

    public void startPassiveScan(Class<?> receiver, Context ctx, ScanRequest request, UUID[] uuids, ScanSettings settings, ArrayList<DeviceFilter> filters, ScannerListener listener) {
        stopScan();
        BluetoothLeScanner scanner = leScanner();
        if (scanner == null) {
            return;
        }
        this.filters = filters;
        this.listener = listener;
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per receiver class
        // across starts; FLAG_MUTABLE lets the system add the scan results as extras.
        passiveIntent = PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, receiver), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        scanner.startScan(scanFilters(uuids), settings, passiveIntent);
        active = true;
        passive = true;
    }

    public void stopScan() {
        BluetoothLeScanner scanner = leScanner();
        if (scanner != null) {
            // A PendingIntent scan must be stopped with that same intent; a callback scan is
            // stopped only if one was started.
            if (passiveIntent != null) {
                scanner.stopScan(passiveIntent);
            } else if (active) {
                scanner.stopScan(callback);
            }
        }
        // The flags are cleared even when the adapter is off, so isActive is false after any stop.
        passiveIntent = null;
        active = false;
        passive = false;
    }

    /** One advertisement: built into a BrokerPeripheral, filtered, then reported. */
    public void handleScanResult(ScanResult result) {
        // Copied to a local so the null check and the final report use the same listener.
        ScannerListener l = listener;
        if (l == null || !running || result.getScanRecord() == null) {
            return;
        }
        BrokerPeripheral p = new BrokerPeripheral(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
        if (ignored.contains(p.getAddress())) {
            return;
        }
        if (filters != null) {
            // Filters run in list order and the first IgnoreForever or IgnoreOnce ends the check;
            // any other answer passes the peripheral on, and one that passes every filter is
            // reported.
            for (DeviceFilter f : filters) {
                DeviceFilter.FilterResult r = f.filter(p);
                if (r == DeviceFilter.FilterResult.IgnoreForever) {
                    ignored.add(p.getAddress());
                    return;
                }
                if (r == DeviceFilter.FilterResult.IgnoreOnce) {
                    return;
                }
            }
        }
        l.onPeripheralFound(this, p);
    }
}
