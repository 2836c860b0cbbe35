/*
 * Drives TRFramework's lock jobs in Robolectric against a LockPeer that advertises like a BLE
 * lock. Each test first turns Bluetooth on, starts a TrSyncServer and builds a framework that is
 * authorized and has synced credentials. It then finds the peer through configureSession and opens
 * it with openDevice. Both jobs answer through callbacks, so the helpers fill test fields or
 * one-element arrays and pump the main looper with TrTestSupport.await until those are set.
 * tearDown closes devices and waits for the sync to clear before it resets the shared framework
 * and stops the server.
 */
package com.brivono.fs.trframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.le.BluetoothLeScanner;
import android.content.Intent;

import com.brivono.trserver.TrSyncServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

/** Jobs discovery (active and passive scan) and open, with its RTC update, against the lock stand-in (a GATT peer behind Robolectric's shadows). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TRFrameworkLockTest {
    private TrSyncServer server;
    /**
     * Replaced as a whole on each onDevicesFound call, so it holds the latest list rather than a
     * running total; discover requires exactly one entry.
     */
    private final ArrayList<TRDevice> found = new ArrayList<>();
    /**
     * Set only by onScanStarted; discover asserts it, so results that arrive without a reported
     * scan start fail the test.
     */
    private boolean started;

    @Before
    public void setUp() throws Exception {
        TrTestSupport.enableBluetooth();
        server = TrTestSupport.startServer();
        // setUpFramework returns false when init or authorization fails, or when the credentials
        // sync does not report success, so no test runs without the lock's cookies.
        assertTrue(TrTestSupport.setUpFramework(server));
    }

    @After
    public void tearDown() throws Exception {
        TRFramework.getInstance().closeDevices();
        // Waits, within await's limit, for any running sync to end so that the reset does not land
        // in the middle of one.
        TrTestSupport.await(() -> TRFramework.getInstance().getActiveSync() == null);
        TRFramework.resetSharedFramework(TrTestSupport.app());
        server.stop();
    }

    /**
     * Discovery driven by the peer's own advertisement at -50.
     */
    private TRDevice discover(LockPeer lock) throws Exception {
        return discover(lock, () -> lock.advertise(-50));
    }

    /**
     * Lets discover take a lambda that throws a checked exception, which Runnable cannot do.
     */
    private interface Advertiser {
        void advertise() throws Exception;
    }

    /**
     * Each round makes one advertisement and pumps the looper until a device shows up or await
     * gives up. Twenty rounds give more tries when the first advertisements go unheard.
     */
    private TRDevice discover(LockPeer lock, Advertiser advertiser) throws Exception {
        ScanOptions options = ScanOptions.create();
        options.setScanCallback(new ScanOptions.ScanCallback2() {
            @Override public void onScanStarted() { started = true; }
            @Override public void onScanStopped() { }
            @Override public void onScanFinished(boolean success, TRError error) { }
            @Override public void onDevicesFound(ArrayList<TRDevice> devices) {
                found.clear();
                found.addAll(devices);
            }
        });
        TRFramework.getInstance().configureSession(options);
        for (int i = 0; i < 20 && found.isEmpty(); i++) {
            advertiser.advertise();
            TrTestSupport.await(() -> !found.isEmpty());
        }
        assertEquals(1, found.size());
        assertTrue("discovery reported its start", started);
        return found.get(0);
    }

    /**
     * The one-element arrays let the callback lambda hand back its error and a done flag. The
     * returned element is null when the open succeeded.
     */
    private TRError[] open(TRDevice device, String pin) throws Exception {
        TRError[] result = new TRError[1];
        boolean[] done = new boolean[1];
        TRFramework.getInstance().openDevice(device, pin, (d, success, error) -> {
            result[0] = error;
            done[0] = true;
        });
        TrTestSupport.await(() -> done[0]);
        // Fails here when the callback never ran, rather than returning a null error that would
        // read as success.
        assertTrue("open completes", done[0]);
        return result;
    }

    @Test
    public void discoveryListsTheLockAndOpenUpdatesItsClockFirst() throws Exception {
        LockPeer lock = new LockPeer("00:11:22:33:44:55", TrTestSupport.SERIAL, TrTestSupport.SYSTEM_CODE, TrTestSupport.KPIN, TrTestSupport.PDA_KEY, TrTestSupport.PIN, false);
        TRDevice device = discover(lock);
        assertEquals(String.valueOf(TrTestSupport.SERIAL), device.getSerialNumber());

        assertEquals(null, open(device, TrTestSupport.PIN)[0]);
        assertEquals(1, lock.opens);
        assertTrue(lock.clockValid);
        assertTrue(server.log.contains("/tr/rtc"));
    }

    @Test
    public void wrongPinAtTheDoorIsRefused() throws Exception {
        // The peer expects 8888 while open sends TrTestSupport.PIN, which is 1234.
        LockPeer lock = new LockPeer("00:11:22:33:44:66", TrTestSupport.SERIAL, TrTestSupport.SYSTEM_CODE, TrTestSupport.KPIN, TrTestSupport.PDA_KEY, "8888", true);
        TRError error = open(discover(lock), TrTestSupport.PIN)[0];
        assertNotNull(error);
        // The lock refuses ObtainKey with status 3; the session reports 0x9000 + status.
        assertEquals(String.valueOf(0x9003), error.getExtra("TRFrameworkUnderlyingError"));
        // The refusal must leave the peer's open count at zero.
        assertEquals(0, lock.opens);
    }

    @Test
    public void passiveScanResultsReachTheScannerThroughTheManifestReceiver() throws Exception {
        LockPeer lock = new LockPeer("00:11:22:33:44:88", TrTestSupport.SERIAL, TrTestSupport.SYSTEM_CODE, TrTestSupport.KPIN, TrTestSupport.PDA_KEY, TrTestSupport.PIN, true);
        // There is no advertisement here: the scan result is packed under EXTRA_LIST_SCAN_RESULT,
        // the way Android hands batched results to a PendingIntent, and is passed straight to
        // DKPassiveScanReceiver.
        Intent results = new Intent().putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT,
                new ArrayList<>(Collections.singletonList(lock.scanResult(-50))));
        TRDevice device = discover(lock, () -> new DKPassiveScanReceiver().onReceive(TrTestSupport.app(), results));
        assertEquals(String.valueOf(TrTestSupport.SERIAL), device.getSerialNumber());
    }
}
