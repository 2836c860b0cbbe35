/*
 * Covers two parts of the central (scanning) role. The first is the reader registry, which merges
 * scan events by address, smooths the signal, orders readers by it and drops those not heard
 * within the timeout, reporting each change to listeners. The second is the platform scanner,
 * whose start attempt is checked to leave no scan running. Both tests record callbacks as strings
 * in one shared list, so assertions check both content and order.
 */
package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;

import org.robolectric.RuntimeEnvironment;

import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator;
import com.assaabloy.mobilekeys.api.ble.TapOpeningTrigger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The central role's scanner and reader list (J26). */
@RunWith(com.touchcamp.AppRunner.class)
public class CentralScanTest {
    /**
     * Callback log shared by the listeners built in registry() and the scan session, in arrival
     * order.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Builds a registry whose reader and range callbacks append to events. Its configuration has a
     * single tap trigger, and its work goes to a new handler thread.
     */
    private FilteredReaderFactory registry() {
        ScanConfiguration config = new ScanConfiguration.Builder(
                new OpeningTrigger[]{new TapOpeningTrigger(RuntimeEnvironment.getApplication())}, 1).build();
        ScanControlListener readers = new ScanControlListener() {
            @Override public void onReaderAppeared(ScannedDevice d) { events.add("appeared " + d.getName()); }
            @Override public void onReaderUpdated(ScannedDevice d) { events.add("updated " + d.getName()); }
            @Override public void onReaderDisappeared(ScannedDevice d) { events.add("gone " + d.getName()); }
        };
        ScanCycleListener cycle = new ScanCycleListener() {
            @Override public void onReadersInRange() { events.add("in range"); }
            @Override public void onNoReadersInRange() { events.add("none in range"); }
        };
        return new FilteredReaderFactory(config, HandlerThreadWrapper.startNew("registry"), readers, cycle, new SignalFilterCreator());
    }

    @Test
    public void readersAreListedBySignalAndDroppedWhenSilent() {
        FilteredReaderFactory registry = registry();
        // A second event from the same address updates the existing reader instead of adding one,
        // so there are two readers and a trailing "updated" event.
        Reader door = registry.addOrUpdate(ScanEvent.create("AA:00:00:00:00:01", -60, ReaderPeer.advertisement(1, "Door 12"), 1000L));
        registry.addOrUpdate(ScanEvent.create("AA:00:00:00:00:02", -50, ReaderPeer.advertisement(3, "Gate"), 1000L));
        Reader again = registry.addOrUpdate(ScanEvent.create("AA:00:00:00:00:01", -40, ReaderPeer.advertisement(1, "Door 12"), 1500L));

        assertEquals("Door 12", door.getName());
        assertEquals(-60, (int) door.getFilteredSignal().getRssi());
        // filtered: -60 + 0.6 * (-40 - -60)
        assertEquals(-48, (int) again.getFilteredSignal().getRssi());
        // Door 12 is listed first because its filtered signal of -48 is stronger than Gate's -50.
        // The second entry is Gate, advertised with 3, which the test expects to report network
        // support.
        List<Reader> listed = registry.getDevices();
        assertEquals("Door 12", listed.get(0).getName());
        assertTrue(listed.get(1).isNetworkSupported());
        // The first reader seen also raises "in range", and it comes before its own "appeared"
        // event.
        assertEquals(events.subList(0, 4), List.of("in range", "appeared Door 12", "appeared Gate", "updated Door 12"));

        // heard last at 1000 (Gate) and 1500 (Door 12); a reader is dropped 5 s (scan timeout) after it was last heard
        registry.removeExpired(6200L);
        // At 6200, Gate was last heard 5200 ms ago, past the 5000 ms timeout, while Door 12 was
        // heard 4700 ms ago and stays.
        assertEquals(List.of("gone Gate"), events.subList(4, events.size()));
        registry.removeExpired(7000L);
        // At 7000, Door 12 is 5500 ms old and goes, and the list becoming empty raises "none in
        // range" after the last removal.
        assertEquals(List.of("gone Gate", "gone Door 12", "none in range"), events.subList(4, events.size()));
        assertTrue(registry.getDevices().isEmpty());
    }

    /**
     * The LE scan never starts: the scanner asks for the system's BluetoothManager under a hidden service name, gets
     * nothing, and tries again later. (A reader advertising through the Bluetooth shadows is therefore never heard.)
     */
    @Test
    public void scanDoesNotStartBecauseTheBluetoothServiceNameIsHidden() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and an enabled adapter are set up so that only the scanner's own lookup can
        // keep the scan from starting.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        List<ScanEvent> heard = new ArrayList<>();
        ScanSession session = new ScanSession() {
            @Override public void startScanning() { events.add("started"); }
            @Override public void stopScanning() { events.add("stopped"); }
            @Override public void onScanResult(ScanEvent event) { heard.add(event); }
        };
        HandlerThreadWrapper thread = HandlerThreadWrapper.startNew("scan");
        AndroidBleScanController scanner = new AndroidBleScanController(app, thread, session,
                new ScanConfiguration.Builder(new OpeningTrigger[0], 1).build());
        // The thread runs posted tasks in order, so the latch task runs only after any work that
        // startNow had posted there. The checks below therefore see the state after that attempt.
        scanner.startNow();
        CountDownLatch ran = new CountDownLatch(1);
        thread.post(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));

        // Neither the scanner, the platform shadow nor the session callbacks may show a scan.
        assertFalse(scanner.isScanActive());
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
        assertTrue(events.isEmpty() && heard.isEmpty());
        thread.quit();
    }
}
