package app.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import com.assaabloy.mobilekeys.api.ble.ScanMode;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

@TargetApi(21)
public class AndroidBleScanController extends BleScanController {
  private static final Logger LOG = LoggerFactory.getLogger(AndroidBleScanController.class);
  private ScanCallback scanCallback;
  private boolean inBackground;
  private int lastLevel;
  private static final TreeMap<Integer, Integer> RSSI_LEVELS = new TreeMap();
  private static final Comparator<ScanResult> RSSI_ORDER;
  public static final app.ble.AndroidBleScanController.Companion COMPANION = new app.ble.AndroidBleScanController.Companion((DefaultConstructorMarker) null);

  public AndroidBleScanController(Context context, BleScheduler scheduler, ScanSession scanConfig, ScanConfiguration callback) {
    super(context, scheduler, scanConfig, callback);
  }

  private final BluetoothLeScanner getLeScanner() {
    BluetoothAdapter bluetoothAdapter = this.getBluetoothAdapter();
    Intrinsics.checkExpressionValueIsNotNull(bluetoothAdapter, StringCodec.decodeKeyed("", 'f', '\u00c3', '\u0002'));
    return bluetoothAdapter.getBluetoothLeScanner();
  }

  @Override
  public void onIdleA() {
  }

  @Override
  public void onIdleB() {
  }

  @Override
  public void prepareScan() {
    inBackground = true;
    restartScanNow();
  }

  @Override
  public void onScanReady() {
    inBackground = false;
    restartScanNow();
  }

  @Override
  public void onRelease() {
    performStop();
  }

  @Override
  public void onStopScan() {
    performStop();
  }

  @Override
  public boolean isAdapterReady() {
    return isBleEnabled() && !isScanActive();
  }

  @Override
  public boolean shouldScan() {
    try {
      int level = getScanModeLevel(this.inBackground);
      // Already scanning in the same mode: keep the running scan.
      if (isScanActive() && level == lastLevel) {
        return false;
      }
      BluetoothLeScanner scanner = getLeScanner();

      if (scanner == null) {
        return false;
      }
      Map alternativeScannedServices;
      alternativeScannedServices = callback.lockServiceCodeUuids();
      alternativeScannedServices.keySet();

      ScanFilter.Builder scanFilterBuilder = callback.scanFilterBuilder();

      if (scanFilterBuilder == null) scanFilterBuilder = new ScanFilter.Builder();

      Collection scanServiceUuids = alternativeScannedServices.values();

      Iterable uuidPairs = (Iterable) scanServiceUuids;
      List<ScanFilter> scanFilters = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(uuidPairs, 10));
      Iterator iterator = uuidPairs.iterator();

      // One service UUID filter per lock service code.
      while (iterator.hasNext()) {
        Object item = iterator.next();
        UuidPair pair = (UuidPair) item;

        UUID serviceUuid = pair.getServiceUuid();
        ScanFilter filter = scanFilterBuilder.setServiceUuid(new ParcelUuid(serviceUuid)).build();
        scanFilters.add(filter);
      }

      ScanSettings requestSettings = callback.scanSettings();
      if (requestSettings == null) {
        requestSettings = this.buildSettings(level).build();
      }
      scanner.startScan(scanFilters, requestSettings, this.scanCallback = (ScanCallback) (new ScanResultCallback()));

      this.lastLevel = level;
      return true;
    } catch (SecurityException securityException) {
      securityException.getMessage();
    } catch (Exception exception) {
      exception.getMessage();
    }

    return false;
  }

  @Override
  public boolean performStop() throws SecurityException {
    ScanCallback activeCallback = this.scanCallback;
    if (activeCallback != null) {
      BluetoothLeScanner leScanner = this.getLeScanner();
      if (leScanner != null) {
        leScanner.stopScan(activeCallback);
        this.scanCallback = (ScanCallback) null;
      }
    }
    return true;
  }

  /** Maps the configured scan mode to a ScanSettings scan mode value. */
  private final int getScanModeLevel(boolean inBackground) {
    ScanMode scanMode = callback.scanMode();
    if (scanMode != null) {
      switch (scanMode) {
        case OPTIMIZE_PERFORMANCE:
          return 2;
        case OPTIMIZE_POWER_CONSUMPTION:
          return inBackground ? 1 : 0;
        default:
          break;
      }
    }
    throw new UnsupportedOperationException(StringCodec.decodeKeyed("", '\u0001', '\u009a', '\u0002'));
  }

  public ScanSettings.Builder buildSettings(int level) {
    ScanSettings.Builder builder = (new ScanSettings.Builder()).setScanMode(level).setReportDelay(0L);
    Intrinsics.checkExpressionValueIsNotNull(builder, StringCodec.decode("", 'K', '\u0001'));
    return builder;
  }

  public final class ScanResultCallback extends ScanCallback {
    // Owning controller, used by the tasks posted from this callback.
    final AndroidBleScanController outer = AndroidBleScanController.this;

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
      Intrinsics.checkParameterIsNotNull(result, StringCodec.decodeKeyed("", 'F', '#', '\u0002'));
      AndroidBleScanController.getScheduler(AndroidBleScanController.this).post((Runnable) (new ScanResultTask(this, result)));
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
      Intrinsics.checkParameterIsNotNull(results, StringCodec.decode("", '6', '\u0005'));
      AndroidBleScanController.getLog();
      results.size();
      Collections.sort(results, AndroidBleScanController.RSSI_ORDER);

      Iterator iterator = results.iterator();

      while (iterator.hasNext()) {
        Object item = iterator.next();
        ScanResult it = (ScanResult) item;
        AndroidBleScanController.getScheduler(AndroidBleScanController.this).post((Runnable) (new ScanResultRunnable(this, it)));
      }

    }

    @Override
    public void onScanFailed(int errorCode) {
      AndroidBleScanController.getLog();
      AndroidBleScanController.this.restartScanNow();
    }
  }

  public final boolean isInBackground() {
    return this.inBackground;
  }

  public static final Logger getLog() {
    return LOG;
  }

  public static final Comparator getRssiOrder() {
    return RSSI_ORDER;
  }

  public static final void publishScanEvent(AndroidBleScanController controller, ScanEvent scanEvent) {
    controller.setSessionListener(scanEvent);
  }

  public static final TreeMap getRssiLevels() {
    return RSSI_LEVELS;
  }

  public static final BleScheduler getScheduler(AndroidBleScanController controller) {
    return controller.executor;
  }

  private final void setInBackground(boolean inBackground) {
    this.inBackground = inBackground;
  }

  public final int getLastLevel() {
    return this.lastLevel;
  }

  // RSSI thresholds (dBm) to signal levels from 10 down to 0.
  static {
    RSSI_LEVELS.put (-(22+21),10);
    RSSI_LEVELS.put (-(23+23),9);
    RSSI_LEVELS.put (-(24+25),8);
    RSSI_LEVELS.put (-(26+26),7);
    RSSI_LEVELS.put (-(27+28),6);
    RSSI_LEVELS.put (-(29+29),5);
    RSSI_LEVELS.put (-(30+31),4);
    RSSI_LEVELS.put (-(32+32),3);
    RSSI_LEVELS.put (-(33+34),2);
    RSSI_LEVELS.put (-(35+35),1);
    RSSI_LEVELS.put(Integer.MIN_VALUE, 0);
    RSSI_ORDER = (Comparator) RssiComparator.INSTANCE;
  }

  public static final class Companion {
    private Companion() {
    }

    public final int rssiToLevel(int rssi) {
      Object level = AndroidBleScanController.getRssiLevels().lowerEntry(rssi).getValue();
      Intrinsics.checkExpressionValueIsNotNull(level, StringCodec.decodeKeyed("", '$', '\n', '\0'));
      return ((Number) level).intValue();
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
