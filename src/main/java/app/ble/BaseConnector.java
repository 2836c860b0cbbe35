package app.ble;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseConnector {
  private static final Logger LOG = LoggerFactory.getLogger(BaseConnector.class);

  private final Context context;

  private final ConnectorControl connector;

  private final ConnectorSettings settings;

  private final Runnable startTask;

  private final BleScheduler scheduler;

  private final Runnable stopTask;

  private boolean running = false;

  public BaseConnector(BleScheduler scheduler, Context context, ConnectorSettings settings,
      ConnectorControl connector) {
    this.scheduler = scheduler;
    this.context = context;
    this.settings = settings;
    this.connector = connector;
    startTask = new StartTask();
    stopTask = new StopTask();
  }

  /** Runs canScan() and clears the running flag, whatever its outcome. */
  public final class StopTask implements Runnable {
    private StopTask() {
    }

    @Override
    public final void run() {
      try {
        canScan();
      } catch (Exception ignored) {
        BaseConnector.getLog();
      }
      BaseConnector.setRunningFlag(BaseConnector.this, false);
    }
  }

  /**
   * Starts when BLE is enabled; otherwise tries again after the retry delay,
   * ten times that delay when the BLE permission is missing.
   */
  public final class StartTask implements Runnable {
    private StartTask() {
    }

    @Override
    public final void run() {
      if (isBleEnabled()) {
        BaseConnector.getLog();
        BaseConnector.setRunningFlag(BaseConnector.this, onStart());
      } else {
        boolean permission = BleSupportHelper.hasBlePermission(BaseConnector.contextOf(BaseConnector.this));
        BaseConnector.getLog();
        if (!permission) {
          postDelayed(getSettings().getRetryDelay() * (long) 10);
        } else {
          postDelayed(getSettings().getRetryDelay());
        }
      }

    }
  }

  public static Context contextOf(BaseConnector baseConnector) {
    return baseConnector.context;
  }

  public static Logger getLog() {
    return LOG;
  }

  public static boolean setRunningFlag(BaseConnector baseConnector, boolean value) {
    return baseConnector.running = value;
  }

  public ConnectorSettings getSettings() {
    return this.settings;
  }

  public boolean isRunning() {
    synchronized (this) {
      return this.running;
    }
  }

  public void startNow() {
    postDelayed(0L);
  }

  public void startTasks() {
    scheduleTasks();
  }

  public void scheduleTasks() {
    this.scheduler.removeCallbacks(this.startTask);
    this.scheduler.post(this.stopTask);
  }

  public void restartNow() {
    postDelayed(0L);
  }

  public void postDelayed(long delayMillis) {
    this.scheduler.postDelayed(this.startTask, delayMillis);
  }

  public void restart() {
    startTasks();
    restartNow();
  }

  public void stopConnector() {
    this.connector.disconnect();
  }

  public void stopConnectorAction() {
    this.connector.close();
  }

  public void stopConnectorNow() {
    this.connector.stop();
  }

  public void clearConnector() {
    this.connector.clearCache();
  }

  public BluetoothManager getBluetoothManager() {
    return (BluetoothManager) context.getSystemService(StringCodec.decode("", '}', '\u0005'));
  }

  public Context getAppContext() {
    return context;
  }

  public void closeConnector() {
    this.connector.release();
  }

  public void resetConnector() {
    this.connector.reset();
  }

  public abstract boolean canScan();

  public abstract boolean onStart();

  public abstract boolean isBleEnabled();
}
