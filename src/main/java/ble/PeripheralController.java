package ble;

import android.content.Context;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.BleSessionReport;
import com.assaabloy.mobilekeys.api.ble.BluetoothMode;
import com.assaabloy.mobilekeys.api.ble.BluetoothStateChangeReceiver;
import com.assaabloy.mobilekeys.api.ble.Device;
import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.SessionState;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.hce.NfcSupportHelper;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.ble.*;
import app.ble.Checks;

import unnamed.NullValueException;
import kotlin.text.StringsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PeripheralController implements
        BluetoothStateChangeReceiver.BluetoothStateChangedListener,
        ReaderConnectionListener,
        ScanLifecycle,
        ResponseListener,
        SessionEvents,
        ReaderModeController.ModeListener
{
    private ConnectionPolicy timer;
    private Context context;
    private ReaderModeController readerModeController;
    private TapListener tapListener;
    private ScanConfiguration scanConfiguration;
    private Function0<Unit> pendingTasks;
    private BaseConnector connectionListener;
    private OpeningSession currentSession;
    private ScanSettings2 readerFinder;
    private long sessionStartTime;
    private BluetoothStateChangeReceiver bluetoothStateReceiver;
    private boolean nfcRequested;
    private final HandlerThreadWrapper executor;
    private final GattServerFactory credentialStore;
    private final ConnectionFactory connectionFactory;
    private final SessionCallback readerEventHandler;
    private final ReaderModeController.ConnectionHolder cardStatusListener;
    private final Logger logger;

    // Bit 0 of the mask selects the default (null) queue.
    public static void scheduleTaskDefault(PeripheralController peripheralController, Function0 taskQueue, int i, Object obj) {
        peripheralController.scheduleTask((i & 1) != 0 ? null : taskQueue);
    }

    @Override
    public final void startNfcIfDualMode() {
        ScanConfiguration scanSettings = this.scanConfiguration;
        if ((scanSettings != null ? scanSettings.bluetoothMode() : null) == BluetoothMode.DUAL && NfcSupportHelper.isNfcHceEnabled(this.context) && this.attemptsNfc() && this.prefersNfcTapForAllReaders()) {
            scheduleTaskDefault(this, null, 1, null);
        }
    }

    public PeripheralController(HandlerThreadWrapper executor,
                                GattServerFactory credentialStore,
                                ConnectionFactory connectionFactory,
                                SessionCallback readerEventHandler,
                                ReaderModeController.ConnectionHolder cardStatusListener)
    {
        Checks.checkNotNullParameter(executor, StringDecoder.decode("", '\u00a3', '\u0001'));
        Checks.checkNotNullParameter(credentialStore, StringDecoder.decode("", '\u0090', '\u0003'));
        Checks.checkNotNullParameter(connectionFactory, StringDecoder.decode("", '\u00fb', '\u0003'));
        Checks.checkNotNullParameter(readerEventHandler, StringDecoder.decode("", '{', '\u0003'));
        Checks.checkNotNullParameter(cardStatusListener, StringDecoder.decode("", '\u008f', '\u0005'));
        this.executor = executor;
        this.credentialStore = credentialStore;
        this.connectionFactory = connectionFactory;
        this.readerEventHandler = readerEventHandler;
        this.cardStatusListener = cardStatusListener;
        Logger logger = LoggerFactory.getLogger(PeripheralController.class);
        if (logger == null) {
            Checks.throwNullPointer();
        }
        this.logger = logger;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onIdleState() {
    }

    @Override
    public final void onReady() {
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onError() {
    }

    @Override
    public final void onProgress(int i) {
    }

    @Override
    public final void onIdle() {
    }

    @Override
    public final void onReaderConnectionOpened(Reader reader, OpeningType openingType) {
        Checks.checkNotNullParameter(reader,
                StringDecoder.decode("", '\u007f', '\u0001'));
        Checks.checkNotNullParameter(openingType,
                StringDecoder.decode("", '\u0082', '\u0003'));
        EventDispatcher.getInstance(this.context).post(ReaderSessionEvent.ofOpened(reader, openingType));
    }

    @Override
    public final void onReaderConnectionClosed(Reader reader, OpeningResult openingResult) {
        Checks.checkNotNullParameter(openingResult,
                StringDecoder.decode("", '\u00b1', '\0'));
        EventDispatcher.getInstance(this.context).post(ReaderSessionEvent.ofClosed(reader, openingResult));
    }

    @Override
    public final void onReaderConnectionFailed(Reader reader, OpeningType openingType, OpeningStatus openingStatus) {
        Checks.checkNotNullParameter(openingStatus,
                StringDecoder.decodeShifted("", '\u00e1', '@', '\0'));
        EventDispatcher.getInstance(this.context).post(ReaderSessionEvent.ofFailed(reader, openingType, openingStatus));
    }

    @Override
    public final void onFragmentSent(byte[] bArr) {
        Checks.checkNotNullParameter(bArr, StringDecoder.decodeShifted("", '\u00fd', '\u00ba', '\u0001'));
        OpeningSession openingSession = this.currentSession;
        if (openingSession != null) {
            BleSessionReport report = openingSession.getSessionReport();
            if (report != null) {
                report.sendingFragment(bArr);
            }
        }
    }

    public final void onFragmentSent() {
    }

    @Override
    public final void onFragmentReceived(byte[] bArr) {
        Checks.checkNotNullParameter(bArr,
                StringDecoder.decode("", '\u00a4', '\u0005'));
        OpeningSession openingSession = this.currentSession;
        if (openingSession != null) {
            BleSessionReport report = openingSession.getSessionReport();
            if (report != null) {
                report.fragmentReceived(bArr);
            }
        }
    }

    @Override
    public final void onResponseReceived(byte[] bArr) {
        Checks.checkNotNullParameter(bArr,
                StringDecoder.decode("", '.', '\u0001'));
        OpeningSession openingSession = this.currentSession;
        if (openingSession != null) {
            ResponseFrame frame = new ResponseFrame(bArr);
            openingSession.getSessionReport().onEotReceived(frame);
            if (frame.getStatus() == OpeningStatus.SUCCESS) {
                this.onReaderConnectionClosed(openingSession.getAction().reader(),
                        new OpeningResult(frame.getStatus(), frame.getPayload(), openingSession.getAction().openingType()));
            } else {
                Reader reader = openingSession.getAction().reader();
                OpeningType type = openingSession.getAction().openingType();
                OpeningStatus status = frame.getStatus();
                Checks.checkNotNullExpression(status, StringDecoder.decodeShifted("", '\u0099', '0', '\u0003'));
                this.onReaderConnectionFailed(reader, type, status);
            }
            ConnectionPolicy connTimer = this.timer;
            if (connTimer == null) {
                Checks.throwUninitialized(StringDecoder.decode("", '\u00f0', '\u0003'));
            }
            connTimer.recordSession(openingSession.getSessionReport(), this.sessionStartTime);
        }
    }

    @Override
    public final void onScanFinished() {
    }

    @Override
    public final GattCallbacks connectToReader(ScannedDevice scannedDevice) {
        Checks.checkNotNullParameter(scannedDevice,
                StringDecoder.decode("", '\u00aa', '\u0001'));
        if (!this.getSessionKeys().accepts(scannedDevice)) {
            return null;
        }
        FilteredReaderFactory registry = this.cardStatusListener.getTarget();
        Reader reader = null;
        if (registry != null) {
            String address = scannedDevice.address();
            Checks.checkNotNullExpression(address, StringDecoder.decode("", '\u00da', '\u0004'));
            reader = (Reader) registry.findByAddress(address);
        }
        if (reader == null) {
            String address = scannedDevice.address();
            String name = scannedDevice.getName();
            ScanSettings2 scanConf = this.readerFinder;
            if (scanConf == null) {
                Checks.throwUninitialized(StringDecoder.decode("", '5', '\u0004'));
            }
            ScanSessionInfo sessionConfig = scanConf.createSession();
            reader = new BleReader(address, name, sessionConfig);
        }
        OpeningTriggerAction action = OpeningTriggerAction.openReader(reader, OpeningType.PROXIMITY_ENHANCED);
        Checks.checkNotNullExpression(action, StringDecoder.decode("", '\u00fd', '\u0002'));
        BleSessionReport report = new BleSessionReport(action);
        this.currentSession = new OpeningSession(scannedDevice, action, report);
        ConnectionPolicy timer = this.timer;
        if (timer == null) {
            Checks.throwUninitialized(StringDecoder.decode("", '\u0001', '\u0002'));
        }
        timer.beginSession();
        scannedDevice.address();
        Reader actionReader = action.reader();
        Checks.checkNotNullExpression(actionReader, StringDecoder.decodeShifted("", ',', 'E', '\0'));
        OpeningType openingType = action.openingType();
        Checks.checkNotNullExpression(openingType, StringDecoder.decodeShifted("", '\u0095', '\u00de', '\u0003'));
        this.onReaderConnectionOpened(actionReader, openingType);
        ConnectionFactory factory = this.connectionFactory;
        ScanSettings2 scanConf = this.readerFinder;
        if (scanConf == null) {
            Checks.throwUninitialized(StringDecoder.decode("", '2', '\u0001'));
        }
        return factory.create(scanConf, this, this.executor, this.readerEventHandler);
    }

    public final void scheduleTask(Function0<Unit> q) {
        this.executor.post(new ScheduleTaskRunnable(this, q));
    }

    public final void startScanning(Context context, ScanConfiguration scanConf) {
        Checks.checkNotNullParameter(context,
                StringDecoder.decode("", '\u001f', '\0'));
        Checks.checkNotNullParameter(scanConf,
                StringDecoder.decode("", 'r', '\0'));
        this.executor.post(new StartScanningTask(this, context, scanConf));
    }

    @Override
    public final void onBluetoothEnabled() {
        ScanConfiguration config = this.scanConfiguration;
        if ((config != null ? config.bluetoothMode() : null) == BluetoothMode.DUAL) {
            scheduleTaskDefault(this, null, 1, null);
        } else {
            config = this.scanConfiguration;
            if ((config != null ? config.bluetoothMode() : null) == BluetoothMode.PERIPHERAL) {
                releaseResources();
            }
        }
    }

    @Override
    public final void onBluetoothDisabled() {
    }

    @Override
    public final void onSessionStateChanged(SessionState state) {
        Checks.checkNotNullParameter(state, StringDecoder.decode("", 'f', '\u0003'));
        OpeningSession session = this.currentSession;
        if (session != null) {
            if (state == SessionState.CLOSED) {
                session.getSessionReport().onClose();
            } else {
                String stateName = state.name();
                char first = Character.toUpperCase(stateName.charAt(0));
                String remaining = StringsKt.drop(stateName, 1);
                if (remaining == null) {
                    throw new NullValueException(StringDecoder.decode("", '3', '\0'));
                }
                String lower = remaining.toLowerCase();
                Checks.checkNotNullExpression(lower,
                        StringDecoder.decode("", '\u00aa', '\u0002'));
                String suffix = StringsKt.replace(lower, '_', ' ', false);
                BleSessionReport report = session.getSessionReport();
                StringBuilder message =
                        new StringBuilder(StringDecoder.decode("", '\u000b', '\u0003'));
                report.logEvent(
                        message.append(first + suffix)
                                .toString()
                );
            }
        }
    }

    @Override
    public final void onSessionTimeout(SessionTimeoutSource source, long elapsed) {
        Checks.checkNotNullParameter(source, StringDecoder.decode("", 'U', '\0'));
        TapListener tap = this.tapListener;
        if (tap != null) {
            tap.setEnabled(false);
        }
        OpeningSession session = this.currentSession;
        if (session != null) {
            BleSessionReport report = session.getSessionReport();
            if (report != null) {
                report.onTimeout(source);
            }
        }
        OpeningSession session2 = this.currentSession;
        OpeningTriggerAction action = session2 != null ? session2.getAction() : null;
        Reader device = action != null ? action.reader() : null;
        OpeningSession session3 = this.currentSession;
        OpeningTriggerAction action2 = session3 != null ? session3.getAction() : null;
        OpeningType type = action2 != null ? action2.openingType() : null;
        this.onReaderConnectionFailed(device, type, OpeningStatus.TIMED_OUT);
    }

    @Override
    public final void onDisconnect2(ScannedDevice scannedDevice, SessionState sessionState) {
        Checks.checkNotNullParameter(sessionState,
                StringDecoder.decodeShifted("", '\u00ce', 'T', '\0'));
        BleDeviceUtils.checkAddress(scannedDevice);
        OpeningSession openingSession = this.currentSession;
        if (openingSession != null) {
            BleSessionReport report = openingSession.getSessionReport();
            report.onDisconnect(sessionState);
            if (scannedDevice == openingSession.getDevice()) {
                ScanManager.disconnect(this.getSessionKeys(), scannedDevice, 0L, 2, null);
                if (this.nfcRequested) {
                    scheduleTaskDefault(this, null, 1, null);
                }
            }
        }
    }

    public final void releaseResources() {
        TapListener tap = this.tapListener;
        if (tap != null) {
            tap.release();
        }
        BaseConnector listener = this.connectionListener;
        if (listener != null) {
            if (listener == null) {
                Checks.throwUninitialized(StringDecoder.decode("", 'b', '\0'));
            }
            listener.restart();
        }
    }

    public static final class OpeningSession {
        private final Device device;
        private final OpeningTriggerAction action;
        private final BleSessionReport report;

        /**
         *  Represents action to open a reader
         * @param device peripheral device
         * @param action action performed by the service
         * @param report report resulting from connection
         */
        public OpeningSession(Device device, OpeningTriggerAction action, BleSessionReport report) {
            Checks.checkNotNullParameter(device,
                    StringDecoder.decode("", '\u00c6', '\u0005'));
            Checks.checkNotNullParameter(action,
                    StringDecoder.decodeShifted("", '`', 'd', '\0'));
            Checks.checkNotNullParameter(report,
                    StringDecoder.decode("", '\u00b4', '\u0001'));
            this.device = device;
            this.action = action;
            this.report = report;
        }

        public static OpeningSession copyDefault(OpeningSession session, Device device,
                OpeningTriggerAction action, BleSessionReport report, int i, Object o) {
            return session.copy((i & 1) != 0 ? session.device : device,
                    (i & 2) != 0 ? session.action : action,
                    (i & 4) != 0 ? session.report : report);
        }

        public final Device getDevice() {
            return this.device;
        }

        public final OpeningTriggerAction component2() {
            return this.action;
        }

        public final OpeningTriggerAction getAction() {
            return this.action;
        }

        public final OpeningSession copy(Device device, OpeningTriggerAction action, BleSessionReport report) {
            Checks.checkNotNullParameter(device, StringDecoder.decode("", '\u0019', '\u0002'));
            Checks.checkNotNullParameter(action, StringDecoder.decode("", '\u0093', '\u0003'));
            Checks.checkNotNullParameter(report, StringDecoder.decode("", '\u00a5', '\u0001'));
            return new OpeningSession(device, action, report);
        }

        public final Device component1() {
            return this.device;
        }

        public final BleSessionReport component3() {
            return this.report;
        }

        public final BleSessionReport getSessionReport() {
            return this.report;
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof OpeningSession) {
                    OpeningSession other = (OpeningSession) o;
                    if (!Checks.areEqual(this.device, other.device)
                            || !Checks.areEqual(this.action, other.action)
                            || !Checks.areEqual(this.report, other.report)) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            Device device = this.device;
            int result = (device != null ? device.hashCode() : 0) * 31;
            OpeningTriggerAction action = this.action;
            result = (result + (action != null ? action.hashCode() : 0)) * 31;
            BleSessionReport report = this.report;
            return result + (report != null ? report.hashCode() : 0);
        }

        @Override
        public String toString() {
            return StringDecoder.decodeShifted("", '\u00ba', '<', '\u0001') +
                    this.device +
                    StringDecoder.decodeShifted("", '\u00c8', 'p', '\0') +
                    this.action +
                    StringDecoder.decode("", '\u001d', '\u0004') +
                    this.report +
                    StringDecoder.decodeShifted("", '\u0003', '%', '\u0002')
                    ;
        }
    }

    private ScanManager getSessionKeys() {
        MobileKeys keys = getMobileKeys();
        if (keys == null) {
            throw new NullValueException(StringDecoder.decode("", 'N', '\u0005'));
        }
        ScanManager scanner = ((MobileKeysScanProvider) keys).getScanManager();
        Checks.checkNotNullExpression(scanner, StringDecoder.decode("", '\u009e', '\0'));
        return scanner;
    }

    private final boolean prefersNfcTapForAllReaders() {
        FilteredReaderFactory registry = cardStatusListener.getTarget();
        if (registry != null) {
            Iterable devices = registry.getDevices();
            if (devices != null) {
                ArrayList filtered = new ArrayList();
                for (Object device : devices) {
                    Reader reader = (Reader) device;
                    boolean supported = reader.isEnhancedTapSupported();
                    if (supported) {
                        filtered.add(device);
                    }
                }
                if (filtered.isEmpty()) {
                    return true;
                }
                for (Object reader : filtered) {
                    Reader r = (Reader) reader;
                    boolean hasNfc = r.isNfcTapPreferred();
                    if (!hasNfc) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public final void startNfcSession() {
        this.executor.post(new StartNfcSessionTask(this));
    }

    public final boolean isSessionActive() {
        BaseConnector connTimer = this.connectionListener;
        if (connTimer != null) {
            if (connTimer == null) {
                Checks.throwUninitialized(StringDecoder.decode("", '\u009f', '\u0001'));
            }
            return connTimer.isRunning();
        }
        return false;
    }

    private final MobileKeysAccessProvider getMobileKeysImpl() {
        MobileKeys keys = getMobileKeys();
        if (keys instanceof MobileKeysAccessProvider) {
            return (MobileKeysAccessProvider) keys;
        }
        return null;
    }

    private final NfcParameters getNfcParameters() {
        MobileKeysApi instance = MobileKeysApi.getInstance();
        Checks.checkNotNullExpression(instance, StringDecoder.decode("", '\u00e5', '\u0004'));
        ReaderConnectionController connCtrl = instance.getReaderConnectionController();
        Checks.checkNotNullExpression(connCtrl, StringDecoder.decode("", 'v', '\u0005'));
        NfcParameters result = connCtrl.getNfcParameters();
        Checks.checkNotNullExpression(result, StringDecoder.decodeShifted("", '\u0017', '\u00b1', '\u0002'));
        return result;
    }

    private final boolean attemptsNfc() {
        return getNfcParameters().attemptNfcPredicate().attemptNfc();
    }

    private MobileKeys getMobileKeys() {
        MobileKeysApi instance = MobileKeysApi.getInstance();
        Checks.checkNotNullExpression(instance,
                StringDecoder.decodeShifted("", '\u0012', '\u00e1', '\0'));
        MobileKeys keys = instance.getMobileKeys();
        Checks.checkNotNullExpression(keys,
                StringDecoder.decode("", '\u007f', '\u0003'));
        return keys;
    }

    public static final GattServerFactory getCredentialStore(PeripheralController controller) {
        return controller.credentialStore;
    }

    public static final BaseConnector getConnectionListenerField(PeripheralController controller) {
        return controller.connectionListener;
    }

    public static final MobileKeysAccessProvider accessMobileKeysImpl(PeripheralController controller) {
        return controller.getMobileKeysImpl();
    }

    public static final ScanConfiguration getScanConfiguration(PeripheralController controller) {
        return controller.scanConfiguration;
    }

    public static final Context getContext(PeripheralController controller) {
        return controller.context;
    }

    public static final ReaderModeController getReaderModeController(PeripheralController controller) {
        return controller.readerModeController;
    }

    public static final void setCurrentSession(PeripheralController controller, OpeningSession currentSession) {
        controller.currentSession = currentSession;
    }

    public static final void setContext(PeripheralController controller, Context context) {
        controller.context = context;
    }

    public static final void setConnectionListener(PeripheralController controller, BaseConnector connectionListener) {
        controller.connectionListener = connectionListener;
    }

    public static final boolean isNfcRequested(PeripheralController controller) {
        return controller.nfcRequested;
    }

    public static final void setScanConfiguration(PeripheralController controller, ScanConfiguration scanConfiguration) {
        controller.scanConfiguration = scanConfiguration;
    }

    public static final HandlerThreadWrapper getExecutor(PeripheralController controller) {
        return controller.executor;
    }

    public static final void setReaderModeController(PeripheralController controller, ReaderModeController readerModeController) {
        controller.readerModeController = readerModeController;
    }

    public static final void setNfcRequested(PeripheralController controller, boolean nfcRequested) {
        controller.nfcRequested = nfcRequested;
    }

    public static final OpeningSession getCurrentSession(PeripheralController controller) {
        return controller.currentSession;
    }

    public static final long getSessionStartTime(PeripheralController controller) {
        return controller.sessionStartTime;
    }

    public static final TapListener getTapListener(PeripheralController controller) {
        return controller.tapListener;
    }

    public static final ScanSettings2 getReaderFinder(PeripheralController controller) {
        ScanSettings2 readerFinder = controller.readerFinder;
        if (readerFinder == null) {
            Checks.throwUninitialized(StringDecoder.decode("", '\u007f', '\u0004'));
        }
        return readerFinder;
    }

    public static final ScanManager accessSessionKeys(PeripheralController controller) {
        return controller.getSessionKeys();
    }

    public static final BaseConnector getConnectionListener(PeripheralController controller) {
        BaseConnector connectionListener = controller.connectionListener;
        if (connectionListener == null) {
            Checks.throwUninitialized(StringDecoder.decodeShifted("", '%', '\u0016', '\0'));
        }
        return connectionListener;
    }

    public static final BluetoothStateChangeReceiver getBluetoothStateReceiver(PeripheralController controller) {
        return controller.bluetoothStateReceiver;
    }

    public static final Logger getLogger(PeripheralController controller) {
        return controller.logger;
    }

    public static final void setSessionStartTime(PeripheralController controller, long sessionStartTime) {
        controller.sessionStartTime = sessionStartTime;
    }

    public static final void setBluetoothStateReceiver(PeripheralController controller, BluetoothStateChangeReceiver bluetoothStateReceiver) {
        controller.bluetoothStateReceiver = bluetoothStateReceiver;
    }

    public static final void setReaderFinder(PeripheralController controller, ScanSettings2 readerFinder) {
        controller.readerFinder = readerFinder;
    }

    public static final void setTimer(PeripheralController controller, ConnectionPolicy timer) {
        controller.timer = timer;
    }

    public static final Function0 getPendingTasks(PeripheralController controller) {
        return controller.pendingTasks;
    }

    public static final void assignConnectionListener(PeripheralController controller, BaseConnector connectionListener) {
        controller.connectionListener = connectionListener;
    }

    public static final ConnectionPolicy getTimer(PeripheralController controller) {
        ConnectionPolicy timer = controller.timer;
        if (timer == null) {
            Checks.throwUninitialized(StringDecoder.decode("", '\u0006', '\u0005'));
        }
        return timer;
    }

    public static final void setTapListener(PeripheralController controller, TapListener tapListener) {
        controller.tapListener = tapListener;
    }

    public static final void setPendingTasks(PeripheralController controller, Function0 pendingTasks) {
        controller.pendingTasks = pendingTasks;
    }
}
