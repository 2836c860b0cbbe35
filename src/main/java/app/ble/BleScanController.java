package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.ble.BluetoothStateChangeReceiver;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;


import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BleScanController implements BluetoothStateChangeReceiver.BluetoothStateChangedListener, ScanStateListener {
    private static final Logger logger;
    public final BleScheduler executor;
    public final Context context;
    public final ScanConfiguration callback;

    private boolean scanActive;
    private final BluetoothStateChangeReceiver stateReceiver;
    public final Runnable startTask;
    public final Runnable stopTask;
    
    private final ScanSession session;

    @Override
    public abstract void onScanReady();
    public abstract boolean isAdapterReady();
    public abstract boolean performStop();
    @Override
    public abstract void prepareScan();
    public abstract void onStopScan();
    public abstract void onRelease();
    public abstract boolean shouldScan();

    static {
        logger = LoggerFactory.getLogger(BleScanController.class);
    }

    public BleScanController(Context context, BleScheduler scheduler, ScanSession scanSession, ScanConfiguration throttle) {
        super();

        this.scanActive = false;
        this.context = context;
        this.executor = scheduler;
        this.callback = throttle;
        this.session = scanSession;
        this.startTask = new StartScanTask();
        this.stopTask = new StopScanTask();
        this.stateReceiver = new BluetoothStateChangeReceiver(this, context);
    }

    public final class StartScanTask implements Runnable {
        private StartScanTask() {
        }

        @Override
        public final void run() {
            if (isAdapterReady()) {
                logger.getClass();
                scanActive = shouldScan();
            }
            if (scanActive) {
                session.startScanning();
                return;
            }

            final var hasPermission = BleSupportHelper.hasBlePermission(context);
            logger.getClass();
            if (hasPermission) {
                scheduleStart(SCAN_DELAY_MS);
            } else {
                scheduleStart(StopScanTask.PERMISSION_RETRY_DELAY);
            }
        }
    }

    public final class StopScanTask implements Runnable {
        private StopScanTask() {
        }

        @Override
        public final void run() {
            try {
                performStop();
            } catch (Exception e) {
                logger.getClass();
            }
            scanActive = false;
            session.stopScanning();
        }

        static final long PERMISSION_RETRY_DELAY = 10000L;
    }

    public final void release() {
        onRelease();
        stateReceiver.unRegister();
        performStop();
    }

    public final void stopScan() {
        onStopScan();
        stateReceiver.unRegister();
        performStop();
    }

    public void startDelayed() {
        scheduleStart(SCAN_DELAY_MS);
    }

    public void startNow() {
        scheduleStart(0L);
    }

    public void registerStateReceiver() {
        stateReceiver.register();
    }

    public boolean isScanActive() {
        return scanActive;
    }

    public boolean isBleEnabled() {
        return BleSupportHelper.isBleEnabled(context);
    }

    public BluetoothAdapter getBluetoothAdapter() {
        final var bluetoothManager = (BluetoothManager) context.getSystemService(StringCipher.decode("",
                '\u00b3', '\u0002'));
        return bluetoothManager.getAdapter();
    }

    public void cancelPendingTasks() {
        executor.removeCallbacks(startTask);
        executor.post(stopTask);
    }

    public void restartScanNow() {
        cancelPendingTasks();
        scheduleStart(0L);
    }

    public final void scheduleStart(long delay) {
        executor.postDelayed(startTask, delay);
    }

    public void setSessionListener(ScanEvent listener) {
        listener.setListener(session);
    }

    @Override
    public void onBluetoothDisabled() {
        cancelPendingTasks();
    }

    @Override
    public void onBluetoothEnabled() {
        scheduleStart(1000L);
    }

    public static final long SCAN_DELAY_MS = 1000L;
}
