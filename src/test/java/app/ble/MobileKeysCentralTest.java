package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.EndpointSetupConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.BleScanService;
import com.assaabloy.mobilekeys.api.ble.BluetoothMode;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.TapOpeningTrigger;
import com.assaabloy.mobilekeys.api.hce.HceService;
import com.assaabloy.mobilekeys.api.hce.NfcConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.DoorLockManager;


/** The mobile-keys central path (J26) through the SDK entry the app uses (MobileKeysApi -> ReaderConnectionImpl). */
@RunWith(com.touchcamp.AppRunner.class)
public class MobileKeysCentralTest {
    private Application app;
    private ReaderConnectionController controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);

        // the configuration DoorLockManager.initialize builds
        ScanConfiguration scan = new ScanConfiguration.Builder(new OpeningTrigger[]{new TapOpeningTrigger(app)}, 1)
                .setBluetoothModeIfSupported(BluetoothMode.DUAL).setRssiSensitivity(RssiSensitivity.NORMAL).build();
        ApiConfiguration api = new ApiConfiguration.Builder().setApplicationId("AAH.ZENLATIA")
                .setNfcParameters(new NfcConfiguration.Builder().unsafe_setAttemptNfcWithScreenOff(false).build()).build();
        MobileKeysApi.getInstance().initialize(app, api, scan);
        controller = MobileKeysApi.getInstance().getReaderConnectionController();
        // one scan service per process: a service started by an earlier test of this JVM counts as running
        KeyScanService.getServiceStarted().set(false);
    }


    @Test
    public void enableHceTurnsOnCardEmulationAndNfcParametersAreTheConfiguredOnes() {
        controller.enableHce();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, HceService.class)));
        assertFalse(controller.getNfcParameters().attemptNfcWithScreenOff());
        assertEquals(1, controller.getNfcParameters().numberOfNfcTransactionsNeeded());
        controller.disableHce();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, HceService.class)));
    }

    /** The lock screen's start of scanning (DoorLockManager) reaches the SDK: card emulation on, scan service started. */
    @Test
    public void doorLockManagerStartScanningStartsTheScanServiceInTheForeground() {
        DoorLockManager manager = DoorLockManager.getInstance();
        manager.initialize(app);
        manager.startScanning();

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, HceService.class)));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BleScanService.class.getName(), started.getComponent().getClassName());
        assertNotNull(started.getParcelableExtra(KeyScanService.NOTIFICATION_KEY));
    }

    /**
     * The APDU session of an opening, as BleConnection drives it once connected: the reader's chunks are joined into
     * commands for the endpoint's Seos session, the answers are chunked back, the end-of-transmission frame ends it.
     */
    @Test
    public void readerSessionAnswersCommandsAndEndsWithTheReadersResult() throws Exception {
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
