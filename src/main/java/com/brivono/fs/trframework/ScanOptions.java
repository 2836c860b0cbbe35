/*
 * Collects the thresholds, flags and callbacks that a Bluetooth scan is configured with. The
 * constructor lets each field take its declared default first, then, when
 * TRFrameworkDatabase.getInstance() returns a database, overwrites eleven of them with stored
 * settings. The callbacks, listeners, filterName, scanSettings and sessionTimeout are not touched
 * there and are left for the caller to assign after construction. The nested interfaces define the
 * hooks a scan can be given: per-device accept and report decisions, single-device and batch found
 * notifications, and start, stop, timeout and completion events.
 */
package com.brivono.fs.trframework;

import android.bluetooth.le.ScanSettings;

import java.util.ArrayList;

/**
 * Encapsulates options to initialize the bluetooth scanner
 */
public final class ScanOptions
{
    /**
     * Creates new ScanOptions
     */
    public static ScanOptions create()
    {
        // Same as the constructor, so it also reads the current database settings.
        return new ScanOptions();
    }

    public ScanOptions()
    {
        // Field initializers have already run at this point, so each stored setting replaces its
        // declared default; with no database instance every field keeps its default, for example
        // minRssi stays -120 and windowSeconds 6.0.
        final TRFrameworkDatabase settings = TRFrameworkDatabase.getInstance();
        if (null != settings)
        {
            // The settings feed fields whose names differ from the getters, for example maxRange
            // comes from getDefaultOutOfRangeTimeout and distanceScale from
            // getDefaultUpdateFrequency, so follow this mapping rather than the names when adding
            // or changing a setting.
            minRssi = settings.getRssiFilterLevel();
            floorRssi = settings.getRssiOutOfRangeFilterLevel();
            scanFactor = settings.getDefaultRssiAvgParam();
            maxRange = settings.getDefaultOutOfRangeTimeout();
            distanceScale = settings.getDefaultUpdateFrequency();
            windowSeconds = settings.getDefaultScanRestartWatchdog();
            rssiThreshold = settings.getDefaultIntentRssi();
            filterRatio = settings.getDefaultIntentOpenTime();
            enabled = settings.isDefaultFilterByPermission();
            logLevel = settings.getBeaconLoggingMode();
            // flagOverride is a Boolean, so null is a possible value alongside true and false, as
            // defaultFlag shows.
            flagOverride = settings.getIncludeOwnerPermissions();
        }
    }

    public TraceMode getLogLevel()
    {
        return logLevel;
    }

    public interface StartCallback
    {
        public void onReady();
    }
    public StartCallback startCallback;
    public final StartCallback getStartCallback() { return startCallback; }

    public interface StopCallback
    {
        public void onExpire();
    }
    public StopCallback stopCallback;
    public final StopCallback getStopCallback() { return stopCallback; }

    public interface TimeoutCallback
    {
        public void onTimeout();
    }
    public TimeoutCallback timeoutCallback;

    public interface CompleteCallback
    {
        public void onComplete();
    }
    public CompleteCallback errorCallback;

    /**
     * Decides whether a found device is accepted
     */
    public interface DeviceAcceptor
    {
        /**
         * @param options The ScanOptions passed to the scanner
         * @param device The device to match
         * @return True if the device matches
         */
        boolean accept(ScanOptions options, TRDevice device);
    }
    /**
     * Both deviceMatcher and deviceFilter get these options along with the device, so an
     * implementation can read values such as minRssi or filterName when deciding.
     */
    public DeviceAcceptor deviceMatcher;
    public final DeviceAcceptor getDeviceMatcher() { return deviceMatcher; }

    /**
     * Decides whether a found device is reported
     */
    public interface DeviceFilter
    {
        /**
         * @param options The ScanOptions passed to the scanner
         * @param device The device to match
         * @return True if the device should be reported
         */
        boolean shouldReport(ScanOptions options, TRDevice device);
    }
    public DeviceFilter deviceFilter;
    public final DeviceFilter getDeviceFilter() { return deviceFilter; }

    /**
     * Receives a single device
     */
    public interface DeviceFoundListener
    {
        /**
         * Takes one device at a time, whereas ScanCallback2.onDevicesFound receives a list.
         */
        void onDeviceFound(TRDevice device);
    }

    /**
     * Receives the events of a scan
     */
    public interface ScanCallback2
    {
        /**
         * Events for one scan: started, stopped, finished with a success flag and a TRError, and
         * batches of found devices.
         */
        void onScanStarted();

        void onScanStopped();

        void onScanFinished(boolean success, TRError error);

        void onDevicesFound(ArrayList<TRDevice> devices);
    }

    /**
     * minRssi and floorRssi default to -120 and -130, so floorRssi sits below minRssi unless
     * stored settings change either one.
     */
    public int minRssi = -120;
    public final int getMinRssi() { return minRssi; }

    public boolean debug = false;
    public boolean isDebug() { return debug; }

    public int floorRssi = -130;
    public final int getFloorRssi() { return floorRssi; }

    public float windowSeconds = 6.0F;
    public final float getWindowSeconds() { return windowSeconds; }

    public float scanFactor = 0.75F;
    public final float getScanFactor() { return scanFactor; }

    public float maxRange = 10.0F;
    public final float getMaxRange() { return maxRange; }

    public float distanceScale = 1.0F;

    public final float getDistanceScale() { return distanceScale; }

    public boolean enabled = true;
    public final boolean isEnabled() { return enabled; }

    /**
     * defaultFlag is static and is initialized when the class loads, before any instance exists,
     * so flagOverride starts as null until the constructor copies a stored value.
     */
    public Boolean flagOverride = defaultFlag;
    public Boolean getFlagOverride() { return flagOverride; }

    /**
     * Neither sessionTimeout nor eventCount is set by the constructor; both start at 0.
     */
    public long sessionTimeout = 0L;

    /**
     * Stays null unless the caller supplies Android ScanSettings.
     */
    public ScanSettings scanSettings = null;
    public ScanSettings getScanSettings() { return scanSettings; }

    public ScanCallback2 scanCallback;
    public final void setScanCallback(ScanCallback2 callback) { this.scanCallback = callback; }
    public final ScanCallback2 getScanCallback() { return scanCallback; }

    public DeviceFoundListener deviceListener;
    public final DeviceFoundListener getDeviceListener() { return deviceListener; }

    public DeviceFoundListener secondaryDeviceListener;
    public final DeviceFoundListener getSecondaryDeviceListener() { return secondaryDeviceListener; }

    public String filterName = null;
    public final String getFilterName() { return filterName; }

    public float rssiThreshold = -60.0F;
    public final float getRssiThreshold() { return rssiThreshold; }

    public float filterRatio = 1.0F;
    public final float getFilterRatio() { return filterRatio; }

    public long eventCount;

    /**
     * Starts as TraceMode.Off through defaultLogLevel, then takes the stored beacon logging mode
     * when a database exists.
     */
    public TraceMode logLevel = defaultLogLevel;

    public static final Boolean defaultFlag = null;
    public static final TraceMode defaultLogLevel = TraceMode.Off;
}
