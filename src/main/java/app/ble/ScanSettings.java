/*
 * Declares only getters, with neither defaults nor setters, so each implementation must supply
 * every value and callers can read but never change them through this type.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.ble.OpeningType;

import java.util.List;
import java.util.Set;

/**
 * Settings of the phone's peripheral role: what it advertises, which readers it serves and the session timings.
 */
public interface ScanSettings {

    String getServiceName();

    int getManufacturerId();

    String getDeviceName();

    int getFlags();

    Set<OpeningType> getOpeningTypes();

    int getTxPower();

    int getRssiThreshold();

    int getMinRssi();

    boolean isEncrypted();

    boolean isReconnectable();

    String getSignatureKey();

    String getAccessToken();

    /**
     * Milliseconds, as the suffix says; no other getter here names its unit, so the units of the
     * timeouts, thresholds and limits are set by the implementation.
     */
    long getScanIntervalMs();

    List<Integer> getAllowedIds();

    boolean isBackgroundAllowed();

    int getConnectionTimeout();

    int getDisconnectionTimeout();

    boolean isAutoRetry();

    int getMaxRetries();

    byte[] getEotPayload();

    String getAuthName();

    String getProtocol();

    int getVersion();

    int getApduFragmentTimeout();

    int getApduTimeout();

    int getSensitivity();

    int getNoiseLimit();

    boolean isLegacyMode();
}
