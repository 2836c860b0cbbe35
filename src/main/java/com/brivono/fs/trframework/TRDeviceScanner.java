/*
 * Runs a Bluetooth LE discovery for broker devices. startDiscovery checks the environment, copies
 * timing and RSSI limits out of the ScanOptions, clears per-discovery state and starts the
 * scanner, a periodic update timer, an out-of-range/restart timer and a no-device timer. Each scan
 * result passes the RSSI and cookie filters and then handlePeripheralFound, which keeps one
 * TRDevice per serial in the devices map and raises intent-region events. The update tick sweeps
 * that map, expands each reported device into one entry per stored cookie, runs quick connect and
 * posts the list to the UI thread. Scan starts are throttled by a 6000 ms spacing rule and a
 * five-starts-in-30-seconds rule, app lifecycle and Bluetooth events pause and resume scanning,
 * and a null currentDiscovery means no discovery is running.
 */
package com.brivono.fs.trframework;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

import unnamed.AppLogger;
import unnamed.ConnectionConfig;
import unnamed.CookieRecord;
import unnamed.ErrorLogger;
import unnamed.FormatUtils;
import unnamed.LongObjectMap;
import unnamed.NumberUtils;
import unnamed.PlatformInfo;
import unnamed.RssiCallback;
import unnamed.ScanRequest;
import unnamed.TimeFormatter;
import unnamed.UiThread;
import unnamed.BrokerEvent;
import unnamed.DateTimeUtils;

public class TRDeviceScanner implements BleScanner2.ScannerListener, BluetoothStateReceiver.StateListener, TRAppLifecycleObserver.AppStateListener, SessionListener
{
    /**
     * Gates logDebug and logException; while false both do nothing, but logInfo still reaches
     * TRFramework.logEvent.
     */
    public static boolean debugEnabled = false;

    /**
     * Becomes the only service UUID passed to the scanner, and only when the current options have
     * isDebug set; otherwise getScanServiceUuids returns null.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000FEA7-0000-1000-8000-00805F9B34FB");

    public final BleScanner2 bleScanner;
    /**
     * One entry per broker, keyed by the serial as a long. Entries are added or refreshed by
     * handlePeripheralFound and removeDevice and removed by reloadCredentialsFromDb,
     * handleSessionEnded and the clear in startDiscovery; the update tick leaves silent devices in
     * the map and only leaves them out of the report.
     */
    public final LongObjectMap<TRDevice> devices = new LongObjectMap<>();
    public final Context context;
    /**
     * Memo of hasAuthCookie answers keyed by serial alone, so the first answer for a serial is
     * reused whatever system code later calls pass, until startDiscovery or
     * reloadCredentialsFromDb clears it.
     */
    public final LongObjectMap<Boolean> authCookieCache = new LongObjectMap<>();
    /**
     * Memo of hasSystemAuth answers keyed by system code, cleared at the same points as
     * authCookieCache.
     */
    public final LongObjectMap<Boolean> systemAuthCache = new LongObjectMap<>();
    /**
     * Serial-to-system-code memo filled by lookupSystemCode; only successful lookups are stored,
     * and reloadCredentialsFromDb clears it.
     */
    public final LongObjectMap<Long> systemCodeCache = new LongObjectMap<>();
    /**
     * The active discovery request: set by startDiscovery and nulled by stopDiscovery. Pausing
     * keeps it, so a paused discovery still counts as current for every check below.
     */
    public ScanOptions currentDiscovery;
    /**
     * Period of the update timer and of RSSI polling, derived in startDiscovery as
     * getDistanceScale() seconds times 1000; a scale of 1.5 gives 1500 ms.
     */
    public long discoveryUpdateIntervalMs = 1000;
    /**
     * Delay of the out-of-range/scan-restart timer, from getWindowSeconds() times 1000;
     * getRemainingScanDelay uses the larger of this and 6000 ms.
     */
    public long outOfRangeTimeoutMs = 500;
    /**
     * Wall-clock time of the last list notification; starts at 0, and a device whose last update
     * is newer than this counts as changed on the next tick.
     */
    public long lastUpdateTime;
    /**
     * Seconds of silence after which a disconnected device is left out of the nearby list; read
     * from getMaxRange() at start.
     */
    public float maxSilenceSeconds = 10;
    /**
     * Devices whose getRssiOrMin() value is below this are left out of the nearby list; read from
     * getFloorRssi(), separate from getMinRssi(), which gates new devices and raw scan results.
     */
    public int rssiThreshold = -120;
    /**
     * Size of the last reported in-range list; a different count forces a notification even when
     * no device changed.
     */
    public long lastDeviceCount;
    /**
     * Connection template for quick auth and auto connect; each request gets its own copy(), and
     * while it is null processQuickConnect only logs.
     */
    public ConnectionConfig brokerSessionOptions;
    /**
     * Reference point for the update tick's too-often check; startDiscoveryTimer resets it to 0.
     */
    public long lastDiscoveryTimerTime = 0;
    /**
     * Time of the latest executeScan call, read by isScanningTooOften and getRemainingScanDelay; 0
     * means no scan has been started yet.
     */
    public long lastScanStartTime = 0;
    /**
     * Time of the last scanner-delivered result; RSSI polls and reprocessed sessions pass isBeacon
     * false and leave it unchanged. It is only used in the isScanningTooOften log line.
     */
    public long lastBeaconTime = 0;
    /**
     * When true, type-51 cookies found by system code count as credentials next to the per-serial
     * type-52 cookies.
     */
    public boolean systemAuthEnabled = false;
    /**
     * Copied from ScanOptions.eventCount; the no-device timer fires after this many seconds.
     */
    public long noDeviceTimeoutSeconds = 0;
    /**
     * Copy of options.isEnabled(). While true, AuthCookieFilter demands credentials and
     * filterDevicesByPolicy drops devices that have no cookies.
     */
    public boolean allowBackgroundScan;
    public long discoveryStartTime = 0;
    /**
     * Whether startScanning may pick a passive background scan; set from
     * TRFramework.isInitializedAndActive() when a discovery starts.
     */
    public boolean passiveScanCapable = false;
    /**
     * Start of the current 30000 ms throttle window and, below, the number of executeScan calls
     * inside it.
     */
    public long lastScanCheckTime = 0;
    public int scanCheckCount = 0;
    /**
     * Beacon logging policy: Off stores nothing, First stores one record per peripheral identifier
     * per discovery, All stores every handled beacon.
     */
    public TraceMode beaconLogMode = TraceMode.Off;
    public boolean beaconLoggingEnabled = false;
    /**
     * New identifier per discovery, stamped on each stored beacon record along with the three
     * strings below.
     */
    public String scanId = "";
    public String libraryVersion = "";
    public String appName = "";
    public String appVersion = "";


    /**
     * Connects the session's peripheral through the session with discoveryUpdateIntervalMs as the
     * polling interval. Each RSSI result goes into handlePeripheralFound as a non-beacon,
     * refreshing the device entry without touching lastBeaconTime; once no discovery is current, a
     * result stops the session's peripheral instead.
     */
    public void startRssiPolling(BrokerSession session)
    {

        final BrokerSession pollingSession = session;

        session.connectPeripheral(context, discoveryUpdateIntervalMs, new RssiCallback()
        {
            @Override
            public void onRssi(UUPeripheral peripheral)
            {
                if(getDiscoveryOf(TRDeviceScanner.this) == null)
                {
                    logDebug("rssiPolling.tick", "No active discovery, ignore RSSI poll result");
                    pollingSession.stopPeripheral();
                }
                else
                {
                    UUPeripheral.ConnectionState state = peripheral.getConnectionState(getContext(TRDeviceScanner.this));
                    logDebug("rssiPolling.tick", "Device: %s, connection state: %s", peripheral.getIdentifier(), state);
                    forwardPeripheral(TRDeviceScanner.this, (BrokerPeripheral)peripheral, false);
                }
            }
        });
    }

    /**
     * These static accessors let anonymous and inner classes reach scanner state and methods
     * through an explicit scanner argument.
     */
    public static ScanOptions getDiscoveryOf(TRDeviceScanner scanner)
    {
        return scanner.currentDiscovery;
    }

    public static Context getContext(TRDeviceScanner scanner)
    {
        return scanner.context;
    }

    public static boolean isBackgroundAllowed(TRDeviceScanner scanner)
    {
        return scanner.allowBackgroundScan;
    }

    public static void forwardPeripheral(TRDeviceScanner scanner, BrokerPeripheral peripheral, boolean isBeacon)
    {
        scanner.handlePeripheralFound(peripheral, isBeacon);
    }

    public static Long lookupSystemCodeFor(TRDeviceScanner scanner, long deviceId)
    {
        return scanner.lookupSystemCode(deviceId);
    }

    public static boolean hasSystemAuthFor(TRDeviceScanner scanner, long systemCode)
    {
        return scanner.hasSystemAuth(systemCode);
    }

    public static void reportBeaconStatic(TRDeviceScanner scanner, BrokerPeripheral peripheral, boolean handled)
    {
        scanner.reportBeacon(peripheral, handled);
    }

    public static boolean hasAuthCookieFor(TRDeviceScanner scanner, long deviceId, long systemCode)
    {
        return scanner.hasAuthCookie(deviceId, systemCode);
    }

    public static void handleDiscoveryUpdateTick(TRDeviceScanner scanner)
    {
        scanner.handleDiscoveryUpdate();
    }

    static public void handleRestartScanTick(TRDeviceScanner scanner)
    {
        scanner.restartScan();
    }

    //Device serial numbers excluded from quick connect and quick auth
    public final ArrayList<String> ignoredDeviceIds = new ArrayList<>();

    /**
     * Returns the live list rather than a copy, so callers share the same entries that quick
     * connect and auto connect check.
     */
    public static ArrayList getIgnoredDeviceIds(TRDeviceScanner scanner)
    {
        return scanner.ignoredDeviceIds;
    }

    /**
     * Identifiers already written by beacon logging; cleared at each startDiscovery and locked on
     * itself in isHandled and markHandled.
     */
    public final ArrayList<String> handledPeripheralIds = new ArrayList<>();

    /**
     * Scan parameters built once in startDiscovery from currentDiscovery and reused by every later
     * active or passive scan start, including restarts and resumes.
     */
    public UUID[] scanServiceUuids;
    public ScanSettings scanSettings;
    public ArrayList<DeviceFilter> scanFilters;

    /**
     * Registration happens here, so Bluetooth state and app lifecycle callbacks can arrive before
     * any discovery starts; their handlers check currentDiscovery or only arm timers whose
     * callbacks do.
     */
    public TRDeviceScanner(Context context, BluetoothStateReceiver bluetoothReceiver)
    {
        this.context = context;
        bleScanner = new BleScanner2(context);
        bluetoothReceiver.addListener(this);
        TRAppLifecycleObserver.registerListener(this);
    }

    /**
     * Formats with Locale.US, and only when debugEnabled. A call with no extra arguments passes an
     * empty array, not null, so the message still goes through String.format and a percent sign in
     * it is read as a format specifier.
     */
    public static void logDebug(String tag, String msg, Object ... params)
    {
        if (debugEnabled)
        {
            if (params != null)
            {
                AppLogger.debug(TRDeviceScanner.class, tag, String.format(Locale.US, msg, params));
            } else
            {
                AppLogger.debug(TRDeviceScanner.class, tag, msg);
            }
        }
    }

    public static void logMessage(String tag, String msg, Object ... params)
    {
        logInfo(tag, msg, params);
    }

    public static void logInfo(String tag, String msg, Object ... params)
    {
        TRFramework.logEvent(TRDeviceScanner.class, tag, msg, params);
    }

    /**
     * Exceptions are recorded only when debugEnabled; with it off, every catch block that calls
     * this drops the exception without a trace.
     */
    public static void logException(String tag, Exception e)
    {
        if (debugEnabled)
        {
            AppLogger.infoCause(TRDeviceScanner.class, tag, e);
        }
    }

    public static void logRunnableException(String tag, Exception e)
    {
        TRDeviceScanner.logException(tag, e);
    }

    /**
     * Schedules the named timer to call onNoDeviceFound after noDeviceTimeoutSeconds * 1000 ms; an
     * eventCount of 15 gives 15000 ms. stopDiscovery and the first non-empty nearby list cancel
     * it, but pauseDiscovery does not.
     */
    public final void startNoDeviceTimer()
    {
        final TRDeviceScanner scanner = this;
        TimerManager.schedule("Discovery_NoDeviceFoundTimer", noDeviceTimeoutSeconds * 1000, null, (timer, param) -> scanner.onNoDeviceFound(timer, param));
    }

    public final void stopNoDeviceTimer()
    {
        TimerManager.cancel("Discovery_NoDeviceFoundTimer");
    }

    /**
     * Reports against whatever discovery is current when the timer fires; after stopDiscovery that
     * is null and notifyNoDevicesFound does nothing.
     */
    private void onNoDeviceFound(TimerManager timer, Object param)
    {
        notifyNoDevicesFound(currentDiscovery);
    }

    public ScanOptions getCurrentDiscovery()
    {
        return currentDiscovery;
    }

    /**
     * The three checks below run before any field changes, so a failed start reports
     * onScanFinished to the new options and leaves a running discovery untouched.
     */
    public void startDiscovery(ScanOptions options, ConnectionConfig defaultOptions)
    {
        // Make sure that the library has been initialized
        if(!TRFrameworkDatabase.getInstance().isKpinConfigured())
        {
            notifyDiscoveryError(options, true, new TRError(TRFrameworkErrorCode.TRFrameworkErrorApiNotInitialized));
            return;
        }

        // Check if we meet the required operating system and bluetooth stack
        TRError error = getBluetoothError();
        if(error != null)
        {
            //Notify the error
            notifyDiscoveryError(options, true, error);
            return;
        }

        // The same flag selects the location permission check and is later stored as
        // passiveScanCapable.
        boolean activePassiveScanCapable = TRFramework.isInitializedAndActive();

        // Check the location permission
        error = TRError.checkLocationPermission(context,activePassiveScanCapable);
        if(error != null)
        {
            // Notify the error
            notifyDiscoveryError(options, true, error);
            return;
        }

        // Starting with a different options object reports a cancellation to the previous one;
        // calling again with the same object skips that message.
        if(currentDiscovery != null && currentDiscovery != options)
            notifyDiscoveryError(currentDiscovery, true, new TRError(TRFrameworkErrorCode.TRFrameworkErrorDiscoveryCancelled));

        currentDiscovery = options;
        brokerSessionOptions = defaultOptions;

        // Example: a distance scale of 2 and a window of 0.5 give a 2000 ms update tick and a 500
        // ms out-of-range timer.
        discoveryUpdateIntervalMs = (long) (currentDiscovery.getDistanceScale() * 1000);
        outOfRangeTimeoutMs = (long) (currentDiscovery.getWindowSeconds() * 1000);
        maxSilenceSeconds = currentDiscovery.getMaxRange();
        rssiThreshold = currentDiscovery.getFloorRssi();

        // An explicit override in the options wins over the flag stored in the database.
        if (currentDiscovery.getFlagOverride() != null)
        {
            systemAuthEnabled = currentDiscovery.getFlagOverride();
        } else
        {
            systemAuthEnabled = TRFrameworkDatabase.getInstance().isFlagSetInCookieAlt();
        }

        noDeviceTimeoutSeconds = currentDiscovery.eventCount;
        beaconLogMode = currentDiscovery.getLogLevel();
        beaconLoggingEnabled = TRFramework.isFeatureEnabled(Feature2.BeaconLogging);
        scanId = NumberUtils.generateScanId();
        libraryVersion = "3.4.0.256";
        appName = PlatformInfo.getAppName();
        appVersion = PlatformInfo.getAppVersion();
        // These three read currentDiscovery, so they must run after it is assigned above.
        scanFilters = createScanFilters();
        scanSettings = getScanSettings();
        scanServiceUuids = getScanServiceUuids();

        passiveScanCapable = activePassiveScanCapable;
        discoveryStartTime = System.currentTimeMillis();

        if(currentDiscovery != null)
            currentDiscovery.sessionTimeout = lastScanStartTime;

        // Per-discovery state is reset so devices, cached credential answers and ignored serials
        // from an earlier discovery do not carry over.
        devices.clear();
        authCookieCache.clear();
        systemAuthCache.clear();
        ignoredDeviceIds.clear();

        allowBackgroundScan = options.isEnabled();
        currentDiscovery.sessionTimeout = System.currentTimeMillis();
        handledPeripheralIds.clear();

        bleScanner.setRunning(true);

        logInfo("startDiscovery", String.format(Locale.US, "Scan Started, OutOfRangeTimeout: %f, UpdateFrequency: %f, RSSI Filter: %d, RSSI Avg Param: %f, ScanId: %s, BeaconLoggingMode: %s",
                options.getMaxRange(), options.getDistanceScale(), options.getMinRssi(), options.getScanFactor(), scanId, beaconLogMode));

        // Peripherals of existing sessions are fed in first, so their devices are in the map
        // before the first scan result or tick.
        reprocessAllPeripherals();

        // Scanning starts first, then the update timer, then the app is told, and last the restart
        // and no-device timers are armed.
        executeScan("startDiscovery");
        startDiscoveryTimer();
        notifyDiscoveryStarted(currentDiscovery);
        kickOutOfRangeTimerDefault();

        startNoDeviceTimer();
    }

    /**
     * Every timer tied to the discovery is cancelled and sessions are closed before
     * currentDiscovery is cleared; a timer callback that still runs afterwards sees null and
     * returns. The device map is kept until the next startDiscovery clears it.
     */
    public void stopDiscovery()
    {
        logInfo("stopDiscovery", "Stopping discovery");

        // Close all the sessions
        disconnectAllSessions();

        stopDiscoveryTimer();
        stopScanRestartTimer();
        stopNoDeviceTimer();
        stopPassiveScanningSwitch();

        long endTimeMs = 0;

        if (currentDiscovery != null)
        {
            endTimeMs = System.currentTimeMillis();
        }

        // The old options are held so the stopped callback still reaches the caller's listener
        // after the field is nulled.
        ScanOptions oldOptions = currentDiscovery;
        currentDiscovery = null;

        bleScanner.stopScan();

        notifyDiscoveryEnded(oldOptions);
    }

    /**
     * Stops the peripheral of every session BrokerSession.getAllSessions returns, whichever code
     * opened it.
     */
    public final void disconnectAllSessions()
    {
        ArrayList<BrokerSession> sessions = BrokerSession.getAllSessions();
        for (BrokerSession session : sessions)
        {
            session.stopPeripheral();
        }
    }

    /**
     * Stops scanning, the update and restart timers and the passive switch but keeps
     * currentDiscovery, the device map and the no-device timer, so resumeDiscovery can carry on
     * the same discovery. The app is told through the options' StartCallback.onReady.
     */
    public void pauseDiscovery()
    {
        logInfo("pauseDiscovery", "Pausing discovery");
        if (currentDiscovery != null)
        {

            disconnectAllSessions();

            stopDiscoveryTimer();
            stopScanRestartTimer();
            stopPassiveScanningSwitch();
            bleScanner.stopScan();
            notifyDiscoveryPaused(currentDiscovery);
        }
    }

    /**
     * Repeats the second half of startDiscovery without re-reading the options or clearing state.
     * It goes through executeScan, so rapid pause/resume cycles count toward the
     * five-starts-in-30-seconds throttle.
     */
    public void resumeDiscovery()
    {

        logInfo("resumeDiscovery", "Resuming discovery");

        if (currentDiscovery != null)
        {

            reprocessAllPeripherals();

            executeScan("resumeDiscovery");
            startDiscoveryTimer();
            notifyDiscoveryResumed(currentDiscovery);
            kickOutOfRangeTimerDefault();
        }
    }

    // Discovery Timer

    public final void startDiscoveryTimer()
    {
        // Cancelling the named timer first makes a restart replace the running tick; resetting the
        // reference time to 0 lets the first tick pass the too-often check.
        stopDiscoveryTimer();
        lastDiscoveryTimerTime = 0;
        TimerManager discoveryTimer = new TimerManager("TRDeviceScanner.DiscoveryUpdateTimerId", discoveryUpdateIntervalMs,
                true, null, new TimerManager.TimerCallback()
        {
            @Override
            public void onTimer(TimerManager sender, Object param)
            {
                handleDiscoveryUpdateTick(TRDeviceScanner.this);
            }
        });
        discoveryTimer.start();
    }

    public final void stopDiscoveryTimer()
    {
        TimerManager.cancel("TRDeviceScanner.DiscoveryUpdateTimerId");
    }

    /**
     * Synchronized so two update ticks never run at the same time on this scanner.
     */
    public final synchronized void handleDiscoveryUpdate()
    {

        try
        {
            // A tick that comes sooner than one interval after lastDiscoveryTimerTime is dropped
            // without touching any state.
            long timeSinceLastUpdate = getTimeSinceLastDiscoveryUpdate();
            if (timeSinceLastUpdate < discoveryUpdateIntervalMs)
            {
                logDebug("handleDiscoveryUpdateTimer", "Discovery update timer is firing too often! " +
                        "Frequency is " + discoveryUpdateIntervalMs + ", and time since last fire was " + timeSinceLastUpdate);
                return;
            }

            boolean doNotify = false;
            if (currentDiscovery != null)
            {
                logDebug("handleDiscoveryUpdateTimer", "Time: %s", DateTimeUtils.localMillisToIso(System.currentTimeMillis()));
                // A Bluetooth error ends the whole discovery: the error goes out with
                // shouldContinue true, then stopDiscovery sends the stopped callback.
                TRError error = getBluetoothError();
                if (error != null)
                {
                    logDebug("handleDiscoveryUpdateTimer", "Bluetooth error, stopping scan");
                    notifyDiscoveryError(currentDiscovery, true, error);
                    stopDiscovery();
                    return;
                }

                long scanDuration = System.currentTimeMillis() - discoveryStartTime;

                StringBuilder deviceReport = new StringBuilder();

                deviceReport.append("\n\n ***** Discovery Update Timer ***** ");
                deviceReport.append(String.format(Locale.US, "\n Last Update: %s, Scan Duration: %s", DateTimeUtils.localMillisToIso(lastUpdateTime), DateTimeUtils.formatDuration(scanDuration, false)));

                ArrayList<TRDevice> inRangeDevices = new ArrayList<>();
                for (int i = 0; i < devices.size(); i++)
                {

                    TRDevice device = devices.valueAt(i);

                    float timeSinceExpired = device.getSecondsSinceUpdate();
                    UUPeripheral.ConnectionState peripheralState = UUPeripheral.ConnectionState.Disconnected;
                    if (device.getPeripheral() != null)
                    {
                        peripheralState = device.getPeripheral().getConnectionState(context);
                    }

                    // Both conditions are needed. With maxSilenceSeconds 10, a disconnected device
                    // last heard 12.5 s ago is excluded, while a connected device silent just as
                    // long is still reported.
                    boolean outOfRange = peripheralState == UUPeripheral.ConnectionState.Disconnected && timeSinceExpired > maxSilenceSeconds;
                    // Example: with a threshold of -90, a device at -95 is excluded even if it was
                    // heard a moment ago.
                    boolean rssiBelowThreshold = device.getRssiOrMin() < rssiThreshold;

                    deviceReport.append(String.format(Locale.US, "\n %s, rssi: %d, %s, timeSinceUpdate: %.2f, outOfRange: %d, rssiBelowThreshold: %d, " +
                                    "DoorOpen: %d, DoorUnlocked: %d, PrivacyBolt: %d, RTC Reset Required: %d",
                            device.getSerialNumber(), device.getRssiOrMin(), peripheralState.toString(),
                            timeSinceExpired, outOfRange ? 1 : 0, rssiBelowThreshold ? 1 : 0, device.hasPeripheralFlag2() ? 1 : 0,
                            device.hasPeripheralFlag1() ? 1 : 0, device.hasPeripheralFlag4() ? 1 : 0,
                            device.hasPeripheralFlag128() ? 1 : 0));

                    // only devices still in range are reported
                    if (outOfRange || rssiBelowThreshold)
                    {
                        // Any excluded device forces a notification, so while such a device stays
                        // in the map the list is sent again on every tick.
                        doNotify |= true;
                    } else
                    {
                        inRangeDevices.add(device);
                    }

                    // check if device changed
                    doNotify |= outOfRange || rssiBelowThreshold || device.getLastUpdatedOrZero() > lastUpdateTime;
                }
                // A change in the in-range count also notifies, which covers devices coming back
                // into range.
                if (lastDeviceCount != inRangeDevices.size())
                {
                    doNotify = true;
                    logDebug("handleDiscoveryUpdateTimer", "Device count changed from last update, triggering notify to UI");
                }

                logDebug("handleDiscoveryUpdateTimer", "\n\n" + deviceReport.append(String.format(Locale.US, "\n %sChanges since last update", doNotify ? "" : "No ")).toString() + "\n\n");

                if (doNotify)
                {
                    // Updated only when notifying, so a device refreshed since the last
                    // notification keeps counting as changed until one is actually sent.
                    lastUpdateTime = System.currentTimeMillis();
                    lastDeviceCount = inRangeDevices.size();
                    notifyNearbyDeviceListChanged(currentDiscovery, inRangeDevices);
                }
            }
        } catch (Exception e)
        {
            // A failure is logged only under debugEnabled and ends just this tick.
            logException("handleDiscoveryUpdateTimer", e);
        }
    }

    /**
     * While lastDiscoveryTimerTime is 0 this equals the current epoch time in ms, far above any
     * interval.
     */
    public final long getTimeSinceLastDiscoveryUpdate()
    {
        return System.currentTimeMillis() - lastDiscoveryTimerTime;
    }

    /**
     * Re-arms the restart timer with the configured out-of-range delay; called at start and resume
     * and for each stored or partial beacon.
     */
    public final void kickOutOfRangeTimerDefault()
    {
        kickOutOfRangeTimer(outOfRangeTimeoutMs);
    }

    /**
     * Non-forced, so kickScanRestartTimer skips it while the scanner reports a passive scan as
     * active.
     */
    public final void kickOutOfRangeTimer(long durationMs)
    {
        kickScanRestartTimer(durationMs, false);
    }


    // Notify

    public final void notifyDiscoveryStarted(ScanOptions discovery)
    {
        // The app callback is posted to the UI thread, while the internal timeout callback below
        // runs directly on the calling thread.
        if (discovery != null)
        {
            try
            {
                final ScanOptions.ScanCallback2 callback = discovery.getScanCallback();
                if (callback != null)
                {
                    UiThread.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                callback.onScanStarted();
                            } catch (Exception e)
                            {
                                logRunnableException("notifyDiscoveryStarted.run", e);
                            }

                        }
                    });
                }

                notifyInternalDiscoveryStarted(discovery);
            } catch (Exception e)
            {
                logException("notifyDiscoveryStarted", e);
            }
        }

    }

    public final void notifyInternalDiscoveryStarted(ScanOptions discovery)
    {
        try
        {
            // Invoked synchronously on the caller's thread as soon as discovery starts; its
            // exceptions are caught here.
            ScanOptions.TimeoutCallback callback = discovery.timeoutCallback;
            if (callback != null)
            {
                callback.onTimeout();
            }
        } catch (Exception e)
        {
            logException("notifyInternalDiscoveryStarted", e);
        }

    }

    public final void notifyDiscoveryEnded(ScanOptions discovery)
    {

        try
        {

            // Called with the options captured before currentDiscovery was nulled, so the stopped
            // callback still fires after stopDiscovery.
            if (discovery != null)
            {
                final ScanOptions.ScanCallback2 callback = discovery.getScanCallback();
                if (callback != null)
                {
                    UiThread.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                callback.onScanStopped();
                            } catch (Exception e)
                            {
                                logRunnableException("notifyDiscoveryEnded.run", e);
                            }
                        }
                    });
                }
            }
        } catch (Exception e)
        {
            logException("notifyDiscoveryEnded", e);
        }
    }

    public final void notifyDiscoveryPaused(ScanOptions discovery)
    {
        try
        {

            if (discovery != null)
            {
                // A pause reaches the app as StartCallback.onReady, posted to the UI thread.
                final ScanOptions.StartCallback callback = discovery.getStartCallback();
                if (callback != null)
                {
                    UiThread.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                callback.onReady();
                            } catch (Exception e)
                            {
                                logRunnableException("notifyDiscoveryPaused.run", e);
                            }

                        }
                    });
                }
            }
        } catch (Exception e)
        {
            logException("notifyDiscoveryPaused", e);
        }
    }

    public final void notifyDiscoveryResumed(ScanOptions discovery)
    {
        try
        {

            if (discovery != null)
            {
                // A resume reaches the app as StopCallback.onExpire, posted to the UI thread.
                final ScanOptions.StopCallback callback = discovery.getStopCallback();
                if (callback != null)
                {
                    UiThread.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                callback.onExpire();
                            } catch (Exception e)
                            {
                                logRunnableException("notifyDiscoveryResumed.run", e);
                            }

                        }
                    });
                }
            }
        } catch (Exception e)
        {
            logException("notifyDiscoveryResumed", e);
        }
    }

    public final void notifyDiscoveryError(ScanOptions discovery, final boolean shouldContinue, final TRError error)
    {

        // Logged through logInfo even when no callback is set. The executeScan throttle error is
        // the only caller that passes shouldContinue false; every other call passes true.
        logInfo("notifyDiscoveryError", "Discovery Error: " + FormatUtils.describe(error));

        try
        {
            if (discovery != null)
            {
                final ScanOptions.ScanCallback2 callback = discovery.getScanCallback();
                if (callback != null)
                {
                    UiThread.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                callback.onScanFinished(shouldContinue, error);
                            } catch (Exception e)
                            {
                                logRunnableException("notifyDiscoveryError.run", e);
                            }

                        }
                    });
                }
            }
        } catch (Exception e)
        {
            logException("notifyDiscoveryError", e);
        }
    }

    public final void notifyNoDevicesFound(ScanOptions discovery)
    {
        try
        {
            if (discovery != null)
            {
                // Calls errorCallback.onComplete directly on the calling thread instead of posting
                // it to the UI thread.
                ScanOptions.CompleteCallback callback = discovery.errorCallback;
                if (callback != null)
                {
                    callback.onComplete();
                }
            }
        } catch (Exception e)
        {
            logException("notifyNoDevicesFound", e);
        }
    }

    /**
     * Sorts and expands the list, runs quick connect on the result, then posts it to the UI
     * thread. A null list is replaced by an empty one, so the app is told there are no devices.
     */
    public final void notifyNearbyDeviceListChanged(final ScanOptions discovery, ArrayList<TRDevice> nearbyDevices)
    {
        try
        {
            if (discovery != null)
            {
                final ScanOptions.ScanCallback2 callback = discovery.getScanCallback();
                if (callback != null)
                {
                    if (nearbyDevices == null)
                    {
                        nearbyDevices = new ArrayList<>();
                    }

                    // The same processed list goes to quick connect and to the app, so both see
                    // one entry per cookie.
                    final ArrayList<TRDevice> pDevices = sortAndFilterDevices(discovery, nearbyDevices);

                    processQuickConnect(pDevices);

                    UiThread.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                callback.onDevicesFound(pDevices);
                            } catch (Exception e)
                            {
                                logRunnableException("notifyNearbyDeviceListChanged.run", e);
                            }

                        }
                    });
                }
            }
        } catch (Exception e)
        {
            logException("notifyNearbyDeviceListChanged", e);
        } finally
        {
            // Checked in finally, so a non-empty list cancels the no-device timer even when no
            // callback is set or processing threw.
            if (nearbyDevices != null && nearbyDevices.size() > 0)
            {
                stopNoDeviceTimer();
            }
        }
    }

    public final void notifyDeviceEnteredIntentRegion(ScanOptions discovery, final TRDevice device)
    {
        try
        {
            if (discovery != null)
            {
                final ScanOptions.DeviceFoundListener callback = discovery.getDeviceListener();
                if (callback != null)
                {
                    UiThread.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                callback.onDeviceFound(device);
                            } catch (Exception e)
                            {
                                logRunnableException("notifyDeviceEnteredIntentRegion.run", e);
                            }

                        }
                    });
                }
            }
        } catch (Exception e)
        {
            logException("notifyDeviceEnteredIntentRegion", e);
        }
    }

    public final void notifyDeviceExitedIntentRegion(ScanOptions discovery, final TRDevice device)
    {
        try
        {
            if (discovery != null)
            {
                // Exit events go to the secondary listener but through the same onDeviceFound
                // method that entry events use.
                final ScanOptions.DeviceFoundListener callback = discovery.getSecondaryDeviceListener();
                if (callback != null)
                {
                    UiThread.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                callback.onDeviceFound(device);
                            } catch (Exception e)
                            {
                                TRDeviceScanner.logRunnableException("deviceExitedIntentRegion.run", e);
                            }

                        }
                    });
                }
            }
        } catch (Exception e)
        {
            logException("deviceExitedIntentRegion", e);
        }
    }

    /**
     * Quick auth comes first: a device the matcher accepts is authenticated with the PIN, and only
     * a device it rejects is offered to the filter for a plain connection. This runs on every list
     * notification, so a device that stays accepted is passed to BrokerSession again each time
     * unless its serial is on ignoredDeviceIds.
     */
    public final void processQuickConnect(final ArrayList<TRDevice> devices)
    {
        if(brokerSessionOptions != null)
        {
            for (final TRDevice device : devices)
            {
                if(shouldQuickConnect(device))
                {
                    // The PIN is the options' getFilterName() value; when it is null the device is
                    // neither authenticated nor connected, only logged.
                    String pin = getPinCode();
                    if (pin != null)
                    {
                        BrokerSession.requestAuthenticate(this, device, pin, brokerSessionOptions.copy());
                    }
                    else
                    {
                        logDebug("processQuickConnectLogic", "Null pin code, cannot authenticate with %s - %s", device.getSerialNumber(), device.getDeviceName());
                    }
                }
                else if (shouldAutoConnect(device))
                {
                    BrokerSession.requestConnection(this, device, brokerSessionOptions.copy());
                }
            }
        }
        else
        {
            logDebug("processQuickLogic", "Broker session options are null, unable to perform quick connect or quick auth");
        }
    }

    /**
     * False when no discovery is current, the serial is ignored or no matcher is set;
     * shouldAutoConnect applies the same rules to the device filter.
     */
    public final boolean shouldQuickConnect(TRDevice device)
    {
        if(currentDiscovery != null)
        {
            if(!ignoredDeviceIds.contains(device.getSerialNumber()))
            {
                ScanOptions.DeviceAcceptor acceptor = currentDiscovery.getDeviceMatcher();
                if(acceptor != null)
                    return acceptor.accept(currentDiscovery, device);
            }
        }

        return false;
    }

    public final boolean shouldAutoConnect(TRDevice device)
    {
        if(currentDiscovery != null)
        {
            if(!ignoredDeviceIds.contains(device.getSerialNumber()))
            {
                ScanOptions.DeviceFilter filter = currentDiscovery.getDeviceFilter();
                if(filter != null)
                    return filter.shouldReport(currentDiscovery, device);
            }
        }

        return false;
    }

    public final String getPinCode()
    {
        return currentDiscovery != null ? currentDiscovery.getFilterName() : null;
    }

    public final ArrayList<TRDevice> sortAndFilterDevices(ScanOptions discovery, ArrayList<TRDevice> nearbyDevices)
    {
        // Sorts the caller's list in place with rssiComparator(false) before filtering, so the
        // input list itself is reordered.
        Collections.sort(nearbyDevices, TRDevice.rssiComparator(false));
        return filterDevicesByPolicy(discovery, nearbyDevices);
    }

    /**
     * Expands each device into one copy per credential: type-52 cookies by serial and, while
     * systemAuthEnabled, type-51 cookies by the device's system code. Example: two type-52 and one
     * type-51 cookie give three copies, each with hasKdp and hasKop true and the original's stats.
     * A device with no cookies is kept unchanged only when the options are not enabled; otherwise
     * it is dropped.
     */
    public final ArrayList<TRDevice> filterDevicesByPolicy(ScanOptions discovery, ArrayList<TRDevice> nearbyDevices)
    {
        ArrayList<TRDevice> pDevices = new ArrayList<>();

        for (TRDevice device : nearbyDevices)
        {
            // Lets grab all cookies
            ArrayList<CookieRecord> cookies = new ArrayList<>();
            ArrayList<CookieRecord> device52Cookies = TRFrameworkDatabase.getInstance().getCookies52(device.getSerialNumberAsLong());
            boolean hasKDP = false;
            boolean hasKOP = false;
            if (device52Cookies != null)
            {
                cookies.addAll(device52Cookies);
                hasKDP = device52Cookies.size() > 0;
            }

            if (systemAuthEnabled)
            {
                ArrayList<CookieRecord> device51Cookies = TRFrameworkDatabase.getInstance().getCookies51(device.brokerSystemCode);
                if (device51Cookies != null)
                {
                    cookies.addAll(device51Cookies);
                    hasKOP = device51Cookies.size() > 0;
                }
            }

            if(cookies.size() > 0)
            {
                for (CookieRecord cookie : cookies)
                {
                    // Each copy is a fresh TRDevice bound to one cookie, so the device stored in
                    // the map is not given a cookie here.
                    TRDevice dup = new TRDevice();
                    dup.update(device.getPeripheral(), cookie, discovery);

                    dup.copyStatsFrom(device);
                    dup.setHasKdp(hasKDP);
                    dup.setHasKop(hasKOP);
                    pDevices.add(dup);
                }
            }
            else
            {
                if(!discovery.isEnabled())
                    pDevices.add(device);
            }
        }

        return pDevices;
    }

    /**
     * Queries the database once per system code and memoizes the answer; unlike hasAuthCookie it
     * does not look at systemAuthEnabled.
     */
    public final boolean hasSystemAuth(long systemCode)
    {

        Boolean pHasKop = systemAuthCache.get(systemCode);
        if (pHasKop == null)
        {
            pHasKop = TRFrameworkDatabase.getInstance().hasSystemAuthCookie(systemCode);
            systemAuthCache.insert(systemCode, pHasKop);
        }
        return pHasKop;
    }

    /**
     * True when a type-52 cookie exists for the serial or, while systemAuthEnabled, a type-51
     * cookie exists for the system code; the second query runs only when the first finds nothing.
     * The answer is cached under the serial.
     */
    public final boolean hasAuthCookie(long serialNum, long systemCode)
    {
        Boolean hasAuthCookie = authCookieCache.get(serialNum);
        if (hasAuthCookie == null)
        {
            boolean pHasKdp = TRFrameworkDatabase.getInstance().hasCookieOfTypeAndSerial(52, serialNum);
            boolean pHasKop = false;
            if(systemAuthEnabled && !pHasKdp)
                pHasKop = TRFrameworkDatabase.getInstance().hasCookieOfTypeAndSystemCode(51, systemCode);

            hasAuthCookie = pHasKdp || pHasKop;
            authCookieCache.insert(serialNum, hasAuthCookie);
        }

        return hasAuthCookie;
    }

    public final ScanSettings getScanSettings()
    {
        // Null when no discovery is current; startDiscovery calls it after assigning
        // currentDiscovery.
        ScanOptions pDiscovery = currentDiscovery;
        if (pDiscovery != null)
        {
            return pDiscovery.getScanSettings();
        } else
        {

            return null;
        }
    }

    public final UUID[] getScanServiceUuids()
    {
        ScanOptions options = currentDiscovery;
        return options != null && options.isDebug() ? new UUID[]{SERVICE_UUID} : null;
    }

    /**
     * The RSSI filter goes first and only when a discovery is current; the cookie filter is always
     * added.
     */
    public final ArrayList<DeviceFilter> createScanFilters()
    {
        ArrayList<DeviceFilter> pScanFilters = new ArrayList<>();
        if (currentDiscovery != null)
        {
            pScanFilters.add(new RssiFilter(currentDiscovery));
        }

        pScanFilters.add(new AuthCookieFilter());
        return pScanFilters;
    }

    public class RssiFilter implements DeviceFilter
    {
        public int rssiFloor;

        /**
         * Captures getMinRssi() at creation, so the floor stays fixed until startDiscovery builds
         * new filters.
         */
        public RssiFilter(ScanOptions options)
        {
            rssiFloor = options.getMinRssi();
        }

        @Override
        public DeviceFilter.FilterResult filter(UUPeripheral peripheral)
        {
            // Strictly greater: with a floor of -80 a reading of exactly -80 is ignored once,
            // although handlePeripheralFound would accept it for a new device.
            if (peripheral.getRssi() > rssiFloor)
            {
                return DeviceFilter.FilterResult.Discover;
            } else
            {
                return FilterResult.IgnoreOnce;
            }
        }
    }

    public class AuthCookieFilter implements DeviceFilter
    {
        /**
         * Rejects anything that is not a broker for good, and records the beacon for logging
         * before any credential check, so beacons from devices without credentials are still
         * logged. Credentials are enforced only while background scanning is allowed, which
         * follows options.isEnabled().
         */
        @Override
        public DeviceFilter.FilterResult filter(UUPeripheral peripheral)
        {

            if (peripheral instanceof BrokerPeripheral)
            {

                BrokerPeripheral brokerPeripheral = (BrokerPeripheral) peripheral;
                if (!brokerPeripheral.isBrokerDevice())
                {
                    if (debugEnabled)
                    {
                        logDebug("handlePeripheralFound", "Beacon from " + peripheral.getIdentifier() + " is not a valid broker.");
                    }

                    return FilterResult.IgnoreForever;
                }

                // handled is passed as true, which is what lets reportBeacon store a record.
                reportBeaconStatic(TRDeviceScanner.this, brokerPeripheral, true);

                long deviceId = brokerPeripheral.getSerialNumber();
                long systemCode = brokerPeripheral.getSecondaryId();
                // The system code used here is the one carried in the beacon, read before the
                // owner lookup below can fill it in.
                boolean hasAuthCookie = hasAuthCookieFor(TRDeviceScanner.this, deviceId, systemCode);

                if (isBackgroundAllowed(TRDeviceScanner.this))
                {
                    if (!hasAuthCookie)
                    {
                        logMessage("handlePeripheralFound", "Found no auth cookie for device " + peripheral.getIdentifier() + ", " + peripheral.getName());

                        return FilterResult.IgnoreForever;
                    }

                    // A partial beacon gets its system code from the owner of the serial's type-52
                    // cookie, so the system-auth check below can use it; with no match the code is
                    // left as it was.
                    if(!brokerPeripheral.isFullyIdentified())
                    {
                        Long sCode = lookupSystemCodeFor(TRDeviceScanner.this, brokerPeripheral.getSerialNumber());
                        if(sCode != null)
                            brokerPeripheral.setSecondaryId(sCode);
                    }

                    if (!hasSystemAuthFor(TRDeviceScanner.this, brokerPeripheral.getSecondaryId()))
                    {
                        logMessage("handlePeripheralFound", "Found no system auth cookie for device " + peripheral.getIdentifier() + ", " + peripheral.getName());
                        return FilterResult.IgnoreForever;
                    }
                }

                return FilterResult.Discover;

            } else
            {
                return FilterResult.IgnoreForever;
            }
        }
    }

    public final void kickScanRestartTimer(final long timerFireTimeMs, boolean forceRestart)
    {
        // Unforced kicks are skipped while a passive scan is active; the forced kick from the
        // executeScan throttle always proceeds. In both cases nothing is armed once no discovery
        // is current.
        if(forceRestart || !bleScanner.isPassiveActive()) {
            if(currentDiscovery == null)
            {
                logDebug("kickScanRestartTimer","Scan has been stopped, do not kick scan timer.");
                return;
            }

            // Both start times are kept only to log how far the actual firing drifted from the
            // requested delay.
            final long start = System.currentTimeMillis();
            final long nanoStart = System.nanoTime();
            logDebug("kickScanRestartTimer", "Kicking scan restart timer to fire in: " + timerFireTimeMs + " millis.");
            TimerManager.schedule("TRDeviceScanner.ScanRestartTimerId", timerFireTimeMs, null, new TimerManager.TimerCallback() {
                @Override
                public void onTimer(TimerManager sender, Object param) {
                    long end = System.currentTimeMillis();
                    long duration = end - start;
                    logDebug("kickScanRestartTimer.onTimer", "Timer fired in " + duration + " millis. " +
                            "Delta from desired fire time: " + (timerFireTimeMs - duration) + " millis., nanoDiff: " + (System.nanoTime() - nanoStart));
                    TRDeviceScanner.handleRestartScanTick(TRDeviceScanner.this);
                }
            });
        }
    }

    public final void stopScanRestartTimer()
    {
        TimerManager.cancel("TRDeviceScanner.ScanRestartTimerId");
    }

    /**
     * Stores a BeaconRecord only when beacon logging is on, the beacon is flagged handled and the
     * mode allows it. In First mode the identifier is marked, so later beacons from it are skipped
     * until the next startDiscovery clears the list.
     */
    public final void reportBeacon(BrokerPeripheral pPeripheral, boolean isHandled)
    {
        if(beaconLoggingEnabled && isHandled)
        {
            if(beaconLogMode != TraceMode.Off)
            {
                if((beaconLogMode == TraceMode.All) || (beaconLogMode == TraceMode.First && !isHandled(pPeripheral)))
                {
                    markHandled(pPeripheral);
                    BeaconRecord record = new BeaconRecord(pPeripheral);
                    record.setScanId(scanId);
                    record.setFrameworkVersion(libraryVersion);
                    record.setOsVersion(appName);
                    record.setOsPlatform(appVersion);
                    TRFrameworkDatabase.getInstance().insertBeacon(record);
                }
            }
        }
    }

    public final void reprocessAllPeripherals()
    {
        // Each existing session's peripheral goes through handlePeripheralFound as a non-beacon;
        // while no discovery is current nothing is stored.
        ArrayList<BrokerSession> sessions = BrokerSession.getAllSessions();
        for (BrokerSession session : sessions)
        {
            this.handlePeripheralFound(session.peripheral, false);
        }
    }

    /**
     * Drops every cached credential answer, the scanner cache and the system-code memo, then
     * re-checks each known device against the database. A device that lost its cookie or its
     * system auth is forgotten by the scanner, has its authenticating or authenticated sessions
     * interrupted and is removed from the map.
     */
    public void reloadCredentialsFromDb()
    {

        try
        {
            if(currentDiscovery != null)
            {
                authCookieCache.clear();
                systemAuthCache.clear();
                bleScanner.clearCache();
                systemCodeCache.clear();

                // remove devices that no longer match filter and notify if we removed one
                boolean devicesChanged = false;
                ArrayList<Long> invalidatedDevices = new ArrayList<>();
                for (int i = 0; i < devices.size(); i++)
                {
                    TRDevice device = devices.valueAt(i);
                    if(device != null)
                    {
                        if (!hasAuthCookie(device.getSerialNumberAsLong(), device.brokerSystemCode) || !hasSystemAuth(device.brokerSystemCode))
                        {
                            invalidatedDevices.add(device.getSerialNumberAsLong());

                            if(device.getPeripheral() != null)
                            {
                                bleScanner.forgetPeripheral(device.getPeripheral().getAddress());
                            }

                            closeAuthenticatedSessions(device.getSerialNumber());
                            devicesChanged = true;
                        }
                    }
                }

                // Deleting after the indexed loop keeps valueAt(i) from skipping entries as the
                // map shrinks.
                for (Long deviceId : invalidatedDevices)
                {
                    devices.delete(deviceId);
                }

                // The null list reaches the app as an empty list.
                if(devicesChanged)
                    notifyNearbyDeviceListChanged(currentDiscovery, null);
            }

        }
        catch (Exception e)
        {
            logException("reloadCredentialsFromDb", e);
        }
    }

    /**
     * Matches sessions by serial ignoring case and interrupts only unlocked sessions that are
     * authenticating or authenticated. When an interrupt completes, the serial leaves
     * ignoredDeviceIds so quick connect can pick it up again.
     */
    public final void closeAuthenticatedSessions(String deviceId)
    {
        try
        {
            ArrayList<BrokerSession> sessions = BrokerSession.getAllSessions();

            for (BrokerSession session : sessions)
            {
                final TRDevice device = session.getDevice();

                if (device != null && device.getSerialNumber().equalsIgnoreCase(deviceId))
                {
                    if (!session.isLocked() && (session.state == ConnectionState.Authenticating || session.state == ConnectionState.Authenticated))
                    {
                        logDebug("interruptSession", "Interrupting session %s - %s", device.getSerialNumber(), device.getDeviceName());
                        session.interrupt(new BrokerSession.InterruptCallback()
                        {
                            @Override
                            public void onInterrupted(BrokerSession pInSession)
                            {
                                logDebug("interruptSession", "Session interrupt done for %s - %s", device.getSerialNumber(), device.getDeviceName());
                                ignoredDeviceIds.remove(device.getSerialNumber());
                            }
                        });
                    }
                }
            }
        } catch (Exception e)
        {
            logException("closeAllAuthenticatedSessions", e);
        }
    }

    /**
     * Touches the device, stores it in the map under its serial and takes the serial off the
     * ignore list, so quick connect and auto connect consider it again.
     */
    public void removeDevice(TRDevice device)
    {
        device.touch();
        devices.insert(device.getSerialNumberAsLong(), device);
        ignoredDeviceIds.remove(device.getSerialNumber());
    }

    public final TRError getBluetoothError()
    {
        // Bluetooth support is checked only when canBluetoothScan is true; in the background with
        // the framework active this returns null, so no Bluetooth error is raised there.
        if (canBluetoothScan())
        {
            return TRError.checkBluetoothSupport(context);
        } else
        {
            return null;
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void onIdleModeChanged(boolean isIdle)
    {

    }

    /**
     * Scanner results count as beacons and refresh lastBeaconTime. The cast requires a
     * BrokerPeripheral; any other type throws ClassCastException here.
     */
    @Override
    public void onPeripheralFound(BleScanner2 scanner, UUPeripheral peripheral)
    {
        handlePeripheralFound((BrokerPeripheral) peripheral, true);
    }

    /**
     * Partial beacons can refresh a device already in the map but never create one. A new device
     * also needs RSSI at or above getMinRssi(), while a known device is refreshed at any strength.
     * Example: with a floor of -85, a first beacon at -90 is ignored, but a known device heard at
     * -90 is updated.
     */
    public final void handlePeripheralFound(BrokerPeripheral peripheral, boolean isBeacon)
    {
        if(isBeacon)
        {
            lastBeaconTime = System.currentTimeMillis();
        }

        logDebug("handlePeripheralFound", "Got beacon from: " + peripheral.toString() + ", appState: " + TRAppLifecycleObserver.describeDeviceLocked() + ", isLocked: " + TRAppLifecycleObserver.isDeviceLocked());

        boolean isBroker = peripheral.isFullyIdentified();
        TRDevice matchingDevice = devices.get(peripheral.getSerialNumber());

        if (matchingDevice == null)
        {
            if (!isBroker)
            {
                logInfo("handlePeripheralFound", "Received a partial beacon for device " + peripheral.getIdentifier() + ", " + peripheral.getName());
                // The restart timer is re-armed even though nothing is stored for a partial
                // beacon.
                kickOutOfRangeTimerDefault();
                return;
            }
        }

        boolean isNew = matchingDevice == null;
        if (matchingDevice == null)
        {
            matchingDevice = new TRDevice();
        }

        if (currentDiscovery != null)
        {
            int rssiFilter = currentDiscovery.getMinRssi();

            if (!isNew || peripheral.getRssi() >= rssiFilter)
            {
                matchingDevice.update(peripheral, null, currentDiscovery);
                devices.insert(matchingDevice.getSerialNumberAsLong(), matchingDevice);
                kickOutOfRangeTimerDefault();

                processIntentToOpen(matchingDevice);
            }
            else
            {
                logDebug("handlePeripheralFound","New beacon from device " + matchingDevice.getSerialNumber() + " not above RSSI threshold, ignoring");
            }
        }
    }

    /**
     * Runs on each accepted beacon. The device goes through the same cookie expansion as the
     * nearby list, so one beacon can raise several entry or exit events, one per cookie, or none
     * when the policy drops it.
     */
    public final void processIntentToOpen(TRDevice newDevice)
    {
        ScanOptions localScanOptions = currentDiscovery;
        if(localScanOptions != null)
        {
            boolean pNotifyOnEnter = localScanOptions.getDeviceListener() != null && newDevice.isEnteredIntentRegion();
            boolean pNotifyOnExit = localScanOptions.getSecondaryDeviceListener() != null && newDevice.isExitedIntentRegion();

            if (pNotifyOnEnter || pNotifyOnExit)
            {
                ArrayList<TRDevice> matchingDevices = new ArrayList<>();
                matchingDevices.add(newDevice);

                matchingDevices = filterDevicesByPolicy(currentDiscovery, matchingDevices);
                if (matchingDevices != null)
                {
                    for (final TRDevice currentDevice : matchingDevices)
                    {

                        if (pNotifyOnEnter)
                        {
                            if(debugEnabled)
                                logDebug("processIntentToOpen", "Device " + currentDevice.getSerialNumber() + " entered intent region");

                            notifyDeviceEnteredIntentRegion(currentDiscovery, currentDevice);
                        }
                        if (pNotifyOnExit)
                        {
                            if(debugEnabled)
                                logDebug("processIntentToOpen", "Device " + currentDevice.getSerialNumber() + " left intent region");

                            notifyDeviceExitedIntentRegion(currentDiscovery, currentDevice);
                        }
                    }
                }
            }

        }
    }

    /**
     * Resolves a serial to a system code through the owner name on its type-52 cookie. Misses are
     * not cached, so a serial with no cookie or no owner queries the database on every call.
     */
    public final Long lookupSystemCode(long serialNum)
    {
        Long systemCode = systemCodeCache.get(serialNum);
        if( systemCode != null)
            return systemCode;

        CookieRecord deviceCookie = TRFrameworkDatabase.getInstance().getCookieByTypeAndSerial(52, serialNum);

        if( deviceCookie == null )
            return null;

        String cusName = deviceCookie.getOwnerName();

        if( cusName == null )
            return null;

        systemCode = TRFrameworkDatabase.getInstance().getSystemCodeForName(cusName);

        if( systemCode != null )
        {
            logInfo("lookupSystemCode","Received a partial beacon for device "+ serialNum + ", Found system code by owner: "+ systemCode);
            systemCodeCache.insert(serialNum,systemCode);
        }

        return systemCode;
    }

    /**
     * Both methods lock the list itself, so a membership check and an add never run over each
     * other.
     */
    public final boolean isHandled(BrokerPeripheral peripheral)
    {
        synchronized (handledPeripheralIds)
        {
            return handledPeripheralIds.contains(peripheral.getIdentifier());
        }
    }

    public final void markHandled(BrokerPeripheral peripheral)
    {
        synchronized (handledPeripheralIds)
        {
            handledPeripheralIds.add(peripheral.getIdentifier());
        }
    }

    /**
     * On API 24 and above, returns true when the last executeScan was under 6000 ms ago; below API
     * 24 it returns false. Example: a start 4000 ms ago is too soon, one 7000 ms ago is not. The
     * time since the last beacon only goes into the log.
     */
    public final boolean isScanningTooOften()
    {
        boolean isScanningTooOften = false;
        long timeSinceLastStartScan = 0;
        long timeSinceLastBeacon = 0;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            if(lastScanStartTime != 0)
            {
                timeSinceLastStartScan = System.currentTimeMillis() - lastScanStartTime;
                if(timeSinceLastStartScan < 6000)
                {
                    logDebug("executeScan", " ****** WARNING! We might be scanning too often!!! ****** ");
                    isScanningTooOften = true;
                }
            }

            if(lastBeaconTime != 0)
            {
                timeSinceLastBeacon = System.currentTimeMillis() - lastBeaconTime;
            }
        }

        final String msg = isScanningTooOften + ", timeSinceLastStartScan: " + timeSinceLastStartScan + ", timeSinceLastBeacon: " + timeSinceLastBeacon;

        logDebug("isScanningTooOften", msg);

        return isScanningTooOften;
    }

    /**
     * Passive background scanning is chosen only on API 26 and above, when passiveScanCapable is
     * set and while the app is not in the foreground; every other case scans actively.
     */
    public final void startScanning()
    {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && passiveScanCapable && TRAppLifecycleObserver.getAppState() != AppState.Foreground)
        {
            startPassiveBackgroundScanning();
        }else
        {
            startActiveScanning();
        }
    }

    public final void startActiveScanning()
    {
        logInfo("startActiveScanning", "Starting active scan");
        ScanRequest request = new ScanRequest();
        bleScanner.startActiveScan(request, scanServiceUuids, scanSettings, scanFilters, this);
    }

    /**
     * True in the foreground, or at any time while the framework is not initialized and active.
     */
    public final boolean canBluetoothScan()
    {
        return TRAppLifecycleObserver.getAppState() == AppState.Foreground || !TRFramework.isInitializedAndActive();
    }

    public final void startPassiveBackgroundScanning()
    {
        logInfo("startPassiveBackgroundScanning", "Starting passive background scan");
        ScanRequest request = new ScanRequest();
        // Passes DKPassiveScanReceiver along with the same UUIDs, settings and filters that active
        // scans use.
        bleScanner.startPassiveScan(DKPassiveScanReceiver.class, context, request, scanServiceUuids, scanSettings, scanFilters, this);
    }

    /**
     * Counts scan starts in a 30000 ms window opened by the first one. On the fifth start inside
     * one window it does not scan, reports a throttle error with shouldContinue false and forces a
     * restart one second after the window closes. Example: window opened at t=0, fifth start at
     * t=12000, delay 30000 - 12000 + 1000 = 19000 ms; at t=31000 the window has passed, so the
     * count restarts at 1 and the scan runs.
     */
    public final void executeScan(String from)
    {
        // Recorded before the throttle check, so even a refused start resets the 6000 ms spacing
        // that isScanningTooOften measures.
        lastScanStartTime = System.currentTimeMillis();

        logInfo("executeScan", "Start Scanning Now from: " + from);

        if(scanCheckCount == 0)
        {
            lastScanCheckTime = System.currentTimeMillis();
            scanCheckCount = 1;
        }
        else
        {
            // A start after the window has passed opens a new window with the count back at 1.
            long timeSinceFirstCheck = System.currentTimeMillis() - lastScanCheckTime;
            if(timeSinceFirstCheck < 30000)
            {
                scanCheckCount++;
            }
            else
            {
                lastScanCheckTime = System.currentTimeMillis();
                scanCheckCount = 1;
            }
        }

        logDebug("executeScan", "ScanCheckCount: " + scanCheckCount + ", ScanCheckStartTime: " + TimeFormatter.format(lastScanCheckTime));

        if(scanCheckCount >= 5)
        {
            logDebug("executeScan", "WARNING - System is not scanning!!!");
            long delay = (lastScanCheckTime + 30000) - System.currentTimeMillis() + 1000;
            TRError error = new TRError(TRFrameworkErrorCode.TRFrameworkErrorScanningTooFrequently);
            error.setDescription("Scanning too frequently, scan will automatically resume in " + delay + " milliseconds.");
            notifyDiscoveryError(currentDiscovery, false, error);

            // Forced so the delayed restart is armed even while a passive scan is active.
            kickScanRestartTimer(delay, true);
        }
        else
        {
            startScanning();
        }
    }

    /**
     * Stops the current scan first, then either ends the discovery on a Bluetooth error or starts
     * scanning again.
     */
    public final void restartScan()
    {
        try
        {
            if(currentDiscovery == null)
            {
                logDebug("restartScan","Scan has been stopped, do not restart it.");
                return;
            }

            bleScanner.stopScan();
            TRError error = getBluetoothError();
            if(error != null)
            {
                logDebug("restartScan","Bluetooth error, stopping scan");
                notifyDiscoveryError(currentDiscovery, true, error);
                stopDiscovery();
                return;
            }
            else
            {
                // A restart that comes too soon is put off by the rest of the out-of-range timeout,
                // or of the 6000 ms window if that is longer, instead of starting a scan now.
                if(isScanningTooOften())
                {
                    kickOutOfRangeTimer(getRemainingScanDelay());
                }
                else
                {
                    executeScan("restartScan");
                }
            }
        } catch (Exception e)
        {
            logException("restartScan", e);
        }
    }

    public final long getRemainingScanDelay()
    {
        long timeSinceLastScanStart = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            if(lastScanStartTime != 0)
                timeSinceLastScanStart = System.currentTimeMillis() - lastScanStartTime;
        }

        // Waits out the longer of outOfRangeTimeoutMs and the 6000 ms window. Example: with a
        // 2000 ms timeout and 3000 ms elapsed, 6000 - 3000 = 3000. Below API 24 the elapsed part
        // stays 0, so the full delay is returned.
        return Math.max(outOfRangeTimeoutMs, 6000) - timeSinceLastScanStart;
    }

    /**
     * Stops the session's peripheral in every case; a session that ended without an error or
     * without a device changes nothing else. Connection-level failures remove the device from the
     * map, so its next full beacon re-adds it as new and must pass the RSSI floor again. Any other
     * error puts the serial on ignoredDeviceIds, blocking quick connect and auto connect until an
     * interrupt completes, removeDevice runs or a new discovery starts.
     */
    public void handleSessionEnded(BrokerSession session, BrokerEvent event)
    {
        session.stopPeripheral();

        TRError error = TRError.fromKeyboxResult(event);
        if (error == null || session.getDevice() == null)
            return;

        TRDevice device = session.getDevice();

        switch (error.getErrorCode())
        {
            case TRFrameworkErrorDeviceConnectionFailure:
            case TRFrameworkErrorBTLEDisconnected:
            case TRFrameworkErrorDeviceCommunicationFailure:
                String sn = device.getSerialNumber();
                ErrorLogger.error(TRDeviceScanner.class, "handleSessionEnded", "Session ended with bluetooth error for broker: " + sn);
                devices.delete(device.getSerialNumberAsLong());
                break;
            default:
                sn = device.getSerialNumber();
                if (sn != null)
                {
                    ignoredDeviceIds.add(sn);
                }
                break;
        }
    }

    /**
     * Armed when the app goes to the background; fires once after 30000 ms under a fixed name that
     * stopPassiveScanningSwitch cancels.
     */
    public final void startPassiveScanningSwitch()
    {
        final TRDeviceScanner scanner = this;
        TimerManager.schedule("PassiveScanningSwitch_TimerID", 30000, null, (timer, param) -> scanner.onPassiveSwitchTick(timer,param));
    }

    public final void stopPassiveScanningSwitch()
    {
        TimerManager.cancel("PassiveScanningSwitch_TimerID");
    }

    /**
     * If the scanner is no longer active, a pause and resume starts a new scan, and startScanning
     * picks passive mode if the app is still not in the foreground on API 26 and above with
     * passive capability.
     */
    private void onPassiveSwitchTick(TimerManager timer, Object param)
    {
        if(currentDiscovery != null)
        {
            if (!bleScanner.isActive())
            {
                pauseDiscovery();
                resumeDiscovery();
            }
        }
    }

    /**
     * Only the change to STATE_ON acts, resuming a current discovery; every other state is ignored
     * here.
     */
    @Override
    public void onBluetoothStateChanged(Integer state)
    {
        if (currentDiscovery != null && state != null)
        {
            //Automatically resume discovery once bluetooth is back up
            if (state == BluetoothAdapter.STATE_ON)
            {
                resumeDiscovery();
            }
        }
    }

    /**
     * Going to the foreground cancels the passive switch and, while a discovery is current and the
     * scanner active, restarts the scan through pause and resume so startScanning can choose
     * active mode. Going to the background only arms the passive switch; any other state is
     * ignored.
     */
    @Override
    public void onAppStateChanged(AppState state)
    {
        switch (state)
        {
            case Foreground:
                stopPassiveScanningSwitch();

                if(currentDiscovery != null && bleScanner.isActive())
                {
                    pauseDiscovery();
                    resumeDiscovery();
                }

                break;
            case Background:
                startPassiveScanningSwitch();
                break;
            default:
                break;
        }
    }
}
