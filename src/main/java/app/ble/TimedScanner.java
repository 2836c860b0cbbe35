/*
 * Restarts an active foreground scan every 60 seconds: shouldScan starts the repeating timer,
 * performStop and onStopScan stop it, and each tick calls restartScanNow only when the app is not
 * in the background and a scan is active.
 */
package app.ble;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;


import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(24)
public class TimedScanner
        extends AndroidBleScanController
        implements TickListener<Object> {
    private static final Logger log;
    private static final int SCAN_TIMEOUT_MS = 60000;
    private final RepeatingTimer<Object> restartTimer;

    static {
        log = LoggerFactory.getLogger(TimedScanner.class);
    }

    public TimedScanner(Context contextInit, BleScheduler schedulerInit, ScanSession settingInit, ScanConfiguration scanCallbackInit
) {
        super(contextInit, schedulerInit, settingInit, scanCallbackInit);
        this.restartTimer = new RepeatingTimer<Object>(schedulerInit, this, 60000L);
    }

    @Override
    public void onTick(Object data) {
        if (this.isInBackground() || !this.isScanActive()) {
            return;
        }
        this.restartScanNow();
    }

    @Override
    public boolean performStop() throws SecurityException {
        this.restartTimer.stop();
        return super.performStop();
    }

    @Override
    public ScanSettings.Builder buildSettings(int mode) {
        // Match mode 1 and callback type 1 are the ScanSettings constants for aggressive matching
        // and reporting all matches, laid over the base settings for whichever mode is passed.
        return super.buildSettings(mode).setMatchMode(1).setCallbackType(1);
    }

    @Override
    public void onStopScan() {
        this.restartTimer.stop();
        super.onStopScan();
    }

    @Override
    public boolean shouldScan() {
        this.restartTimer.start();
        return super.shouldScan();
    }
}
