package app.ble;

import android.content.Context;
import android.net.Uri;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.R;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.BleScanner;
import com.assaabloy.mobilekeys.api.ble.BleSessionReport;
import com.assaabloy.mobilekeys.api.ble.NetworkTriggerHelper;
import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerMediator;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;
import com.assaabloy.mobilekeys.api.ble.ReaderVisibilityEvent;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.ScanStateEvent;
import com.assaabloy.mobilekeys.api.ble.SessionState;
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator;
import com.assaabloy.mobilekeys.api.network.NetworkReaderController;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.TypeCastException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function0;

public final class CentralController implements BleScanner, ReaderConnectionListener, ConnectionEventListener,
        ScanCycleListener, ScanControlListener, ResponseListener, ScanSession {
   
   public static final Companion Companion = new Companion(null);
   private final Logger logTag;
   private static final String CONSTANT_TEXT = oooomm.bД0414ДДД04140414("", 'h', '\u00be', '\u0002');

   private final HandlerThreadWrapper handler;
   private final ScanCycleListener connectionEvents;
   private final ScannerFactory sessionFactory;
   private final CentralManagerFactory readerRepository;
   private final ConnectionFactory connectionFactory;
   private final SessionCallback sessionListener;

   private boolean restartPending;
   private OpeningTriggerAction currentAction;
   private Function0<Unit> callback;
   private long timeoutMillis;
   private BleSessionReport sessionReport;
   private ReaderModeController.ConnectionHolder tracker;
   
   /** Scanner state. */
   public ScannerState state;

   public CentralController(HandlerThreadWrapper handler, ScanCycleListener connectionEvents, ScannerFactory sessionFactory,
                                CentralManagerFactory readerRepository, ConnectionFactory connectionFactory,
                                SessionCallback sessionListener, ReaderModeController.ConnectionHolder tracker) {
      Intrinsics.checkParameterIsNotNull(handler, oooomm.bД0414ДДД04140414("", '\u0090', 'B', '\0'));
      Intrinsics.checkParameterIsNotNull(connectionEvents, oooomm.bДД0414ДД04140414("", '\u00d2', '\u0003'));
      Intrinsics.checkParameterIsNotNull(sessionFactory, oooomm.bДД0414ДД04140414("", 'S', '\0'));
      Intrinsics.checkParameterIsNotNull(readerRepository, oooomm.bД0414ДДД04140414("", '\u0015', 'U', '\u0001'));
      Intrinsics.checkParameterIsNotNull(connectionFactory, oooomm.bД0414ДДД04140414("", '\u00ae', '\u00f0', '\u0001'));
      Intrinsics.checkParameterIsNotNull(sessionListener, oooomm.bДД0414ДД04140414("", ' ', '\u0003'));
      Intrinsics.checkParameterIsNotNull(tracker, oooomm.bДД0414ДД04140414("", ' ', '\u0001'));
      this.handler = handler;
      this.connectionEvents = connectionEvents;
      this.sessionFactory = sessionFactory;
      this.readerRepository = readerRepository;
      this.connectionFactory = connectionFactory;
      this.sessionListener = sessionListener;
      this.tracker = tracker;
      Logger logger = LoggerFactory.getLogger(CentralController.class);
      if (logger == null) {
         Intrinsics.throwNpe();
      }
      logTag = logger;
   }

   public static final Function0 getCallback(CentralController controller) {
      return controller.callback;
   }

   public static final void setCallback(CentralController controller, Function0 callback) {
      controller.callback = callback;
   }

   public static final CentralManagerFactory getReaderRepository(CentralController controller) {
      return controller.readerRepository;
   }

   public static final ReaderModeController.ConnectionHolder getTracker(CentralController controller) {
      return controller.tracker;
   }

   public static final void setTracker(CentralController controller, ReaderModeController.ConnectionHolder tracker) {
      controller.tracker = tracker;
   }

   public static final ScannerFactory getSessionFactory(CentralController controller) {
      return controller.sessionFactory;
   }

   public static final HandlerThreadWrapper getHandler(CentralController controller) {
      return controller.handler;
   }

   public static final long getTimeoutMillis(CentralController controller) {
      return controller.timeoutMillis;
   }

   public static final void setTimeoutMillis(CentralController controller, long timeoutMillis) {
      controller.timeoutMillis = timeoutMillis;
   }

   public static final boolean isRestartPending(CentralController controller) {
      return controller.restartPending;
   }

   public static final void setRestartPending(CentralController controller, boolean restartPending) {
      controller.restartPending = restartPending;
   }

   public static final ScanManager getScanManager(CentralController controller) {
      return controller.getScanManager();
   }

   public static final boolean tryOpenNetworkReader(CentralController controller, Reader reader) {
      return controller.tryOpenNetworkReader(reader);
   }

   public static final Logger getLogger(CentralController controller) {
      return controller.logTag;
   }

   public static final void connectToReader(CentralController controller, OpeningTriggerAction action) {
      controller.connectToReader(action);
   }

   private final void postEvent(Object event) {
      ScannerState scannerState = this.state;
      if (scannerState == null) {
         Intrinsics.throwUninitializedPropertyAccessException(oooomm.bДД0414ДД04140414("", '\u0006', '\u0002'));
      }
      EventDispatcher dispatcher = EventDispatcher.getInstance(scannerState.getContext());
      dispatcher.post(event);
   }

   private final void connectToReader(OpeningTriggerAction action) {
      new StringBuilder(oooomm.bДД0414ДД04140414("", '\u00d9', '\u0002'));
      Objects.toString(action.action());
      oooomm.bДД0414ДД04140414("", 'g', '\u0002');
      Objects.toString(action.openingType());
      
      boolean scanActive = getScanManager().acquire(this);
      if (!scanActive) {
         onReaderConnectionFailed(action.reader(), action.openingType(), OpeningStatus.BUSY);
         return;
      }
      
      Reader readerModel = action.reader();
      Reader reader = action.reader();
      Intrinsics.checkExpressionValueIsNotNull(reader, oooomm.bД0414ДДД04140414("", 'V', '\u00c6', '\u0001'));
      boolean notBusy = isNotBusy(reader);
      if (notBusy) {
         ScannerState scannerState = this.state;
         if (scannerState == null) {
            Intrinsics.throwUninitializedPropertyAccessException(oooomm.bДД0414ДД04140414("", '0', '\u0003'));
         }
         ScanConfiguration config = scannerState.getScanConfiguration();
         boolean stopScanning = config.connectingToReaderStopsScanning();
         if (stopScanning) {
            ScannerState scanState = this.state;
            if (scanState == null) {
               Intrinsics.throwUninitializedPropertyAccessException(oooomm.bДД0414ДД04140414("", '\u00f5', '\u0002'));
            }
            BleScanController scannerCtrl = scanState.getStorage();
            scannerCtrl.cancelPendingTasks();
         }
         
         sessionReport = new BleSessionReport(action);
         GattCallbacks bleCallbacks = connectionFactory.create(getScanConfiguration().getReaderConnectionParams(),
                 this, handler, sessionListener);
         ScannerState connectState = this.state;
         if (connectState == null) {
            Intrinsics.throwUninitializedPropertyAccessException(oooomm.bД0414ДДД04140414("", '\u00b1', '\u00a1', '\u0001'));
         }
         BleConnection scanner = connectState.getReaderSource();
         Intrinsics.checkExpressionValueIsNotNull(readerModel, oooomm.bД0414ДДД04140414("", '\u0012', '\u00fb', '\u0002'));
         Intrinsics.checkExpressionValueIsNotNull(bleCallbacks, oooomm.bДД0414ДД04140414("", '\u0098', '\0'));
         boolean success = scanner.connect(readerModel, bleCallbacks);
         if (success) {
            currentAction = action;
            ScannerState policyState = this.state;
            if (policyState == null) {
               Intrinsics.throwUninitializedPropertyAccessException(oooomm.bД0414ДДД04140414("", '`', '\u00e1', '\u0003'));
            }
            ConnectionPolicy policy = policyState.getPolicy();
            policy.onConnected();
            OpeningType openingType = action.openingType();
            Intrinsics.checkExpressionValueIsNotNull(openingType, oooomm.bДД0414ДД04140414("", '\u00aa', '\u0005'));
            onReaderConnectionOpened(readerModel, openingType);
            return;
         }
         scheduleRescan();
      }
      
      ScanManager.scheduleScan(getScanManager(), this, 0L, 2, null);
   }

   private final void finishScanCycle() {
      ScanManager.scheduleScan(getScanManager(), this, 0L, 2, null);
      if (restartPending) {
         dispatchCallback(this, null, 1, null);
      } else {
         scheduleRescan();
      }
   }

   private final boolean isNotBusy(Reader reader) {
      return !isBusy(reader);
   }

   // True while a reader device is held by the connector and its session is active.
   private final boolean isBusy(Reader reader) {
      ScannerState scannerState = this.state;
      if (scannerState == null) {
         Intrinsics.throwUninitializedPropertyAccessException(oooomm.bДД0414ДД04140414("", '\u009e', '\u0003'));
      }
      BleConnection readerSource = scannerState.getReaderSource();
      ScannedDevice bleDevice = readerSource.getBleDevice();
      Reader currentReader = bleDevice instanceof Reader ? (Reader) bleDevice : null;
      if (currentReader == null) {
         return false;
      }
      
      ScannerState scannerState2 = this.state;
      if (scannerState2 == null) {
         Intrinsics.throwUninitializedPropertyAccessException(oooomm.bДД0414ДД04140414("", 'q', '\u0002'));
      }
      BleConnection readerSource2 = scannerState2.getReaderSource();
      boolean connectionActive = readerSource2.isStateActive();
      return connectionActive;
   }

   private final ScanManager getScanManager() {
      MobileKeys keys = getMobileKeys();
      if (keys == null) {
         throw new TypeCastException(oooomm.bД0414ДДД04140414("", '\u00ff', '\u008d', '\u0001'));
      }
      ScanManager scanManager = ((MobileKeysScanProvider) keys).getScanManager();
      Intrinsics.checkExpressionValueIsNotNull(scanManager, oooomm.bДД0414ДД04140414("", '\u00e1', '\u0003'));
      return scanManager;
   }

   private final boolean tryOpenNetworkReader(Reader reader) {
      if (!reader.isNetworkSupported()) return false;

      ScannerState scannerState = this.state;
      if (scannerState == null) {
         Intrinsics.throwUninitializedPropertyAccessException(oooomm.bД0414ДДД04140414("", '\u00fe', 'q', '\u0002'));
      }
      Context context = scannerState.getContext();
      boolean hasConnection = NetworkTriggerHelper.isNetworkAvailable(context);
      if (!hasConnection) return false;

      MobileKeysApi api = MobileKeysApi.getInstance();
      Intrinsics.checkExpressionValueIsNotNull(api, oooomm.bД0414ДДД04140414("", '\u00ef', '\u0016', '\u0003'));
      ReaderConnectionController readerConnectionController = api.getReaderConnectionController();
      if (readerConnectionController == null) throw new TypeCastException(oooomm.bДД0414ДД04140414("", '\u0094', '\u0004'));
      ReaderConnectionImpl connection = (ReaderConnectionImpl) readerConnectionController;
      NetworkReaderController networkReaderController = connection.getNetworkReaderController();

      StringBuilder sb = new StringBuilder();
      ScannerState scannerState2 = this.state;
      if (scannerState2 == null) {
         Intrinsics.throwUninitializedPropertyAccessException(oooomm.bДД0414ДД04140414("", '{', '\u0004'));
      }
      Context context2 = scannerState2.getContext();
      String scheme = context2.getString(R.string.networkreaderscheme);
      StringBuilder appendResult = sb.append(scheme).append(oooomm.bД0414ДДД04140414("", '\u00a1', 'o', '\0')).append(reader.networkAddress());
      String uriStr = appendResult.toString();
      Uri uri = Uri.parse(uriStr);
      boolean result = networkReaderController.openNetworkReaderSynchronous(uri);
      return result;
   }

   @Override
   public void open(Reader reader, OpeningType openingType) {
      Intrinsics.checkParameterIsNotNull(reader, oooomm.bДД0414ДД04140414("", '_', '\u0001'));
      Intrinsics.checkParameterIsNotNull(openingType, oooomm.bД0414ДДД04140414("", '\u00e8', '\u00f6', '\u0003'));
      boolean notBusy = this.isNotBusy(reader);
      if (notBusy) {
         OpenReaderTask task = new OpenReaderTask(this, reader, openingType);
         this.handler.post(task);
      }
   }

   @Override
   public void openNetwork(Reader reader, OpeningType openingType, boolean isTriggered) {
      Intrinsics.checkParameterIsNotNull(reader, oooomm.bД0414ДДД04140414("", '\u0089', '\u000e', '\u0002'));
      Intrinsics.checkParameterIsNotNull(openingType, oooomm.bДД0414ДД04140414("", '\u0084', '\u0002'));
      ScanNetworkTask task = new ScanNetworkTask(this, isTriggered, reader, openingType);
      this.handler.post(task);
   }
   
   public void restartScanning() {
      StopScanTask task = new StopScanTask(this);
      this.handler.post(task);
   }
   
   public void scheduleRescan() {
      SessionTask task = new SessionTask(this);
      handler.post(task);
   }

   @Override
   public boolean onConnectRequest(ScannedDevice device, int status) {
      Intrinsics.checkParameterIsNotNull(device, oooomm.bДД0414ДД04140414("", '$', '\u0002'));
      BleSessionReport sessionReport = this.sessionReport;
      if (sessionReport == null) {
          Intrinsics.throwUninitializedPropertyAccessException(oooomm.bДД0414ДД04140414("", '\u009a', '\u0003'));
      }
      sessionReport.onConnect(status);
      return true;
   }

   @Override
   public void onBondingStateChanged(int bondingState) {}

   @Override
   public final void onSessionStateChanged(SessionState state) {
      Intrinsics.checkParameterIsNotNull(state, oooomm.bДД0414ДД04140414("", 'f', '\0'));
      boolean closed = state == SessionState.CLOSED;
      if (closed) {
         BleSessionReport sessionReport = this.sessionReport;
         if (sessionReport == null) {
             Intrinsics.throwUninitializedPropertyAccessException(oooomm.bД0414ДДД04140414("", 'W', '>', '\0'));
         }
         sessionReport.onClose();
      } else {
         BleSessionReport sessionReport = this.sessionReport;
         if (sessionReport == null) {
             Intrinsics.throwUninitializedPropertyAccessException(oooomm.bД0414ДДД04140414("", '\u0085', '\u00fe', '\u0002'));
         }
         StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
         String text = oooomm.bДД0414ДД04140414("", '\u00e3', '\u0002');
         Object[] args = new Object[1];
         StringBuilder sb = new StringBuilder();
         String name = state.name();
         if (name == null) {
             throw new TypeCastException(oooomm.bД0414ДДД04140414("", '\u00a4', '\u0091', '\u0002'));
         }
         String sub1 = name.substring(0, 1);
         Intrinsics.checkExpressionValueIsNotNull(sub1, oooomm.bДД0414ДД04140414("", '3', '\0'));
         if (sub1 == null) {
             throw new TypeCastException(oooomm.bД0414ДДД04140414("", '\u00d0', '\u00fb', '\u0002'));
         }
         String upper = sub1.toUpperCase();
         Intrinsics.checkExpressionValueIsNotNull(upper, oooomm.bД0414ДДД04140414("", 'c', '\u00f6', '\u0003'));
         StringBuilder sb2 = sb.append(upper);
         String name2 = state.name();
         if (name2 == null) {
             throw new TypeCastException(oooomm.bДД0414ДД04140414("", '4', '\u0002'));
         }
         String lower = name2.toLowerCase();
         Intrinsics.checkExpressionValueIsNotNull(lower, oooomm.bДД0414ДД04140414("", '\u00d4', '\u0001'));
         if (lower == null) {
             throw new TypeCastException(oooomm.bД0414ДДД04140414("", '.', '+', '\0'));
         }
         String sub2 = lower.substring(1);
         Intrinsics.checkExpressionValueIsNotNull(sub2, oooomm.bД0414ДДД04140414("", '.', '\u0083', '\u0001'));
         String reason = StringsKt.replace(sub2, oooomm.bДД0414ДД04140414("", 'g', '\u0003'), oooomm.bД0414ДДД04140414("", '\u00f9', '\u0005', '\0'), false);
         args[0] = sb2.append(reason).toString();
         String msg = String.format(text, Arrays.copyOf(args, 1));
         Intrinsics.checkExpressionValueIsNotNull(msg, oooomm.bДД0414ДД04140414("", '\u00ba', '\u0003'));
         sessionReport.logEvent(msg);
      }
   }

   @Override
   public void onReaderConnectionOpened(Reader reader, OpeningType openingType) {
      Intrinsics.checkParameterIsNotNull(openingType, oooomm.bДД0414ДД04140414("", '\u00dc', '\0'));
      ReaderSessionEvent openEvent = ReaderSessionEvent.ofOpened(reader, openingType);
      Intrinsics.checkExpressionValueIsNotNull(openEvent, oooomm.bДД0414ДД04140414("", ':', '\0'));
      postEvent(openEvent);
   }

   @Override
   public void onReaderConnectionClosed(Reader reader, OpeningResult openingResult) {
      Intrinsics.checkParameterIsNotNull(openingResult, oooomm.bДД0414ДД04140414("", 'D', '\0'));
      ReaderSessionEvent closedEvent = ReaderSessionEvent.ofClosed(reader, openingResult);
      Intrinsics.checkExpressionValueIsNotNull(closedEvent, oooomm.bДД0414ДД04140414("", '\u00cf', '\u0001'));
      postEvent(closedEvent);
   }

   @Override
   public void onReaderConnectionFailed(Reader reader, OpeningType openingType, OpeningStatus openingStatus) {
      Intrinsics.checkParameterIsNotNull(openingStatus, oooomm.bД0414ДДД04140414("", '\u007f', '*', '\u0001'));
      ReaderSessionEvent failEvent = ReaderSessionEvent.ofFailed(reader, openingType, openingStatus);
      Intrinsics.checkExpressionValueIsNotNull(failEvent, oooomm.bДД0414ДД04140414("", '\u00de', '\u0002'));
      postEvent(failEvent);
   }

   @Override
   public void onReaderDisappeared(ScannedDevice device) {
      Intrinsics.checkParameterIsNotNull(device, oooomm.bД0414ДДД04140414("", '\u0099', 'C', '\u0002'));
      ReaderVisibilityEvent disappearEvent = ReaderVisibilityEvent.readerDisappeared((Reader) device);
      Intrinsics.checkExpressionValueIsNotNull(disappearEvent, oooomm.bД0414ДДД04140414("", 'v', '\u00cc', '\u0001'));
      postEvent(disappearEvent);
   }

   @Override
   public void onReaderAppeared(ScannedDevice device) {
      Intrinsics.checkParameterIsNotNull(device, oooomm.bДД0414ДД04140414("", '\u00e8', '\0'));
      ReaderVisibilityEvent appearEvent = ReaderVisibilityEvent.readerAppeared((Reader) device);
      Intrinsics.checkExpressionValueIsNotNull(appearEvent, oooomm.bДД0414ДД04140414("", '\u001d', '\u0004'));
      postEvent(appearEvent);
   }

   @Override
   public void onReaderUpdated(ScannedDevice device) {
      Intrinsics.checkParameterIsNotNull(device, oooomm.bД0414ДДД04140414("", ';', '\u00ca', '\u0002'));
      ReaderVisibilityEvent updateEvent = ReaderVisibilityEvent.readerUpdated((Reader) device);
      Intrinsics.checkExpressionValueIsNotNull(updateEvent, oooomm.bДД0414ДД04140414("", '\u000e', '\u0005'));
      postEvent(updateEvent);
   }

   @Override
   public void onReadersInRange() {
      ScannerState scannerState = this.state;
      if (scannerState == null) {
         Intrinsics.throwUninitializedPropertyAccessException(oooomm.bДД0414ДД04140414("", '\u0002', '\u0002'));
      }
      OpeningTriggerMediator mediator = scannerState.getMediator();
      mediator.readersInRange();
      ScannerState scannerState2 = this.state;
      if (scannerState2 == null) {
         Intrinsics.throwUninitializedPropertyAccessException(oooomm.bДД0414ДД04140414("", '\u009d', '\u0001'));
      }
      BleScanController storage = scannerState2.getStorage();
      storage.prepareScan();
      connectionEvents.onReadersInRange();
   }

   @Override
   public void onNoReadersInRange() {
      ScannerState scannerState = this.state;
      if (scannerState == null) {
         Intrinsics.throwUninitializedPropertyAccessException(oooomm.bДД0414ДД04140414("", 'O', '\u0004'));
      }
      OpeningTriggerMediator mediator = scannerState.getMediator();
      mediator.noReadersInRange();
      ScannerState scannerState2 = this.state;
      if (scannerState2 == null) {
         Intrinsics.throwUninitializedPropertyAccessException(oooomm.bДД0414ДД04140414("", '\u00eb', '\u0003'));
      }
      BleScanController storage = scannerState2.getStorage();
      storage.onScanReady();
      connectionEvents.onNoReadersInRange();
   }

   @Override
   public void onScanCycleEnd() {
      connectionEvents.onScanCycleEnd();
   }

   @Override
   public void onScanTick() {
      connectionEvents.onScanTick();
   }

   @Override
   public void onScanReset() {}

   @Override
   public final void onResponseReceived(byte[] response) {
      Intrinsics.checkParameterIsNotNull(response, oooomm.bД0414ДДД04140414("", '&', 'b', '\u0002'));
      ResponseFrame frame = new ResponseFrame(response);
      BleSessionReport sessionReport = this.sessionReport;
      if (sessionReport == null) {
          Intrinsics.throwUninitializedPropertyAccessException(oooomm.bД0414ДДД04140414("", '\u00b7', '8', '\u0001'));
      }
      sessionReport.onEotReceived(frame);
      ScannerState scannerState = this.state;
      if (scannerState == null) {
          Intrinsics.throwUninitializedPropertyAccessException(oooomm.bДД0414ДД04140414("", '_', '\u0005'));
      }
      BleConnection readerConnector = scannerState.getReaderSource();
      readerConnector.disconnect();
      ScannerState scannerState2 = this.state;
      if (scannerState2 == null) {
          Intrinsics.throwUninitializedPropertyAccessException(oooomm.bДД0414ДД04140414("", ':', '\0'));
      }
      ConnectionPolicy policy = scannerState2.getPolicy();
      BleSessionReport sessionReport2 = this.sessionReport;
      if (sessionReport2 == null) {
          Intrinsics.throwUninitializedPropertyAccessException(oooomm.bД0414ДДД04140414("", 'M', '\u00a9', '\0'));
      }
      policy.onSessionClosed(sessionReport2, this.timeoutMillis);
      ScannerState scannerState3 = this.state;
      if (scannerState3 == null) {
          Intrinsics.throwUninitializedPropertyAccessException(oooomm.bДД0414ДД04140414("", '\u00ef', '\u0001'));
      }
      OpeningTrigger mediator = scannerState3.getMediator();
      OpeningTriggerAction action = this.currentAction;
      String address = action != null ? action.getReaderAddress() : null;
      BleSessionReport sessionReport3 = this.sessionReport;
      if (sessionReport3 == null) {
          Intrinsics.throwUninitializedPropertyAccessException(oooomm.bДД0414ДД04140414("", '[', '\0'));
      }
      OpeningStatus openingStatus = sessionReport3.getOpeningStatus();
      OpeningTriggerAction action2 = this.currentAction;
      OpeningType openingType = action2 != null ? action2.openingType() : null;
      mediator.sessionFinished(address, openingStatus, openingType);
      if (frame.getStatus() == OpeningStatus.SUCCESS) {
         OpeningTriggerAction action3 = this.currentAction;
         Reader reader = action3 != null ? action3.reader() : null;
         OpeningStatus newStatus = frame.getStatus();
         OpeningTriggerAction action4 = this.currentAction;
         OpeningType openingType2 = action4 != null ? action4.openingType() : null;
         this.onReaderConnectionClosed(reader, new OpeningResult(newStatus, frame.getPayload(), openingType2));
      } else {
         OpeningTriggerAction action5 = this.currentAction;
         Reader reader = action5 != null ? action5.reader() : null;
         OpeningTriggerAction action6 = this.currentAction;
         OpeningType openingType3 = action6 != null ? action6.openingType() : null;
         OpeningStatus status2 = frame.getStatus();
         Intrinsics.checkExpressionValueIsNotNull(status2, oooomm.bДД0414ДД04140414("", '8', '\0'));
         this.onReaderConnectionFailed(reader, openingType3, status2);
      }
   }

   @Override
   public final void onFragmentReceived(byte[] fragment) {
      Intrinsics.checkParameterIsNotNull(fragment, oooomm.bД0414ДДД04140414("", '\u008c', '\u00de', '\u0003'));
      BleSessionReport sessionReport = this.sessionReport;
      if (sessionReport == null) {
          Intrinsics.throwUninitializedPropertyAccessException(oooomm.bДД0414ДД04140414("", '\u00cf', '\u0004'));
      }
      sessionReport.fragmentReceived(fragment);
   }

   @Override
   public final void onFragmentSent(byte[] fragment) {
      Intrinsics.checkParameterIsNotNull(fragment, oooomm.bДД0414ДД04140414("", '\u0081', '\u0001'));
      BleSessionReport sessionReport = this.sessionReport;
      if (sessionReport == null) {
          Intrinsics.throwUninitializedPropertyAccessException(oooomm.bД0414ДДД04140414("", '\u00f4', '\u0012', '\u0002'));
      }
      sessionReport.sendingFragment(fragment);
   }

   @Override
   public void onSessionTimeout(SessionTimeoutSource timeoutSource, long timeout) {
      Intrinsics.checkParameterIsNotNull(timeoutSource, oooomm.bД0414ДДД04140414("", '\u0087', '\u008d', '\u0001'));
      BleSessionReport report = sessionReport;
      if (report == null) {
         Intrinsics.throwUninitializedPropertyAccessException(oooomm.bДД0414ДД04140414("", '\u00aa', '\0'));
      }
      report.onTimeout(timeoutSource);

      ScannerState currentState = this.state;
      if (currentState == null) {
         Intrinsics.throwUninitializedPropertyAccessException(oooomm.bДД0414ДД04140414("", '\u00dd', '\u0004'));
      }
      BleConnection readerSource = currentState.getReaderSource();
      readerSource.disconnect();

      ScannerState currentState2 = this.state;
      if (currentState2 == null) {
         Intrinsics.throwUninitializedPropertyAccessException(oooomm.bДД0414ДД04140414("", '\u00d4', '\0'));
      }
      readerSource = currentState2.getReaderSource();
      readerSource.close();

      OpeningTriggerAction action = currentAction;
      Reader reader = action != null ? action.reader() : null;
      OpeningTriggerAction action2 = currentAction;
      OpeningType openingType = action2 != null ? action2.openingType() : null;

      onReaderConnectionFailed(reader, openingType, OpeningStatus.TIMED_OUT);
      finishScanCycle();
   }

   @Override
   public final void onScanResult(ScanEvent event) {
      Intrinsics.checkParameterIsNotNull(event, oooomm.bДД0414ДД04140414("", '\u0016', '\u0001'));
      ScannerState currentState = this.state;
      if (currentState == null) {
         Intrinsics.throwUninitializedPropertyAccessException(oooomm.bД0414ДДД04140414("", '!', 'o', '\u0001'));
      }
      if (currentState.isNetworkEnabled()) return;

      ScannerState currentState2 = this.state;
      if (currentState2 == null) {
         Intrinsics.throwUninitializedPropertyAccessException(oooomm.bДД0414ДД04140414("", '~', '\u0002'));
      }
      BleConnection readerSource = currentState2.getReaderSource();
      boolean isStateActive = readerSource.isStateActive();
      FilteredReaderFactory scanner = currentState2.getScanner();
      Reader reader = scanner.addOrUpdate(event);

      if (isStateActive) return;
      
      OpeningTriggerMediator mediator = currentState2.getMediator();
      Context context = currentState2.getContext();
      TriggerConfig triggerConfig = mediator.onScanReceivedInternal(context, reader);
      OpeningFlag triggerSource = triggerConfig.getTriggerSource();
      OpeningTriggerAction openingTriggerAction = triggerConfig.getAction();

      OpeningFlag[] networkFlags = new OpeningFlag[2];
      networkFlags[0] = OpeningFlag.NETWORK_OPENING;
      OpeningFlag triggeredFlag = networkFlags[1] = OpeningFlag.NETWORK_OPENING_TRIGGERED;
      boolean enabledFlag = ChecksKt.isIn(triggerSource, networkFlags);
      if (enabledFlag) {
         OpeningType openingType = openingTriggerAction.openingType();
         Intrinsics.checkExpressionValueIsNotNull(openingType, oooomm.bД0414ДДД04140414("", '\u0015', '\u00e0', '\u0003'));

         boolean isTriggered = triggerSource == triggeredFlag;
         openNetwork(reader, openingType, isTriggered);
         return;
      }

      OpeningFlag regularFlag = OpeningFlag.BLE_OPENING;
      boolean isActive = triggerSource == regularFlag;
      if (isActive) {
         boolean busy = isBusy(reader);
         if (!busy) {
            connectToReader(openingTriggerAction);
         } else {
            OpeningTriggerMediator mediator2 = currentState2.getMediator();
            String readerAddress = openingTriggerAction.getReaderAddress();
            OpeningType openingType2 = openingTriggerAction.openingType();
            mediator2.sessionFinished(readerAddress, OpeningStatus.BUSY, openingType2);
         }
      }
   }

   @Override
   public final List<Reader> listReaders() {
      ScannerState currentState = this.state;
      if (currentState == null) {
         Intrinsics.throwUninitializedPropertyAccessException(oooomm.bД0414ДДД04140414("", 'H', 'o', '\u0001'));
      }
      FilteredReaderFactory bleScanner = currentState.getScanner();
      List<Reader> devices = bleScanner.getDevices();
      return devices;
   }

   @Override
   public final ScanConfiguration getScanConfiguration() {
      ScannerState currentState = this.state;
      if (currentState == null) {
         Intrinsics.throwUninitializedPropertyAccessException(oooomm.bД0414ДДД04140414("", 'E', '\u00a1', '\u0001'));
      }
      return currentState.getScanConfiguration();
   }
   
   @Override
   public final CentralController getReaderConnectionListener() {
      return this;
   }

   @Override
   public final void startScanning() {
      ScannerState currentState = this.state;
      if (currentState == null) {
         Intrinsics.throwUninitializedPropertyAccessException(oooomm.bД0414ДДД04140414("", '\u007f', '!', '\0'));
      }
      FilteredReaderFactory scanner = currentState.getScanner();
      scanner.start();
      OpeningTriggerMediator mediator = currentState.getMediator();
      mediator.start();
      Context context = currentState.getContext();
      EventDispatcher dispatcher = EventDispatcher.getInstance(context);
      ScanStateEvent startedEvent = ScanStateEvent.scanningStarted();
      dispatcher.post(startedEvent);
   }

   @Override
   public final void stopScanning() {
      ScannerState currentState = this.state;
      if (currentState == null) {
         Intrinsics.throwUninitializedPropertyAccessException(oooomm.bДД0414ДД04140414("", '\u0006', '\u0001'));
      }
      FilteredReaderFactory scanner = currentState.getScanner();
      scanner.stop();
      OpeningTriggerMediator mediator = currentState.getMediator();
      mediator.stop();
      Context context = currentState.getContext();
      EventDispatcher dispatcher = EventDispatcher.getInstance(context);
      ScanStateEvent stoppedEvent = ScanStateEvent.scanningStopped();
      dispatcher.post(stoppedEvent);
   }

   @Override
   public final void onSessionFailed(ScannedDevice device, SessionState sessionState) {
      Intrinsics.checkParameterIsNotNull(sessionState, oooomm.bД0414ДДД04140414("", 'Y', '\u000b', '\u0003'));
      String address = ReaderAddressFormatter.format(device);
      new StringBuilder(oooomm.bД0414ДДД04140414("", 'X', '\u009e', '\u0001'));
      oooomm.bД0414ДДД04140414("", '\u00c3', 'z', '\u0003');
      sessionState.name();
      if (device == null) {
         throw new TypeCastException(oooomm.bД0414ДДД04140414("", 'r', '\u00ad', '\u0001'));
      }
      Reader reader = (Reader) device;
      OpeningTriggerAction action = this.currentAction;
      OpeningType noType = null;
      OpeningType openingType = action != null ? action.openingType() : null;
      OpeningStatus status = OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED;
      onReaderConnectionFailed(reader, openingType, status);
      BleSessionReport sessionReport = this.sessionReport;
      if (sessionReport == null) {
         Intrinsics.throwUninitializedPropertyAccessException(oooomm.bДД0414ДД04140414("", '\u00ad', '\u0003'));
      }
      sessionReport.onDisconnect(sessionState);
      BleSessionReport sessionReport2 = this.sessionReport;
      if (sessionReport2 == null) {
         Intrinsics.throwUninitializedPropertyAccessException(oooomm.bДД0414ДД04140414("", '\u00e0', '\u0002'));
      }
      sessionReport2.onClose(status);
      ScannerState scannerState = this.state;
      if (scannerState == null) {
         Intrinsics.throwUninitializedPropertyAccessException(oooomm.bДД0414ДД04140414("", 'j', '\u0002'));
      }
      ConnectionPolicy policy = scannerState.getPolicy();
      BleSessionReport sessionReport3 = this.sessionReport;
      if (sessionReport3 == null) {
         Intrinsics.throwUninitializedPropertyAccessException(oooomm.bД0414ДДД04140414("", 'U', '\n', '\u0001'));
      }
      policy.onSessionClosed(sessionReport3, timeoutMillis);
      ScannerState scannerState2 = this.state;
      if (scannerState2 == null) {
         Intrinsics.throwUninitializedPropertyAccessException(oooomm.bДД0414ДД04140414("", '\u0084', '\0'));
      }
      OpeningTrigger trigger = scannerState2.getMediator();
      OpeningTriggerAction action2 = this.currentAction;
      trigger.sessionFinished(address, status, action2 != null ? action2.openingType() : noType);
      finishScanCycle();
   }

   @Override
   public final void onReaderDisconnected(ScannedDevice device, SessionState previousState) {
      Intrinsics.checkParameterIsNotNull(previousState, oooomm.bД0414ДДД04140414("", '\u0003', '\u00c3', '\u0002'));
      ReaderAddressFormatter.format(device);
      new StringBuilder(oooomm.bДД0414ДД04140414("", 's', '\u0001'));
      oooomm.bД0414ДДД04140414("", '\u00fe', '\u0097', '\u0001');
      previousState.name();

      BleSessionReport sessionReport = this.sessionReport;
      if (sessionReport == null) {
          Intrinsics.throwUninitializedPropertyAccessException(oooomm.bД0414ДДД04140414("", '\u00d1', '/', '\u0002'));
      }
      sessionReport.onDisconnect(previousState);
      finishScanCycle();
   }

   public final void setState(ScannerState state) {
      Intrinsics.checkParameterIsNotNull(state, oooomm.bДД0414ДД04140414("", '\u001f', '\u0004'));
      this.state = state;
   }

   public boolean isScanActive() {
      ScannerState currentState = this.state;
      if (currentState == null) {
         Intrinsics.throwUninitializedPropertyAccessException(oooomm.bДД0414ДД04140414("", '\u00da', '\u0003'));
      }
      BleScanController storage = currentState.getStorage();
      return storage.isScanActive();
   }

   public final MobileKeys getMobileKeys() {
      MobileKeysApi api = MobileKeysApi.getInstance();
      Intrinsics.checkExpressionValueIsNotNull(api, oooomm.bДД0414ДД04140414("", 'L', '\u0004'));
      MobileKeys mobileKeys = api.getMobileKeys();
      Intrinsics.checkExpressionValueIsNotNull(mobileKeys, oooomm.bДД0414ДД04140414("", '\u00d5', '\u0003'));
      return mobileKeys;
   }

   public final AccessManager getAccessManager() {
      MobileKeys keys = getMobileKeys();
      if (keys == null) {
         throw new TypeCastException(oooomm.bД0414ДДД04140414("", '3', '\u00ec', '\u0002'));
      }
      AccessManager accessManager = ((MobileKeysAccessProvider) keys).getAccessManager();
      Intrinsics.checkExpressionValueIsNotNull(accessManager, oooomm.bДД0414ДД04140414("", '\u0092', '\u0002'));
      return accessManager;
   }

   public final ScannerState getState() {
      ScannerState currentState = this.state;
      if (currentState == null) {
          Intrinsics.throwUninitializedPropertyAccessException(oooomm.bДД0414ДД04140414("", 'n', '\u0004'));
      }
      return currentState;
   }

   public final FilteredReaderFactory createScanner(ScanConfiguration scanConfiguration, BleScheduler bleScheduler, SignalFilterCreator signalFilterCreator) {
      Intrinsics.checkParameterIsNotNull(scanConfiguration, oooomm.bДД0414ДД04140414("", '\u00be', '\u0002'));
      Intrinsics.checkParameterIsNotNull(bleScheduler, oooomm.bДД0414ДД04140414("", 'g', '\u0001'));
      Intrinsics.checkParameterIsNotNull(signalFilterCreator, oooomm.bДД0414ДД04140414("", '\u009c', '\u0004'));
      return new FilteredReaderFactory(scanConfiguration, bleScheduler, this, this, signalFilterCreator);
   }

   public final void startScan(Context context, ScanConfiguration scanConfiguration) {
      Intrinsics.checkParameterIsNotNull(context, oooomm.bДД0414ДД04140414("", '!', '\u0001'));
      Intrinsics.checkParameterIsNotNull(scanConfiguration, oooomm.bД0414ДДД04140414("", '\u00e8', '\u0015', '\u0003'));
      ScanStarter scanStarter = new ScanStarter(this, context, scanConfiguration);
      this.handler.post(scanStarter);
   }

   public final void dispatchCallback(Function0<Unit> action) {
      this.handler.post(new CallbackTask(this, action));
   }

   public final boolean hasEnhancedTapReader() {
      ScannerState currentState = this.state;
      if (currentState == null) {
         Intrinsics.throwUninitializedPropertyAccessException(oooomm.bДД0414ДД04140414("", 'Q', '\0'));
      }
      FilteredReaderFactory bleScanner = currentState.getScanner();
      List<Reader> devices = bleScanner.getDevices();
      if (!(devices instanceof Collection) || !devices.isEmpty()) {
         Iterator<Reader> iterator = devices.iterator();
         while (iterator.hasNext()) {
            if (iterator.next().isEnhancedTapSupported()) {
               return true;
            }
         }
      }
      return false;
   }
   
   public static void dispatchCallback(CentralController model, Function0 action, int flags, Object arg) {
      model.dispatchCallback((flags & 1) != 0 ? null : action);
   }

   public static final class ScannerState {
      private final DeviceMatcher config;
      
      private final Context context;
      
      private final FilteredReaderFactory scanner;
      
      private final OpeningTriggerMediator mediator;
      
      private final ConnectionPolicy policy;
      
      private final ScanConfiguration scanConfiguration;
      
      private final BleScanController storage;
      
      private final BleConnection readerSource;
      
      private boolean networkEnabled;

      public ScannerState(DeviceMatcher config, Context context, FilteredReaderFactory scanner, OpeningTriggerMediator mediator, ConnectionPolicy policy, ScanConfiguration scanConfiguration, BleScanController storage, BleConnection readerSource, boolean networkEnabled) {
         Intrinsics.checkParameterIsNotNull(config, oooomm.bДД0414ДД04140414("", '\u00a4', '\u0005'));
         Intrinsics.checkParameterIsNotNull(context, oooomm.bДД0414ДД04140414("", '\u00cd', '\0'));
         Intrinsics.checkParameterIsNotNull(scanner, oooomm.bД0414ДДД04140414("", '\u0084', '\u00d0', '\u0002'));
         Intrinsics.checkParameterIsNotNull(mediator, oooomm.bДД0414ДД04140414("", '\u0090', '\u0004'));
         Intrinsics.checkParameterIsNotNull(policy, oooomm.bДД0414ДД04140414("", '\u009d', '\0'));
         Intrinsics.checkParameterIsNotNull(scanConfiguration, oooomm.bДД0414ДД04140414("", '7', '\u0001'));
         Intrinsics.checkParameterIsNotNull(storage, oooomm.bДД0414ДД04140414("", '\u0012', '\u0003'));
         Intrinsics.checkParameterIsNotNull(readerSource, oooomm.bДД0414ДД04140414("", '\u009f', '\u0005'));
         this.config = config;
         this.context = context;
         this.scanner = scanner;
         this.mediator = mediator;
         this.policy = policy;
         this.scanConfiguration = scanConfiguration;
         this.storage = storage;
         this.readerSource = readerSource;
         this.networkEnabled = networkEnabled;
      }

      public ScannerState(DeviceMatcher config, Context context, FilteredReaderFactory scanner, OpeningTriggerMediator mediator, ConnectionPolicy policy, ScanConfiguration scanConfiguration, BleScanController storage, BleConnection readerSource, boolean z, int mask, DefaultConstructorMarker marker) {
         this(config, context, scanner, mediator, policy, scanConfiguration, storage, readerSource, ((int) mask & 256) != 0 ? false : z);
      }

      public static ScannerState copy(
         ScannerState ref, DeviceMatcher reader, Context context, FilteredReaderFactory connection, 
         OpeningTriggerMediator mediator, ConnectionPolicy policy, ScanConfiguration configuration, 
         BleScanController controller, BleConnection reader2, boolean z, int mask, Object packed
         ) {
            return ref.copy(
                  ((int) mask & 1) != 0 ? ref.config : reader, ((int) mask & 2) != 0 ? ref.context : context, ((int) mask & 4) != 0 ? ref.scanner : connection, ((int) mask & 8) != 0 ? ref.mediator 
                  : mediator, ((int) mask & 16) != 0 ? ref.policy : policy, ((int) mask & 32) != 0 ? ref.scanConfiguration : configuration, ((int) mask & 64) != 0 ? ref.storage : controller, ((int) mask & 128) != 0 ? ref.readerSource : reader2, 
                  ((int) mask & 256) != 0 ? ref.networkEnabled : z
                  );
         }

      public final boolean isNetworkEnabled() {
         return this.networkEnabled;
      }

      public final void setNetworkEnabled(boolean z) {
         this.networkEnabled = z;
      }

      public final FilteredReaderFactory getScanner() {
         return this.scanner;
      }

      public final DeviceMatcher getConfig() {
         return this.config;
      }

      public final Context getContext() {
         return this.context;
      }

      public final OpeningTriggerMediator getMediator() {
         return this.mediator;
      }

      public final ConnectionPolicy getPolicy() {
         return this.policy;
      }

      public final ScanConfiguration getScanConfiguration() {
         return this.scanConfiguration;
      }

      public final BleScanController getStorage() {
         return this.storage;
      }

      public final BleConnection getReaderSource() {
         return this.readerSource;
      }

      public final BleConnection getReaderSourceRef() {
         return this.readerSource;
      }

      public final ConnectionPolicy getPolicyRef() {
         return this.policy;
      }

      public final boolean isNetworkEnabledRef() {
         return this.networkEnabled;
      }

      public final FilteredReaderFactory getScannerRef() {
         return this.scanner;
      }

      public final DeviceMatcher getConfigRef() {
         return this.config;
      }

      public final OpeningTriggerMediator getMediatorRef() {
         return this.mediator;
      }

      public final BleScanController getStorageRef() {
         return this.storage;
      }

      public final Context getContextRef() {
         return this.context;
      }

      public final ScanConfiguration getScanConfigurationRef() {
         return this.scanConfiguration;
      }

      public final ScannerState copy(DeviceMatcher reader, Context context, FilteredReaderFactory connection, OpeningTriggerMediator mediator, ConnectionPolicy policy, ScanConfiguration configuration, BleScanController controller, BleConnection reader2, boolean z) {
         Intrinsics.checkParameterIsNotNull(reader, oooomm.bД0414ДДД04140414("", 'S', '%', '\u0002'));
         Intrinsics.checkParameterIsNotNull(context, oooomm.bДД0414ДД04140414("", '\u00ef', '\u0005'));
         Intrinsics.checkParameterIsNotNull(connection, oooomm.bДД0414ДД04140414("", '\u00f3', '\0'));
         Intrinsics.checkParameterIsNotNull(mediator, oooomm.bДД0414ДД04140414("", 'R', '\u0004'));
         Intrinsics.checkParameterIsNotNull(policy, oooomm.bД0414ДДД04140414("", '(', 'R', '\0'));
         Intrinsics.checkParameterIsNotNull(configuration, oooomm.bД0414ДДД04140414("", '\u0018', '\u00d4', '\0'));
         Intrinsics.checkParameterIsNotNull(controller, oooomm.bДД0414ДД04140414("", 'z', '\u0005'));
         Intrinsics.checkParameterIsNotNull(reader2, oooomm.bДД0414ДД04140414("", '\u0082', '\u0004'));
         ScannerState result = new ScannerState(reader, context, connection, mediator, policy, configuration, controller, reader2, z);
         return result;
      }

      @Override
      public boolean equals(Object obj) {
         if (this == obj) {
            return true;
         }
         if (obj instanceof ScannerState) {
            ScannerState other = (ScannerState)obj;
            if (Intrinsics.areEqual(this.config, other.config) && Intrinsics.areEqual(this.context, other.context) && Intrinsics.areEqual(this.scanner, other.scanner) && Intrinsics.areEqual(this.mediator, other.mediator) && Intrinsics.areEqual(this.policy, other.policy) && Intrinsics.areEqual(this.scanConfiguration, other.scanConfiguration) && Intrinsics.areEqual(this.storage, other.storage) && Intrinsics.areEqual(this.readerSource, other.readerSource) && this.networkEnabled == other.networkEnabled) {
               return true;
            }
         }

         return false;
      }

      @Override
      public int hashCode() {
         int hash = ((this.config != null) ? this.config.hashCode() : 0) * 31;
         hash = (hash + ((this.context != null) ? this.context.hashCode() : 0)) * 31;
         hash = (hash + ((this.scanner != null) ? this.scanner.hashCode() : 0)) * 31;
         hash = (hash + ((this.mediator != null) ? this.mediator.hashCode() : 0)) * 31;
         hash = (hash + ((this.policy != null) ? this.policy.hashCode() : 0)) * 31;
         hash = (hash + ((this.scanConfiguration != null) ? this.scanConfiguration.hashCode() : 0)) * 31;
         hash = (hash + ((this.storage != null) ? this.storage.hashCode() : 0)) * 31;
         hash = (hash + ((this.readerSource != null) ? this.readerSource.hashCode() : 0)) * 31;
         int words = hash + (this.networkEnabled ? 1 : 0);
         return words;
      }

      @Override
      public String toString() {
         StringBuilder sb = new StringBuilder();
         sb.append(oooomm.bДД0414ДД04140414("", '\u00c5', '\u0001')).append(this.config);
         String toStr = sb.append(oooomm.bДД0414ДД04140414("", '\u00c3', '\u0002')).append(this.context)
         .append(oooomm.bД0414ДДД04140414("", '\u00e8', '(', '\u0002')).append(this.scanner)
         .append(oooomm.bД0414ДДД04140414("", '\u00f0', '0', '\u0002')).append(this.mediator)
         .append(oooomm.bДД0414ДД04140414("", '\u00f7', '\u0004')).append(this.policy)
         .append(oooomm.bДД0414ДД04140414("", '\u0001', '\u0005')).append(this.scanConfiguration)
         .append(oooomm.bДД0414ДД04140414("", '\u0017', '\0')).append(this.storage)
         .append(oooomm.bД0414ДДД04140414("", '\u0081', '@', '\u0001')).append(this.readerSource)
         .append(oooomm.bД0414ДДД04140414("", '\u00b7', '\u00f6', '\u0002')).append(this.networkEnabled)
         .append(oooomm.bДД0414ДД04140414("", 'f', '\u0004')).toString();
         return toStr;
      }
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
