package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;

import com.touchcamp.R;
import com.touchcamp.StartApp;
import com.zenlatia.lock.LockActivity;
import com.zenlatia.lock.LockScreens;

import org.robolectric.RuntimeEnvironment;

import com.assaabloy.mobilekeys.api.EndpointSetupConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.BleScanService;
import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.filter.AmnesiacArmaSignalFilter;
import com.assaabloy.mobilekeys.api.hce.HceService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.DoorLockManager;


/** The mobile-keys central path (J26): from the lock screen through DoorLockManager and the SDK entry (MobileKeysApi) to app.ble. */
@RunWith(com.touchcamp.AppRunner.class)
public class MobileKeysCentralTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // one scan service per process: a service started by an earlier test of this JVM counts as running
        KeyScanService.getServiceStarted().set(false);
    }


    /** The SDK as the app initializes it (DoorLockManager.initialize). */
    private ReaderConnectionController initialized() {
        DoorLockManager.getInstance().initialize(app);
        return MobileKeysApi.getInstance().getReaderConnectionController();
    }

    /** Runs the scan service as the host does for the started intent; returns what ended its BLE thread. */
    private Throwable runScanService(Intent started, ServiceController<BleScanService>[] service) throws Exception {
        AtomicReference<Throwable> ended = new AtomicReference<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> ended.set(e));
        try {
            service[0] = Robolectric.buildService(BleScanService.class, started).create();
            try {
                service[0].startCommand(0, 1);
            } catch (IllegalStateException e) {
                // the BLE thread may end before onStartCommand's last post to it, which Robolectric then fails
                if (!chain(e).contains("Looper thread has died")) throw e;
            }
            Field thread = HandlerThreadWrapper.class.getDeclaredField("thread");
            thread.setAccessible(true);
            Thread ble = (Thread) thread.get(KeyScanService.getKeyStore(service[0].get()));
            ble.join(5000);
            assertFalse(ble.isAlive());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return ended.get();
    }

    /** A throwable and its causes, with their stacks. */
    static String chain(Throwable e) {
        StringBuilder out = new StringBuilder();
        for (; e != null; e = e.getCause()) out.append(e).append(Arrays.toString(e.getStackTrace()));
        return out.toString();
    }

    @Test
    public void enableHceTurnsOnCardEmulationAndNfcParametersAreTheConfiguredOnes() {
        ReaderConnectionController controller = initialized();
        controller.enableHce();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, HceService.class)));
        assertFalse(controller.getNfcParameters().attemptNfcWithScreenOff());
        assertEquals(1, controller.getNfcParameters().numberOfNfcTransactionsNeeded());
        controller.disableHce();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, HceService.class)));
    }

    /**
     * J21 with mobile keys: the stay's portal lock link opens the lock screen, which lists the
     * endpoint's key and starts scanning. The scan service's BLE thread ends in ScanStarter, where the connector class
     * cannot be initialised (BleConnection's descriptor UUID is a hidden string), so no LE scan starts, a reader
     * advertising through the shadows is not heard, and the screen waits at "hold your phone against the lock".
     */
    @Test
    public void scanFromTheLockScreenEndsWhereTheDescriptorUuidIsHidden() throws Exception {
        LockActivity screen = LockScreens.fromPortal("LAC-2002");
        assertEquals(DoorLockManager.TAG, screen.getIntent().getStringExtra("vendor"));
        View window = screen.getWindow().getDecorView();
        // the site login set the endpoint up with the stay's invitation code; its key is listed: ready to open
        assertTrue(StartApp.runUntil(() -> StartApp.visibleTexts(window).contains(app.getString(R.string.label_doorlock_touch_to_open)), 5000));

        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null && !started.getComponent().getClassName().equals(BleScanService.class.getName())) { }
        assertNotNull(started);
        ServiceController<BleScanService>[] service = new ServiceController[1];
        Throwable ended = runScanService(started, service);
        assertEquals("Scan des serrures à proximité", shadowOf(shadowOf(service[0].get()).getLastForegroundNotification()).getContentTitle());
        // the connector class could not be initialised in ScanStarter: BleConnection's UUID.fromString("") fails
        assertTrue(ended instanceof LinkageError && chain(ended).contains("ScanStarter.run"));
        assertTrue(chain(assertThrows(LinkageError.class, () -> Class.forName("app.ble.BleConnection", true,
                getClass().getClassLoader()))).contains("Invalid UUID string"));

        assertEquals(0, new ReaderPeer("AA:00:00:00:03:05", 1, "Door 305").advertise(-50));
        assertEquals(0, MobileKeysApi.getInstance().getReaderConnectionController().countReaders());
        screen.findViewById(R.id.btn_open_door).performClick();
        StartApp.runUntil(() -> false, 300);
        assertTrue(StartApp.visibleTexts(window).contains(app.getString(R.string.label_doorlock_stick_phone)));

        // past the stop: a reader's session as the central reports it (ReaderSessionEvent) reaches the screen
        Reader door = new Reader("AA:00:00:00:03:05", "Door 305", new ScanTarget(new byte[]{1}, "Door 305",
                new AdvertisementInfo(1)), new AmnesiacArmaSignalFilter(0.6, 5000));
        EventDispatcher.getInstance(app).post(ReaderSessionEvent.ofOpened(door, OpeningType.PROXIMITY));
        assertTrue(StartApp.runUntil(() -> StartApp.visibleTexts(window).contains(app.getString(R.string.label_doorlock_open_door)), 2000));
        EventDispatcher.getInstance(app).post(ReaderSessionEvent.ofClosed(door,
                new OpeningResult(OpeningStatus.SUCCESS, new byte[0], OpeningType.PROXIMITY)));
        assertTrue(StartApp.runUntil(() -> StartApp.visibleTexts(window).contains(app.getString(R.string.label_doorlock_door_is_open)), 2000));
    }

    /**
     * J26 stop: DoorLockManager.stopScanning2 (LockActivity.onPause) stops and disables the scan service. (Its onDestroy
     * would post the release of the controllers to the BLE thread, which ended at the hidden descriptor UUID; on a
     * device that uncaught error has already ended the app process, so the test stops at the stop request.)
     */
    @Test
    public void stopScanningStopsTheScanService() throws Exception {
        initialized();
        DoorLockManager manager = DoorLockManager.getInstance();
        manager.startScanning();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BleScanService.class.getName(), started.getComponent().getClassName());
        ServiceController<BleScanService>[] service = new ServiceController[1];
        runScanService(started, service);
        assertTrue(KeyScanService.getServiceStarted().get());

        manager.stopScanning2();
        assertEquals(BleScanService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(KeyScanService.getServiceStarted().get());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BleScanService.class)));
    }

    /**
     * Without background scanning the plain start goes on to its foreground check, which stops where it asks for the
     * ActivityManager under a hidden service name.
     */
    @Test
    public void startScanningWithoutBackgroundScanningGoesOnToTheForegroundCheck() {
        ReaderConnectionController controller = initialized();
        assertFalse(controller.getScanConfiguration().allowBackgroundScanning());
        assertThrows(kotlin.TypeCastException.class, controller::startScanning);
    }

    /** A start while the BLE permission is missing stops the service; the start after the grant builds the scanner. */
    @Test
    public void startAfterThePermissionIsGrantedBuildsTheScanner() throws Exception {
        initialized();
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        Intent start = new Intent(app, BleScanService.class);
        Robolectric.buildService(BleScanService.class, start).create().startCommand(0, 1);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        ServiceController<BleScanService>[] service = new ServiceController[1];
        // the scanner it builds starts scanning on its BLE thread (which then ends at the hidden descriptor UUID)
        assertTrue(chain(runScanService(start, service)).contains("ScanStarter.run"));
    }

    /**
     * The APDU session of an opening, as BleConnection drives it once connected: the reader's chunks are joined into
     * commands for the endpoint's Seos session, the answers are chunked back, the end-of-transmission frame ends it.
     */
    @Test
    public void readerSessionAnswersCommandsAndEndsWithTheReadersResult() throws Exception {
        ReaderConnectionController controller = initialized();
        MobileKeys keys = MobileKeysApi.getInstance().getMobileKeys();
        List<String> seen = new ArrayList<>();
        List<byte[]> results = new ArrayList<>();
        ResponseListener listener = new ResponseListener() {
            @Override public void onResponseReceived(byte[] response) { results.add(response); }
            @Override public void onFragmentReceived(byte[] fragment) { seen.add("in " + fragment.length); }
            @Override public void onFragmentSent(byte[] fragment) { seen.add("out " + fragment.length); }
            @Override public void onSessionTimeout(SessionTimeoutSource source, long timeout) { seen.add("timeout"); }
        };
        HandlerThreadWrapper thread = HandlerThreadWrapper.startNew("session");
        GattCallbacks session = new ConnectionFactory(false).create(
                controller.getScanConfiguration().getReaderConnectionParams(), listener, thread, new ReaderApduSession(keys));
        // no endpoint yet: no secure session, no connection
        assertFalse(session.canConnect(null));

        CountDownLatch setUp = new CountDownLatch(1);
        keys.endpointSetup(new MobileKeysCallback() {
            @Override public void handleMobileKeysTransactionCompleted() { setUp.countDown(); }
            @Override public void handleMobileKeysTransactionFailed(MobileKeysException e) { }
        }, "INVITE-1", new EndpointSetupConfiguration.Builder().build());
        ShadowLooper.idleMainLooper();
        assertEquals(0, setUp.getCount());
        assertTrue(session.canConnect(null));

        // SELECT of the Seos AID (A0 00 00 04 40 00 01 01 00 01) in two chunks of a 10-byte link
        session.onMtuChanged(14);
        session.receive(new byte[]{(byte) 0x80, 0x00, (byte) 0xA4, 0x04, 0x00, 0x0A, (byte) 0xA0, 0x00, 0x00, 0x04, 0x40});
        assertFalse(session.hasNextChunk());
        session.receive(new byte[]{0x00, 0x00, 0x01, 0x01, 0x00, 0x01});
        assertArrayEquals(new byte[]{0x00, (byte) 0x90, 0x00}, session.nextChunk());
        assertFalse(session.hasNextChunk());

        session.receive(new byte[]{GattCallbacks.EOT, 0x00, 0x2A});
        ResponseFrame frame = new ResponseFrame(results.get(0));
        assertEquals(OpeningStatus.SUCCESS, frame.getStatus());
        assertArrayEquals(new byte[]{0x2A}, frame.getPayload());
        assertEquals(List.of("in 11", "in 6", "out 3", "in 3"), seen);
        session.release();
        thread.quit();
    }
}
