/*
 * Covers several app.ble pieces under Robolectric: the peripheral start path and the thread error
 * that ends it, a GATT server from SessionFactory opening and closing, the turn order and busy
 * guard of CommandExecutor, the card runtime's install, session and reset steps, and the HCE close
 * timeout. The tests share the synchronized events list, which records callbacks in arrival order
 * and is compared against exact expected lists. Each test builds its own objects.
 */
package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.ble.BluetoothMode;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.SessionState;
import com.assaabloy.mobilekeys.api.hce.HceService;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import ble.PeripheralController;

import javacard.framework.AID;
import javacard.framework.SystemException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.UnitValue;

/** The peripheral advertiser, the BLE session factory, the command layer, the card runtime with its applet, the HCE close timeout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PeripheralAndCardTest {

    private static final byte[] AID_BYTES = {(byte) 0xA0, 0x00, 0x00, 0x04, 0x40, 0x00, 0x01};
    /**
     * Synchronized because commands and thread callbacks may add from threads other than the test
     * thread.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /**
     * Adapts a Handler on the main looper to BleScheduler, so the server's posted work runs on
     * Robolectric's main thread.
     */
    private BleScheduler mainScheduler() {
        Handler main = new Handler(Looper.getMainLooper());
        return new BleScheduler() {
            public boolean post(Runnable task) { return main.post(task); }
            public boolean postDelayed(Runnable task, long delay) { return main.postDelayed(task, delay); }
            public void removeCallbacks(Runnable task) { main.removeCallbacks(task); }
        };
    }

    /**
     * Peripheral mode as ReaderModeController starts it: StartScanningTask, on the BLE thread, now builds the advertiser
     * from the scan configuration; the advertiser asks for the BluetoothManager under the hidden service name of
     * BaseConnector (null here) and the BLE thread ends there, before the advertiser is assigned and the GATT server opens.
     */
    @Test
    public void peripheralStartStopsWhereTheAdvertiserAsksForTheHiddenServiceName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScanConfiguration config = new ScanConfiguration.Builder(new OpeningTrigger[0], 1).setBluetoothModeIfSupported(BluetoothMode.PERIPHERAL).build();
        HandlerThreadWrapper ble = HandlerThreadWrapper.startNew("ble");
        // A MobileKeys whose every method returns null.
        MobileKeys keys = (MobileKeys) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MobileKeys.class}, (p, m, a) -> null);
        PeripheralController controller = new ReaderModeController(app, config, ble, keys).createPeripheralController(ble, keys);
        AtomicReference<Throwable> ended = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The BLE thread's error is uncaught and never reaches the test thread, so the default
        // handler captures it and releases the latch; the finally block restores the previous
        // handler for later tests.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { ended.set(e); done.countDown(); });
        try {
            controller.startScanning(app, config);
            assertTrue(done.await(5, TimeUnit.SECONDS));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // The top two stack frames show BleAdvertiser failing when called straight from
        // StartScanningTask.
        assertTrue(ended.get() instanceof NullPointerException);
        assertEquals("app.ble.BleAdvertiser", ended.get().getStackTrace()[0].getClassName());
        assertEquals("app.ble.StartScanningTask", ended.get().getStackTrace()[1].getClassName());
        assertNull(app.getSystemService(""));
        // The reader finder carries the allowed ID 1 given as the Builder's second argument.
        assertEquals(List.of(1), PeripheralController.getReaderFinder(controller).getAllowedIds());
        // The connection listener is still unset because the BLE thread stopped before that step.
        assertNull(PeripheralController.getConnectionListenerField(controller));
    }

    @Test
    public void sessionFactoryGivesAGattServerThatOpensAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // BLUETOOTH_CONNECT is granted first so the server can open.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // A profile with no service indexes, so the server is opened without any services; the
        // templates and descriptor are null.
        ServiceProfile noServices = new ServiceProfile() {
            public List<Integer> getServiceIndexes() { return Collections.emptyList(); }
            public String getServiceUuidTemplate() { return null; }
            public String getCharacteristicUuidTemplate() { return null; }
            public String getDescriptorUuid() { return null; }
        };
        // Only the open and close callbacks are recorded; the session and state callbacks do
        // nothing.
        BleSettings observer = new BleSettings() {
            public GattCallbacks createSession(DeviceInfo device) { return null; }
            public void onStateChanged(SessionState state) { }
            public void onServerOpened() { events.add("opened"); }
            public void onServerClosed() { events.add("closed"); }
            public void onSessionClosed(DeviceInfo device, SessionState lastState) { }
            public void onDisconnected() { }
        };
        BaseGattServer server = SessionFactory.create(app, mainScheduler(), noServices, observer);
        assertTrue(server.open());
        assertTrue(server.close());
        // Open and close each report once, in that order.
        assertEquals(List.of("opened", "closed"), events);
    }

    /**
     * A command that records "runs" when executed and, if given a gate, waits on it for at most 5
     * s; onDone records "done" or "failed" with the error message.
     */
    private Command command(String name, CountDownLatch gate) {
        return new Command() {
            public void execute() throws Exception {
                events.add(name + " runs");
                if (gate != null) gate.await(5, TimeUnit.SECONDS);
            }

            public void onDone(Exception error) {
                events.add(name + (error == null ? " done" : " failed " + error.getMessage()));
            }
        };
    }

    /** One command at a time: start() refuses while busy (SDK_BUSY), executeWithTimeout() waits its turn. */
    @Test
    public void commandsRunInTurnWithBusyGuard() throws Exception {
        CommandExecutor executor = new CommandExecutor(Runnable::run);
        CountDownLatch gate = new CountDownLatch(1);
        executor.start(command("first", gate));
        // "first" is still waiting on the gate, so a second start() is refused at once.
        ApiException busy = assertThrows(ApiException.class, () -> executor.start(command("second", null)));
        assertEquals(InternalErrorCode.SDK_BUSY, busy.getErrorCode());
        executor.executeWithTimeout(command("third", null));
        executor.execute(command("fourth", null));
        gate.countDown();
        // Polls for up to 100 × 20 ms = 2 s until all six events arrive.
        for (int i = 0; i < 100 && events.size() < 6; i++) Thread.sleep(20);
        // "fourth", passed to execute(), ran before "third", which was passed to
        // executeWithTimeout() earlier; each command finishes before the next one runs.
        assertEquals(List.of("first runs", "first done", "fourth runs", "fourth done", "third runs", "third done"), events);
        // Once the queue has drained the executor is no longer busy.
        assertFalse(executor.isBusy());
    }

    /**
     * The card runtime installs SecureChannelApplet from install parameters (AID, memory size) and opens a session
     * by SELECT. The applet answers SELECT; storing data needs its cipher, which initialize() sets only after a
     * tamper check whose class name is hidden: the write answers 6F00 and initialize() stops at Class.forName("").
     */
    @Test
    public void cardRuntimeInstallsTheAppletAndSessionsReachIt() {
        CardApplicationManager card = new CardApplicationManager((byte) 1);
        AID aid = card.createHandle(AID_BYTES, (short) 0, (byte) AID_BYTES.length);
        assertEquals(AppletState.NONE, card.getAppletState(aid));
        // An AID with no applet cannot open a session: openSession throws ILLEGAL_AID.
        SystemException none = assertThrows(SystemException.class, () -> card.openSession(aid));
        assertEquals(SystemException.ILLEGAL_AID, none.getReason());

        // Thirteen bytes: index 0 holds the AID length 7, indexes 1 to 7 the AID, 8 and 9 Lc and
        // its one control byte, 10 La, 11 and 12 the memory size 0x0080 = 128.
        byte[] params = new byte[AID_BYTES.length + 6];
        params[0] = (byte) AID_BYTES.length;
        System.arraycopy(AID_BYTES, 0, params, 1, AID_BYTES.length);
        params[AID_BYTES.length + 1] = 1;                 // Lc: one byte of control info
        params[AID_BYTES.length + 3] = 2;                 // La: memory size follows
        params[AID_BYTES.length + 5] = (byte) 0x80;       // 0x0080 bytes
        // installApplet returns the same AID handle and moves the state from NONE to INSTALLED.
        assertEquals(aid, card.installApplet(aid, SecureChannelApplet::handleCommand, params, (short) 0, (byte) 0));
        assertEquals(AppletState.INSTALLED, card.getAppletState(aid));

        // SELECT by name: CLA 00, INS A4, P1 04, P2 00, Lc 7, then the AID, twelve bytes in all.
        byte[] select = new byte[5 + AID_BYTES.length];
        select[1] = (byte) 0xA4;
        select[2] = 0x04;
        select[4] = (byte) AID_BYTES.length;
        System.arraycopy(AID_BYTES, 0, select, 5, AID_BYTES.length);
        CardSession session = card.openSessionByParam(new ApduCommandParam(select));
        assertArrayEquals(new byte[] {(byte) 0x90, 0x00}, session.transmit(select));
        assertArrayEquals(new byte[] {0x6F, 0x00}, session.transmit(new byte[] {0x00, (byte) 0xD6, 0x00, 0x00, 0x02, 0x12, 0x34}));
        // Instruction 0x20 gets 6D00, the ISO 7816 status for an unsupported instruction.
        assertArrayEquals(new byte[] {0x6D, 0x00}, session.transmit(new byte[] {0x00, 0x20, 0x00, 0x00}));

        SecureChannelApplet applet = new SecureChannelApplet((short) 64);
        assertThrows(ClassNotFoundException.class, () -> applet.initialize(new KeySnapshot(new byte[][] {new byte[16]}, new byte[16]), null));

        // installEmpty on an AID that already has an applet throws.
        assertThrows(RuntimeException.class, () -> card.installEmpty(aid, SecureChannelApplet::handleCommand));
        // resetAll removes the applet; a session by SELECT then yields null, where openSession
        // throws for a missing AID.
        card.resetAll();
        assertEquals(AppletState.NONE, card.getAppletState(aid));
        assertNull(card.openSessionByParam(new ApduCommandParam(select)));
    }

    /** The HCE service's close timeout (a bound reference to HceService.onCloseTimeout) ends its Seos session. */
    @Test
    public void closeTimeoutEndsTheHceSession() throws Exception {
        HceService service = Robolectric.buildService(HceService.class).create().get();
        // A session proxy that only records the name of each method called on it.
        ReaderSession session = (ReaderSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ReaderSession.class}, (proxy, method, args) -> events.add(method.getName()));
        // The private session field is set by reflection so the close timeout has a session to
        // end.
        Field field = HceService.class.getDeclaredField("session");
        field.setAccessible(true);
        field.set(service, session);
        // Invoking the bound onCloseTimeout returns the Unit value.
        assertEquals(UnitValue.INSTANCE, new ReceiverInvoker(service).invoke());
        assertEquals(List.of("close"), events);
        // After the timeout close was called exactly once and the field was cleared.
        assertNull(field.get(service));
    }
}
