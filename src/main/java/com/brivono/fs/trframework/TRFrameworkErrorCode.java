package com.brivono.fs.trframework;

/**
 * Each constant carries an explicit code rather than its ordinal. Codes are unique but not
 * contiguous: 13, 30, 31 and 42 to 47 are unused.
 */
public enum TRFrameworkErrorCode {
    /**
     * The framework was not initialized before attempting to use the API
     * @see TRFramework#initFramework(android.content.Context, String)
     */
    TRFrameworkErrorApiNotInitialized(1),

    /**
     * The authorization code provided to the API is not valid
     */
    @Deprecated
    TRFrameworkErrorInvalidAuthCode(2),

    /**
     * The framework's authorization code was already provided, so
     * another attempt to setup the framework's authorization code was made
     */
    TRFrameworkErrorAlreadyAuthorized(3),

    /**
     * Indicates that the sync API request was rejected because there is an active sync request
     */
    TRFrameworkErrorSyncActive(4),

    /**
     * Indicates that the discovery request was rejected because there is an active discovery scan already active
     */
    @Deprecated
    TRFrameworkErrorDiscoveryActive(5),

    /**
     * Indicates that an operation cannot proceed because there is at least one active device associated with the framework.
     * The current operation likely cannot proceed until all known devices are closed.
     */
    TRFrameworkErrorDeviceActive(6),

    /**
     * The device did not accept the card data
     */
    TRFrameworkErrorOpenDeviceCardDataNotAccepted(7),

    /**
     * The device could not communicate properly with the broker.
     */
    TRFrameworkErrorDeviceCommunicationFailure(8),

    TRFrameworkErrorSyncFailure(9),

    /**
     * Unable to issue the host command because the feature is not supported.
     */
    TRFrameworkErrorHostCommandNotSupported(10),

    /**
     * An operation was cancelled by the user
     */
    TRFrameworkErrorUserCancelled(11),

    /**
     * An operation cannot proceed because a command is already pending to the device.  A concurrent command request is not allowed
     */
    TRFrameworkErrorDeviceCommandPending(12),

    TRFrameworkErrorPostFlashDiscoveryFailed(14),

    TRFrameworkErrorPostFlashVersionCheckFailed(15),

    @Deprecated
    TRFrameworkErrorCredentialSyncFailure(16),

    TRFrameworkErrorDeviceConnectionFailure(17),

    /**
     * Indicates there are no valid credentials found for the device
     */
    TRFrameworkErrorDeviceCredentialsNotFound(18),

    /**
     * An active discovery scan was cancelled by the caller.
     */
    TRFrameworkErrorDiscoveryCancelled(19),

    TRFrameworkErrorBTLENotSupported(20),

    TRFrameworkErrorBTLEOff(21),

    TRFrameworkErrorBTLEDisconnected(22),

    TRFrameworkErrorTimeValidationFailed(23),

    /**
     * Indicates a provided <b>IN</b> parameter is not valid at the time of the call.  This is a local check
     * that does not involve remote server interaction.
     */
    TRFrameworkErrorInvalidParam(24),

    TRFrameworkErrorAuthorizationInvalidated(25),

    /**
     * Indicates that the system blocked the BLE scan entirely, most likely due to frequent scans within a short duration of time.
     */
    TRFrameworkErrorScanningTooFrequently(26),

    TRFrameworkErrorBadPin(27),

    TRFrameworkErrorLocationServicesDisabled(28),

    /**
     * This error is issued when location access is required but the app or framework does not have
     * sufficient privileges for the operation to proceed.
     */
    TRFrameworkErrorInsufficientLocationPermissions(29),

    @Deprecated
    TRFrameworkErrorCredentialsInvalidated(32),

    /**
     * The server has flagged the serial number of this installation as disabled.
     */
    TRFrameworkErrorSerialNumberDisabled(33),

    /**
     * The password provided to the framework db was unable to decrypt the database file.
     */
    TRFrameworkErrorInitFailureIncorrectPassword(34),

    TRFrameworkErrorIncorrectPinCode(35),

    /**
     * The remote device will not perform non-critical operations because it is in privacy mode.
     */
    TRFrameworkErrorPrivacyModeEnabled(36),

    /**
     * The communication data keys have been locked out due to too many reconnect attempts
     */
    TRFrameworkErrorBrokerLockout(37),

    /**
     * The broker need to be recovered in the field.
     */
    TRFrameworkErrorBrokerMaintenanceRequired(38),

    /**
     * The server did not respond.
     */
    TRFrameworkErrorServerTimeout(39),

    TRFrameworkErrorRemoteRtcUpdateDownloadFailed(40),

    TRFrameworkErrorUndefinedDeviceFailure(41),

    /**
     * A public API was called without proper conditions satisfied on the framework.
     */
    TRFrameworkErrorInvalidApiCall(48),

    /**
     * The broker is pending transfer to a new owner (new sync ID)
     */
    TRFrameworkErrorTransferNotAllowed(49),

    TRFrameworkErrorLicenseNotFound(50),

    /**
     * Set well apart from the 1 to 50 range used by the other codes.
     */
    TRFrameworkErrorUndefined(65535);

    public int code;

    /**
     * Enum constructor
     * @param code The numerical error code
     */
    private TRFrameworkErrorCode(int code) {
        this.code = code;
    }

    /**
     * Convenience method for obtaining the TRFrameworkErrorCode enum value for an error code.
     * @param code The error code to use to find the TRFrameworkErrorCode enum value
     * @return The corresponding TRFrameworkErrorCode enum value, or null if none found
     */
    public static TRFrameworkErrorCode fromCode(int code) {
        // Linear search over values(). Since codes are unique, at most one constant matches.
        // Unused codes such as 13 or 42 return null, which callers must handle.
        for(TRFrameworkErrorCode tFrameworkErrorType : values()){
            if(tFrameworkErrorType.getCode() == code)
                return tFrameworkErrorType;
        }
        return null;
    }

    /**
     * Getter for the numerical error code
     * @return The numerical error code
     */
    public final int getCode() {
        return code;
    }
}
