/*
 * Immutable record of device and SDK facts. The constructor fixes fourteen values, thirteen
 * getters return them as stored, and getUptime is computed on each call from the stored start
 * time.
 */
package app.ble;

/**
 * What the SDK reports about the device and the app it runs in.
 */
public final class ClientConfig {

    private final String deviceManufacturer;
    private final String deviceModel;
    private final String osVersion;
    private final String mobileSdkVersion;
    private final String pushProvider;
    private final String openMobileApi;
    private final String simOperator;
    private final String accessToken;
    private final String emptyValue;
    private final boolean bleCapable;
    private final boolean hceCapable;
    private final boolean rootDetected;
    private final boolean testMode;
    /**
     * Wall-clock milliseconds when the SDK started; no getter exposes it, and getUptime subtracts
     * it from the current time.
     */
    private final long startTime;

    /**
     * No argument is checked, so any String may be null and its getter returns null.
     */
    public ClientConfig(String deviceManufacturer, String deviceModel, String osVersion, String mobileSdkVersion,
                        String pushProvider, String openMobileApi, String simOperator, String accessToken, String emptyValue,
                        boolean bleCapable, boolean hceCapable, boolean rootDetected, boolean testMode, long startTime) {
        this.deviceManufacturer = deviceManufacturer;
        this.deviceModel = deviceModel;
        this.osVersion = osVersion;
        this.mobileSdkVersion = mobileSdkVersion;
        this.pushProvider = pushProvider;
        this.openMobileApi = openMobileApi;
        this.simOperator = simOperator;
        this.accessToken = accessToken;
        this.emptyValue = emptyValue;
        this.bleCapable = bleCapable;
        this.hceCapable = hceCapable;
        this.rootDetected = rootDetected;
        this.testMode = testMode;
        this.startTime = startTime;
    }

    public String getDeviceManufacturer() { return deviceManufacturer; }
    public String getDeviceModel() { return deviceModel; }
    public String getOsVersion() { return osVersion; }
    public String getMobileSdkVersion() { return mobileSdkVersion; }
    public String getPushProvider() { return pushProvider; }
    public String getOpenMobileApi() { return openMobileApi; }
    public String getSimOperator() { return simOperator; }
    public String getAccessToken() { return accessToken; }
    public String getEmptyValue() { return emptyValue; }
    public boolean isBleCapable() { return bleCapable; }
    public boolean isHceCapable() { return hceCapable; }
    public boolean isRootDetected() { return rootDetected; }
    public boolean isTestMode() { return testMode; }

    /** Milliseconds since the SDK started (startTime is a System.currentTimeMillis value). */
    public long getUptime() {
        // E.g. a startTime of 1000 and a current time of 4500 give 3500; a system clock set back
        // after start can make the result negative.
        return System.currentTimeMillis() - startTime;
    }
}
