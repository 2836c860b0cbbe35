/*
 * Holds the values a peripheral session is configured with: version, signal thresholds, flags, key
 * and token strings, and the allowed opening types. Every field is final and set only by the
 * constructor, which stores each argument exactly as given.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.ble.OpeningType;

import java.util.Set;

/**
 * Signal thresholds and flags of a peripheral session.
 */
public final class ScanParameters {

    private final byte version;
    private final int rssiThreshold;
    private final int noiseLimit;
    private final int minRssi;
    private final int sensitivity;
    private final boolean encrypted;
    private final boolean reconnectable;
    private final boolean legacyMode;
    private final String signatureKey;
    private final String accessToken;
    /**
     * The set is kept by reference, not copied, so later changes the caller makes to it show
     * through here.
     */
    private final Set<OpeningType> openingTypes;

    public ScanParameters(byte version, int rssiThreshold, int noiseLimit, int minRssi, int sensitivity, boolean encrypted,
                          boolean reconnectable, boolean legacyMode, String signatureKey, String accessToken,
                          Set<OpeningType> openingTypes) {
        this.version = version;
        this.rssiThreshold = rssiThreshold;
        this.noiseLimit = noiseLimit;
        this.minRssi = minRssi;
        this.sensitivity = sensitivity;
        this.encrypted = encrypted;
        this.reconnectable = reconnectable;
        this.legacyMode = legacyMode;
        this.signatureKey = signatureKey;
        this.accessToken = accessToken;
        this.openingTypes = openingTypes;
    }
}
