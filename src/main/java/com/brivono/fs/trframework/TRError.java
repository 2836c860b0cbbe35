/*
 * Represents a framework error as a code, a readable message, a recovery hint, an optional
 * exception and a string map of extras, and lets it cross process boundaries as a Parcelable. The
 * main constructor fills in a missing message from describeCode and a missing description from
 * recoveryHint. Static factories turn keybox exit codes, HTTP responses, server JSON bodies and
 * Bluetooth or location checks into instances. Most factories set message or description after
 * construction, which replaces the defaults the constructor chose. writeToParcel and the Parcel
 * constructor must keep the same field order, with extras carried as a Bundle.
 */
package com.brivono.fs.trframework;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.BrokerEvent;
import unnamed.FormatUtils;
import unnamed.HttpResponse2;
import unnamed.HttpResponseUtils;
import unnamed.JsonUtils2;
import unnamed.NumberUtils;
import androidx.core.content.ContextCompat;

/**
 * <p>An opaque object for holding error code classes, as well as convenience methods to generate errors
 * or retrieve error details.
 *
 */
public final class TRError implements Parcelable {
    /**
     * Expected non-null by the constructor's message step, toString, writeToParcel and the static
     * checks that compare it; the no-arg constructor leaves it null.
     */
    public TRFrameworkErrorCode errorCode;
    /**
     * Multi-line text for display; factories often build it with String.format and assign it after
     * construction.
     */
    public String message;
    /**
     * Recovery hint; defaults to recoveryHint(errorCode), which gives an empty string for codes
     * without a hint.
     */
    public String description;
    /**
     * Travels through the Parcel with writeSerializable, so the concrete exception type must be
     * Serializable at runtime.
     */
    public Exception exception;
    /**
     * May be null. Keys such as TRFrameworkUnderlyingError, HTTPMethod, HTTPStatusCode and URL are
     * written by the factories below and read back through getExtra and getLong.
     */
    public HashMap<String, String> extras;

    /**
     * Leaves every field null; callers must set errorCode before toString, writeToParcel or the
     * is... helpers give meaningful results.
     */
    public TRError() {
    }

    public TRError(TRFrameworkErrorCode code) {
        this(code, null, null);
    }

    public TRError(TRFrameworkErrorCode code, Exception exception) {
        this(code, exception, null);
    }

    public TRError(TRFrameworkErrorCode code, HashMap<String, String> extras) {
        this(code, null, extras);
    }

    public TRError(TRFrameworkErrorCode code, Exception exception, HashMap<String, String> extras) {
        this(code, null, null, exception, extras);
    }

    /**
     * Builds the default message in three parts: the describeCode text, a line with the framework
     * code in upper-case hex, and, when extras holds a numeric TRFrameworkUnderlyingError, a line
     * with that value in hex. For example, an underlying value of "255" adds "UnderlyingErrorCode:
     * FF". A message or description passed in explicitly is kept unchanged.
     */
    public TRError(TRFrameworkErrorCode errorCode, String message, String description, Exception exception, HashMap<String, String> extras) {
        this.errorCode = errorCode;
        this.message = message;

        if (this.message == null) {
            String s = describeCode(errorCode);
            if (s != null) {
                this.message = s;
                this.message += "\nTRFrameworkError: " +
                        Integer.toHexString(this.errorCode.getCode()).toUpperCase();

                if (extras != null && extras.containsKey("TRFrameworkUnderlyingError")) {
                    String underlying = extras.get("TRFrameworkUnderlyingError");
                    if (underlying != null) {

                        // Long.MAX_VALUE is the parse-failure fallback, so text that doesn't parse
                        // as a long adds no underlying line; a real value equal to Long.MAX_VALUE
                        // is skipped the same way.
                        long sub = NumberUtils.parseLong(underlying, Long.MAX_VALUE);
                        if (sub != Long.MAX_VALUE) {
                            this.message += "\nUnderlyingErrorCode: " +
                                    Long.toHexString(sub).toUpperCase();
                        }
                    }
                }
            }
        }

        this.description = description;

        if (this.description == null) {
            this.description = recoveryHint(errorCode);
        }

        this.exception = exception;
        this.extras = extras;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: code, exception, message,
     * description, extras. Changing one side without the other shifts every later read.
     */
    public TRError(android.os.Parcel in) {
        // The int is turned back into an enum through fromCode, so the code's numeric value, not
        // its ordinal, is what persists.
        errorCode = TRFrameworkErrorCode.fromCode(in.readInt());
        exception = (Exception) in.readSerializable();
        message = in.readString();
        description = in.readString();
        // An empty Bundle comes back as null extras because toHashMap returns null when there are
        // no keys.
        extras = toHashMap(in.readBundle(Bundle.class.getClassLoader()));
    }

    /**
     * The constructor first builds the default "Undefined Error." message, which is then replaced;
     * the description stays the empty recoveryHint for the undefined code.
     */
    public static TRError undefinedWithMessage(String message) {
        TRError e = new TRError(TRFrameworkErrorCode.TRFrameworkErrorUndefined);
        e.message = message;
        return e;
    }

    /**
     * Required by Parcelable; each parcel entry is rebuilt through the Parcel constructor.
     */
    public static final Parcelable.Creator<TRError> CREATOR = new Parcelable.Creator<TRError>() {
        public TRError createFromParcel(android.os.Parcel in) {
            return new TRError(in);
        }

        public TRError[] newArray(int size) {
            return new TRError[size];
        }
    };

    /**
     * Retrieves a long value attached as an error extra
     *
     * @param key The key to be queried
     * @return The long retrieved with the given key, null if not found
     */
    public final Long getLong(String key) {
        // Missing keys and null extras give a null string, and the result is whatever
        // NumberUtils.parseLongObject yields with null as its fallback.
        String str = getExtra(key);
        return NumberUtils.parseLongObject(str, null);
    }

    public final String getExtra(String key) {
        // A null map and an absent key both return null, so callers can't tell the two apart.
        if (extras != null) {
            if (extras.containsKey(key)) {
                return extras.get(key);
            }
        }
        return null;
    }

    public final TRFrameworkErrorCode getErrorCode() {
        return errorCode;
    }

    public final String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // A null errorCode makes getCode throw, and the catch then falls back to Object.toString
        // instead of propagating.
        try {
            // Formats as the code in upper-case hex followed by the message, for example "0x1A:
            // text"; a null message prints as the word null.
            return String.format(Locale.US, "0x%X: %s", this.errorCode.getCode(), this.message == null ? "null" : this.message);
        } catch (Exception e) {
            return super.toString();
        }
    }

    /**
     * Every listed case returns a fixed string and the default formats the numeric code as
     * "Unknown-" plus upper-case hex, so a non-null code always gives non-null text. The
     * constructor uses this as the first line of its default message.
     */
    public static String describeCode(TRFrameworkErrorCode code) {
        switch (code) {
            case TRFrameworkErrorUndefined:
                return "Undefined Error.";
            case TRFrameworkErrorAlreadyAuthorized:
                return "Framework already authorized. You must remove authorizations to reset.";
            case TRFrameworkErrorApiNotInitialized:
                return "An API method was used prior to initializing TRFramework with an authorization code.";
            case TRFrameworkErrorSyncActive:
                return "A sync is already active.";
            case TRFrameworkErrorSyncFailure:
                return "Sync failure.";
            case TRFrameworkErrorDeviceActive:
                return "A device operation is already active.";
            case TRFrameworkErrorSerialNumberDisabled:
                return "LSN Disabled.";
            case TRFrameworkErrorTimeValidationFailed:
                return "Time validation failure.";
            case TRFrameworkErrorDeviceCredentialsNotFound:
                return "Device credentials not found.";
            case TRFrameworkErrorInvalidParam:
                return "Invalid Param.";
            case TRFrameworkErrorBTLENotSupported:
                return "Bluetooth LE Not supported on this device.";
            case TRFrameworkErrorBTLEOff:
                return "Bluetooth is Off.";
            case TRFrameworkErrorBTLEDisconnected:
                return "BTLE Link Disconnected.";
            case TRFrameworkErrorDeviceConnectionFailure:
                return "Device connection failure.";
            case TRFrameworkErrorDiscoveryCancelled:
                return "Discovery cancelled.";
            case TRFrameworkErrorOpenDeviceCardDataNotAccepted:
                return "Card Data not accepted by lock.";
            case TRFrameworkErrorDeviceCommunicationFailure:
                return "Device communication failure.";
            case TRFrameworkErrorAuthorizationInvalidated:
                return "Authorization Invalidated.";
            case TRFrameworkErrorScanningTooFrequently:
                return "Scanning Too Frequently";
            case TRFrameworkErrorInitFailureIncorrectPassword:
                return "Incorrect database password.";
            case TRFrameworkErrorIncorrectPinCode:
                return "Incorrect pin code.";
            case TRFrameworkErrorPrivacyModeEnabled:
                return "Open denied by host lock.";
            case TRFrameworkErrorBrokerLockout:
                return "Broker Lockout.";
            case TRFrameworkErrorBrokerMaintenanceRequired:
                return "Maintenance required.";
            case TRFrameworkErrorServerTimeout:
                return "Server call timed out.";
            case TRFrameworkErrorRemoteRtcUpdateDownloadFailed:
                return "Remote RTC Download Failed.";
            case TRFrameworkErrorUndefinedDeviceFailure:
                return "Undefined Device Error.";
            case TRFrameworkErrorHostCommandNotSupported:
                return "Host command passthru not supported by broker.";
            case TRFrameworkErrorUserCancelled:
                return "Operation cancelled";
            case TRFrameworkErrorDeviceCommandPending:
                return "Device Command Pending";
            case TRFrameworkErrorBadPin:
                return "Bad Pin";
            case TRFrameworkErrorLocationServicesDisabled:
                return "Location Services Disabled";
            case TRFrameworkErrorInsufficientLocationPermissions:
                return "Insufficient Location Permissions";
            case TRFrameworkErrorLicenseNotFound:
                return "License exhausted for the owner";
            case TRFrameworkErrorTransferNotAllowed:
                return "Inventory transfers are not allowed";
            default:
                return String.format(Locale.US, "Unknown-%X", code.getCode());
        }
    }

    /**
     * Supplies the default description when the constructor gets none. Cases that return "" or
     * break give an empty hint, never null, so description is non-null whenever the constructor
     * had to pick it.
     */
    public static String recoveryHint(TRFrameworkErrorCode code) {
        switch (code) {
            case TRFrameworkErrorUndefined:
                return "";
            case TRFrameworkErrorAlreadyAuthorized:
                return "Call TRFramework removeAuthorization to reset the framework.";
            case TRFrameworkErrorApiNotInitialized:
                return "Call TRFramework setAuthorizationCode to initialize the framework.";
            case TRFrameworkErrorSyncActive:
                return "Wait for the current sync to finish.";
            case TRFrameworkErrorSyncFailure:
                return "";
            case TRFrameworkErrorDeviceActive:
                return "Wait for the device action to finish.";
            case TRFrameworkErrorSerialNumberDisabled:
                return "LSN has been disabled.  Re-enable and retry the sync.";
            case TRFrameworkErrorTimeValidationFailed:
                return "Re-sync credentials and try again.  Then check broker time and/or credential access window.";
            case TRFrameworkErrorDeviceCredentialsNotFound:
                return "Re-sync credentials.";
            case TRFrameworkErrorInvalidParam:
                return "Check parameters.";
            case TRFrameworkErrorBTLENotSupported:
                return "TRFramework will not work on this device.";
            case TRFrameworkErrorBTLEOff:
                return "Turn on Bluetooth and try again.";
            case TRFrameworkErrorBTLEDisconnected:
            // Both link failures share one hint through case fall-through.
            case TRFrameworkErrorDeviceConnectionFailure:
                return "Try the device operation again.";
            case TRFrameworkErrorDiscoveryCancelled:
                return "";
            case TRFrameworkErrorOpenDeviceCardDataNotAccepted:
                return "Retry the operation or re-sync credentials.";
            case TRFrameworkErrorDeviceCommunicationFailure:
                return "";
            case TRFrameworkErrorAuthorizationInvalidated:
                return "Call removeAuthorization, generate a new auth code, and then call setAuthorizationCode.";
            case TRFrameworkErrorScanningTooFrequently:
                return "Scan will continue automatically when OS allows.";
            case TRFrameworkErrorInitFailureIncorrectPassword:
                return "Check user pin code and try again.  If error persists, call [TRFramework resetSharedFramework] and re-authorize.";
            case TRFrameworkErrorIncorrectPinCode:
                return "Check user pin code and try again.";
            case TRFrameworkErrorPrivacyModeEnabled:
                return "Lock either has privacy mode enabled, or an out of shift payload was used.";
            case TRFrameworkErrorBrokerLockout:
                return "Wait 15 minutes and try again.";
            case TRFrameworkErrorBrokerMaintenanceRequired:
                return "Check the lock with a DKT to further diagnose the problem.";
            case TRFrameworkErrorServerTimeout:
                return "Check sync timeout interval and/or network connection.";
            case TRFrameworkErrorRemoteRtcUpdateDownloadFailed:
                return "Verify the server supports remote RTC update or check network connection.";
            case TRFrameworkErrorUndefinedDeviceFailure:
                return "Try the operation again. If the problem persists, contact developer support.";
            case TRFrameworkErrorHostCommandNotSupported:
                return "Check the firmware of the broker and upgrade if needed.";
            case TRFrameworkErrorUserCancelled:
                return "";
            case TRFrameworkErrorDeviceCommandPending:
                return "Wait for the previous command to finish.";
            case TRFrameworkErrorBadPin:
                return "Pending Pin is invalid.";
            case TRFrameworkErrorLocationServicesDisabled:
                return "Turn on location services.";
            case TRFrameworkErrorInsufficientLocationPermissions:
                // These codes fall out of the switch to the empty hint at the end;
                // checkLocationPermission sets its own description afterwards for the permission
                // case.
                break;
            case TRFrameworkErrorLicenseNotFound:
                break;
            case TRFrameworkErrorTransferNotAllowed:
                break;
            default:
                break;
        }
        return "";
    }

    // Helpers for specific error types
    public boolean isFirmwareSetNotFound() {
        // Compares the ErrorCode extra, as copied from a server response by fromHttpResponse, with
        // a fixed string; a missing extra gives false as long as FormatUtils.isEqual treats null
        // as unequal.
        return FormatUtils.isEqual("FirmwareSetNotFound", getExtra("ErrorCode"));
    }

    public static boolean isSerialNumberDisabled(TRError e) {
        // Null-safe, so callers can pass the result of a check that returned no error.
        return e != null && e.getErrorCode() == TRFrameworkErrorCode.TRFrameworkErrorSerialNumberDisabled;
    }

    public static boolean isAuthorizationInvalidated(TRError e) {
        return e != null && e.getErrorCode() == TRFrameworkErrorCode.TRFrameworkErrorAuthorizationInvalidated;
    }
    // Helper Methods

    public static boolean hasPermission(Context context, String permission) {
        // True only for PERMISSION_GRANTED; any denied or undeclared permission reads as false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasBluetoothLe(Context context) {
        // Reports whether the hardware declares Bluetooth LE, not whether the radio is on;
        // isBluetoothEnabled covers the second question.
        return context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isLocationEnabled(Context context) {
        boolean enabled;

        try {
            // KitKat and later expose a single LOCATION_MODE integer; older releases only list the
            // allowed providers as text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Settings.Secure.getInt without a default throws SettingNotFoundException when
                // the setting is absent, which the catch below turns into false.
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                enabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } else {
                String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                // Any non-empty provider list counts as enabled, and a null or empty string as
                // disabled.
                enabled = !TextUtils.isEmpty(locationProviders);
            }
        } catch (Exception e) {
            AppLogger.debugCause(TRError.class, "isLocationServicesEnabled", e);
            // Any failure reading settings reports location as off, so checkLocationPermission
            // returns LocationServicesDisabled rather than throwing.
            enabled = false;
        }

        return enabled;
    }

    public static boolean isBluetoothEnabled(Context context) {
        // A missing Bluetooth service or adapter yields false, the same as a radio that is
        // switched off.
        BluetoothManager btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (btManager != null) {
            BluetoothAdapter btAdapter = btManager.getAdapter();
            if (btAdapter != null) {
                return btAdapter.isEnabled();
            }
        }
        return false;
    }

    /**
     * Always returns a Bundle, empty when extras is null, so writeToParcel never writes a null
     * Bundle.
     */
    public static Bundle toBundle(HashMap<String, String> extras) {
        Bundle result = new Bundle();

        if (extras != null) {
            for (String key : extras.keySet()) {
                result.putString(key, extras.get(key));
            }
        }

        return result;
    }

    /**
     * Returns null, not an empty map, for a null or empty Bundle, so extras that were empty before
     * parceling come back as null. Values are read with getString, so non-string entries become
     * null.
     */
    public static HashMap<String, String> toHashMap(Bundle bundle) {
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            if (keys.size() > 0) {
                HashMap<String, String> result = new HashMap<>();

                for (String key : keys) {
                    result.put(key, bundle.getString(key));
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Returns null when Bluetooth is usable. LE support is tested first, so BTLEOff is only
     * reported on hardware that has LE.
     */
    public static TRError checkBluetoothSupport(Context context) {
        TRError result = null;

        if (!hasBluetoothLe(context)) {
            result = new TRError(TRFrameworkErrorCode.TRFrameworkErrorBTLENotSupported);
        } else if (!isBluetoothEnabled(context)) {
            result = new TRError(TRFrameworkErrorCode.TRFrameworkErrorBTLEOff);
        }

        return result;
    }

    /**
     * Returns null when scanning may proceed. Below SDK 23 it returns null without checking
     * anything, and with location services off it reports LocationServicesDisabled before looking
     * at permissions. Example: on SDK 30 with backgroundNeeded true, fine location granted and
     * background location denied, the result is InsufficientLocationPermissions listing both fine
     * and background permissions.
     */
    public static TRError checkLocationPermission(Context context, boolean backgroundNeeded) {
        TRError result = null;

        if (Build.VERSION.SDK_INT >= 23) {
            if (!isLocationEnabled(context)) {
                result = new TRError(TRFrameworkErrorCode.TRFrameworkErrorLocationServicesDisabled);
            } else {
                boolean coarseLocationPermGranted = hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
                boolean fineLocationPermGranted = hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
                // Read on every SDK level but only used in the SDK 29+ background branch.
                boolean backgroundLocationPermGranted = hasPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);

                boolean permGranted;
                String prompt;
                String[] requiredPermissions;

                // M : 23, Q : 29
                if (Build.VERSION.SDK_INT < 29) {  // Android M(6.0) thru Android P (9.0)
                    // Either coarse or fine satisfies this range, and the reported required list
                    // names only the coarse permission.
                    permGranted = coarseLocationPermGranted || fineLocationPermGranted;
                    prompt = "Calling app must have Manifest.permission.ACCESS_FINE_LOCATION or Manifest.permission.ACCESS_COARSE_LOCATION to scan for BLE on Android SDK M thru P (6.0 to 9.0)";
                    requiredPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
                } else {                                  // Android Q (10.0) and above
                    permGranted = fineLocationPermGranted;
                    prompt = "Calling app must have Manifest.permission.ACCESS_FINE_LOCATION to scan for BLE on Android SDK Q or greater (10.0 and above)";
                    requiredPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

                    if (backgroundNeeded) {
                        // Background access is required in addition to fine location, never as a
                        // substitute.
                        permGranted = permGranted && backgroundLocationPermGranted;
                        prompt = "Calling app must have Manifest.permission.ACCESS_FINE_LOCATION and Manifest.permission.ACCESS_BACKGROUND_LOCATION to scan for BLE in the background on Android SDK Q or greater (10.0 and above)";
                        requiredPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
                    }
                }

                if (!permGranted) {
                    result = new TRError(TRFrameworkErrorCode.TRFrameworkErrorInsufficientLocationPermissions);
                    // Replaces the empty recoveryHint with the prompt chosen above, which tells
                    // the caller which permissions are missing.
                    result.setDescription(prompt);
                    // Assigned after construction, so the default message carries no
                    // underlying-error line.
                    result.extras = new HashMap<>();
                    // Joined with commas, for example
                    // "android.permission.ACCESS_FINE_LOCATION,android.permission.ACCESS_BACKGROUND_LOCATION",
                    // so callers can split it and request those permissions.
                    result.extras.put("TRFrameworkRequiredLocationPermissionsKey", FormatUtils.join(requiredPermissions, ","));
                }
            }
        }

        return result;
    }

    /**
     * An exit code of zero means success and returns null. Otherwise the code is mapped with
     * fromDeviceCode and kept as a decimal string in TRFrameworkUnderlyingError, which the
     * constructor also prints in hex. event.timing.sessionTimer is dereferenced for the session
     * time, so it must be set whenever exitCode is non-zero.
     */
    public static TRError fromKeyboxResult(BrokerEvent event) {
        TRError result = null;

        if (event.exitCode != 0) {
            // this result code may carry an error of its own
            if (event.exitCode == 39465 && event.error != null) {
                // The event's own error is returned as it is, without the underlying-code or
                // session-time extras.
                result = event.error;
            } else {
                // When 39465 arrives without an attached error it reaches this branch; it has no
                // case in fromDeviceCode and lies above 37119, so it maps to
                // TRFrameworkErrorUndefined.
                TRFrameworkErrorCode code = fromDeviceCode(event.exitCode);
                HashMap<String, String> extras = new HashMap<>();
                extras.put("TRFrameworkUnderlyingError", String.valueOf(event.exitCode));
                extras.put("TRFrameworkKeyboxSessionTimeKey", String.valueOf(event.timing.sessionTimer.getDurationMillis()));
                result = new TRError(code, extras);
            }
        }

        return result;
    }

    /**
     * Same mapping as fromKeyboxResult without the event and timing extras; zero returns null.
     */
    public static TRError fromUnderlyingCode(int underlying) {
        TRError result = null;

        if (underlying != 0) {
            TRFrameworkErrorCode code = TRError.fromDeviceCode(underlying);

            HashMap<String, String> extras = new HashMap<>();
            extras.put("TRFrameworkUnderlyingError", String.valueOf(underlying));

            result = new TRError(code, extras);
        }

        return result;
    }

    // Maps a device or keybox status code to a framework error code
    public static TRFrameworkErrorCode fromDeviceCode(int code) {
        // Unlisted codes fall to the default, for example 36950 becomes UndefinedDeviceFailure
        // because it lies within 36864 to 37119, while 39500 becomes Undefined. 37119 sits inside
        // that range but is listed explicitly, so it maps to DeviceCommunicationFailure.
        TRFrameworkErrorCode result;

        switch (code) {
            case 36903:
            case 36939:
            case 36982:
                result = TRFrameworkErrorCode.TRFrameworkErrorTimeValidationFailed;
                break;
            case 36904:
            case 36998:
            case 37119:
            case 39426:
            case 39427:
            case 39441:
            case 39442:
                result = TRFrameworkErrorCode.TRFrameworkErrorDeviceCommunicationFailure;
                break;
            case 36940:
                result = TRFrameworkErrorCode.TRFrameworkErrorOpenDeviceCardDataNotAccepted;
                break;
            case 36929:
            case 36980:
            case 36981:
                result = TRFrameworkErrorCode.TRFrameworkErrorBrokerLockout;
                break;
            case 36930:
            case 36931:
            case 36934:
            case 39431:
            case 39435:
            case 39472:
                result = TRFrameworkErrorCode.TRFrameworkErrorAuthorizationInvalidated;
                break;
            case 36987:
                result = TRFrameworkErrorCode.TRFrameworkErrorPrivacyModeEnabled;
                break;
            case 36992:
            case 37084:
            case 37104:
            case 37105:
            case 37106:
            case 37107:
            case 37108:
            case 37109:
            case 37110:
            case 37111:
            case 37112:
                result = TRFrameworkErrorCode.TRFrameworkErrorBrokerMaintenanceRequired;
                break;
            case 39447:
                result = TRFrameworkErrorCode.TRFrameworkErrorBTLEDisconnected;
                break;
            case 39457:
            case 39466:
            case 39468:
            case 39469:
            case 39470:
            case 39471:
                result = TRFrameworkErrorCode.TRFrameworkErrorDeviceConnectionFailure;
                break;
            case 39443:
            case 39459:
                result = TRFrameworkErrorCode.TRFrameworkErrorDeviceCredentialsNotFound;
                break;
            case 39678:
                result = TRFrameworkErrorCode.TRFrameworkErrorUserCancelled;
                break;
            case 36977:
            case 36978:
            case 36979:
                result = TRFrameworkErrorCode.TRFrameworkErrorIncorrectPinCode;
                break;
            case 39461:
                result = TRFrameworkErrorCode.TRFrameworkErrorRemoteRtcUpdateDownloadFailed;
                break;
            case 39462:
                result = TRFrameworkErrorCode.TRFrameworkErrorDeviceCommandPending;
                break;
            case 39463:
            case 39464:
                result = TRFrameworkErrorCode.TRFrameworkErrorDeviceActive;
                break;
            default:
                // remaining codes in the device status range 0x9000 - 0x90FF
                if (code >= 36864 && code <= 37119) {
                    result = TRFrameworkErrorCode.TRFrameworkErrorUndefinedDeviceFailure;
                } else {
                    result = TRFrameworkErrorCode.TRFrameworkErrorUndefined;
                }
                break;
        }

        return result;
    }

    /**
     * Both inputs are stored in extras under fixed keys for programmatic access, and the message
     * and description built from them replace the constructor defaults.
     */
    public static TRError invalidParam(
            String property, String description) {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("TRFrameworkInvalidParamKey", property);
        extras.put("TRFrameworkInvalidParamReasonKey", description);

        TRError e = new TRError(TRFrameworkErrorCode.TRFrameworkErrorInvalidParam, extras);
        e.message = String.format(Locale.US, "Invalid param: %s, Reason: %s", property, description);
        e.description = String.format(Locale.US, "Check param %s", property);

        return e;
    }

    /**
     * The message embeds the code of TRFrameworkErrorInvalidApiCall in hex, and the caller's
     * instructions become the description shown to developers.
     */
    public static TRError invalidApiCall(String calledMethod, String calledMethodInstructions) {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("TRFrameworkInvalidApiCallMethodKey", calledMethod);
        extras.put("TRFrameworkInvalidApiCallReasonKey", calledMethodInstructions);

        TRError e = new TRError(TRFrameworkErrorCode.TRFrameworkErrorInvalidApiCall, extras);
        e.message = String.format(Locale.US, "Error %X, invalid API Call to method %s.", e.getErrorCode().getCode(), calledMethod);
        e.description = calledMethodInstructions;

        return e;
    }

    /**
     * Passes only the field name as extra, so the ErrorCode and Message lookups in
     * fromHttpResponse find nothing and those message lines print null.
     */
    public static TRError missingHeaderField(String missingField, HttpResponse2 response) {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("MissingHeaderField", missingField);

        return fromHttpResponse(ServerErrorCode.TRServerErrorCodeMissingHeaderField, response, extras);
    }

    public static TRError missingBodyField(String missingField, HttpResponse2 response) {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("MissingBodyField", missingField);

        return fromHttpResponse(ServerErrorCode.TRServerErrorCodeMissingBodyField, response, extras);
    }

    /**
     * Builds the common HTTP error through fromHttpResponse, then replaces its message with one
     * that leads with the caller's text and, when e is non-null, a blank line and the exception's
     * message. response and its request must be non-null because both are dereferenced.
     */
    public static TRError unexpectedResponse(String message, HttpResponse2 response, Exception e) {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("HTTPMethod", response.getRequest().getMethod());
        extras.put("HTTPStatusCode", String.valueOf(response.getStatusCode()));
        extras.put("URL", response.getRequest().getUrl());

        ServerErrorCode code = ServerErrorCode.TRServerErrorCodeUnexpectedResponse;
        TRError result = fromHttpResponse(code, response, extras);

        result.exception = e;

        String subCode = HttpResponseUtils.describeRequest(response);

        String subErrorMsg = e != null ? ("\n\n" + e.getMessage()) : "";

        // The framework code printed is always the undefined code, matching the code
        // fromHttpResponse assigns; the server code identifies the failure kind.
        result.message = String.format(Locale.US, "Unexpected server response:\n\n%s%s\n\n%s %s\nHTTP %d\nTRFramework Error: %X\nTRServer Error: %X", message, subErrorMsg, response.getRequest().getMethod(), subCode, response.getStatusCode(), TRFrameworkErrorCode.TRFrameworkErrorUndefined.getCode(), code.getCode());


        return result;
    }

    /**
     * Every HTTP-derived error gets TRFrameworkErrorUndefined as its framework code; the
     * ServerErrorCode survives only as text in the message and in TRFrameworkUnderlyingError.
     * Caller extras are copied after the base keys, so on a key clash the caller's value wins.
     */
    public static TRError fromHttpResponse(ServerErrorCode code, HttpResponse2 response, HashMap<String, String> extras) {
        HashMap<String, String> mutableExtras = new HashMap<>();
        mutableExtras.put("TRFrameworkUnderlyingError", code.toString());
        mutableExtras.put("HTTPMethod", response.getRequest().getMethod());
        mutableExtras.put("HTTPStatusCode", String.valueOf(response.getStatusCode()));
        mutableExtras.put("URL", response.getRequest().getUrl());

        // if a server error came back with a mix of HTTP response and server error extras, put them all in the mutable extras
        String subCode = HttpResponseUtils.describeRequest(response);
        // These defaults stay empty only when extras is null; with a map that lacks ErrorCode or
        // Message the lookups give null, which String.format prints as null.
        String subErrorCode = "";
        String subErrorMsg = "";

        if (extras != null) {
            mutableExtras.putAll(extras);

            subErrorCode = extras.get("ErrorCode");
            subErrorMsg = extras.get("Message");
        }

        String errorMessage = String.format(Locale.US, "%s %s\nHTTP %d\nServer Code: %s\nServer Msg: %s\nTRFramework Error: %X\nTRServer Error: %X", response.getRequest().getMethod(), subCode, response.getStatusCode(), subErrorCode, subErrorMsg, TRFrameworkErrorCode.TRFrameworkErrorUndefined.getCode(), code.getCode());

        // The message is overwritten just after construction, so the constructor's describeCode
        // text and any underlying-code line are discarded.
        TRError result = new TRError(TRFrameworkErrorCode.TRFrameworkErrorUndefined, mutableExtras);
        result.message = errorMessage;

        return result;
    }

    /**
     * Known ErrorCode strings, matched regardless of case, are checked before the HTTP status. For
     * example, "badpin" with status 401 gives BadPin, not AuthorizationInvalidated. A missing
     * ErrorCode fails every equalsIgnoreCase test and falls through to the status check.
     */
    public static TRError fromServerResponse(JSONObject json, HttpResponse2 response, HashMap<String, String> extras) {
        String code = JsonUtils2.getString(json, "ErrorCode");
        String subErrorMsg = JsonUtils2.getString(json, "Message");

        TRError error;


        if ("KeyDisabled".equalsIgnoreCase(code)) {
            // The KeyDisabled, BadPin and 401 results are built without the caller's extras, and
            // their message comes from the constructor defaults.
            error = new TRError(TRFrameworkErrorCode.TRFrameworkErrorSerialNumberDisabled);
        } else if ("BadPin".equalsIgnoreCase(code)) {
            error = new TRError(TRFrameworkErrorCode.TRFrameworkErrorBadPin);
        } else if ("TransferNotAllowed".equalsIgnoreCase(code)) {
            // The message starts with a newline and has no HTTP method or status, unlike
            // fromHttpResponse; the server code printed is the app-error code.
            String errorMessage = String.format(Locale.US, "\nServer Code: %s\nServer Msg: %s\nTRFramework Error: %X\nTRServer Error: %X", code, subErrorMsg, TRFrameworkErrorCode.TRFrameworkErrorTransferNotAllowed.getCode(), ServerErrorCode.TRServerErrorCodeAppError.getCode());
            error = new TRError(TRFrameworkErrorCode.TRFrameworkErrorTransferNotAllowed, extras);
            error.message = errorMessage;
        } else if ("LicenseNotFound".equalsIgnoreCase(code)) {
            String errorMessage = String.format(Locale.US, "\nServer Code: %s\nServer Msg: %s\nTRFramework Error: %X\nTRServer Error: %X", code, subErrorMsg, TRFrameworkErrorCode.TRFrameworkErrorLicenseNotFound.getCode(), ServerErrorCode.TRServerErrorCodeAppError.getCode());
            error = new TRError(TRFrameworkErrorCode.TRFrameworkErrorLicenseNotFound, extras);
            error.message = errorMessage;
        } else {
            // A 401 with no recognised ErrorCode is read as a revoked authorization, which
            // isAuthorizationInvalidated can detect.
            if (response.getStatusCode() == 401) {
                error = new TRError(TRFrameworkErrorCode.TRFrameworkErrorAuthorizationInvalidated);
            } else {
                error = fromHttpResponse(ServerErrorCode.TRServerErrorCodeAppError, response, extras);
            }

        }

        return error;
    }

    /**
     * Unlike fromHttpResponse, the extras carry no HTTPStatusCode, and the message comes from the
     * constructor defaults.
     */
    public static TRError timeout(HttpResponse2 response) {
        ServerErrorCode code = ServerErrorCode.TRServerErrorCodeTimeout;

        HashMap<String, String> extras = new HashMap<>();
        extras.put("TRFrameworkUnderlyingError", code.toString());
        extras.put("HTTPMethod", response.getRequest().getMethod());
        extras.put("URL", response.getRequest().getUrl());

        return new TRError(TRFrameworkErrorCode.TRFrameworkErrorServerTimeout, extras);
    }

    /**
     * Network failures are reported under the sync-failure code, with the response's exception
     * attached and its message placed in the text; a null exception leaves that part blank.
     */
    public static TRError networkFailure(HttpResponse2 response) {
        ServerErrorCode serverCode = ServerErrorCode.TRServerErrorCodeNetworkFailure;

        HashMap<String, String> extras = new HashMap<>();
        extras.put("TRFrameworkUnderlyingError", serverCode.toString());
        extras.put("HTTPMethod", response.getRequest().getMethod());
        extras.put("URL", response.getRequest().getUrl());

        String subCode = HttpResponseUtils.describeRequest(response);
        TRError result = new TRError(TRFrameworkErrorCode.TRFrameworkErrorSyncFailure, extras);

        result.exception = response.getException();

        // The same SyncFailure code appears in the errorCode field and in the formatted message,
        // so both views agree.
        String errorMessage = result.exception != null ? result.exception.getMessage() : "";

        result.message = String.format(Locale.US, "Network failure\n\n%s\n\n%s %s\nTRFramework Error: %X\nTRServer Error: %X", errorMessage, response.getRequest().getMethod(), subCode, TRFrameworkErrorCode.TRFrameworkErrorSyncFailure.getCode(), serverCode.getCode());

        return result;
    }

// MARK: Externally available APIs

    public void setDescription(String description) {
        // Overwrites the constructor's default hint; checkLocationPermission uses it to attach its
        // permission prompt.
        this.description = description;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // The write order here must match the reads in TRError(Parcel); errorCode must be non-null
        // or getCode throws while parceling.
        dest.writeInt(errorCode.getCode());
        dest.writeSerializable(exception);
        dest.writeString(message);
        dest.writeString(description);
        // Null extras are written as an empty Bundle, which the reader turns back into null.
        dest.writeBundle(toBundle(extras));
    }
}
