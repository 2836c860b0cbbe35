/*
 * Process-wide entry point that ties the encrypted settings database, server sync, device
 * discovery and device opening together. initFrameworkWithOptions opens the database with a key
 * derived from the password, starts the server client, builds the single instance and runs an
 * autosync check. App state changes, discovery events, successful authorization and finished
 * device opens all lead back to runAutosyncCheck, which uses database counters to decide whether
 * to start a full sync. executeSync uses the activeSync field to allow one sync at a time. Sync
 * results go to callers on the main thread, and open results go through TaskRunner.
 */
package com.brivono.fs.trframework;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.codec.binary.Base32;

import unnamed.AppLogger;
import unnamed.BluetoothUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.ConnectionConfig;
import unnamed.ConnectionListener;
import unnamed.CryptoUtils;
import unnamed.FormatUtils;
import unnamed.NumberUtils;
import unnamed.SessionData;
import unnamed.TaskRunner;
import unnamed.TextUtil;

public final class TRFramework {

    /**
     * Receives the outcome of openDevice; dispatchOpenResult sets success to true exactly when the
     * error is null.
     */
    public interface DeviceOpenCallback {

        /**
         * This callback is invoked when the device connection attempt completes.
         * @param device Reference to the {@link TRDevice} instance (if available).  This can be null.
         * @param success <code>True</code> if the device connection attempt was successful.  This value is false if the callback is invoked
         *               due to an error case.
         * @param error If success is <code>false</code> and error is <b>not null</b>, then this error is the reason why the connection attempt failed.
         * @see TRError
         */
        void onDeviceResult(TRDevice device, boolean success, TRError error);

    }

    /**
     * Completion callback for executeSync and setAuthorizationCode, delivered through
     * notifyDelegate.
     */
    public interface SyncCallback {

        /**
         * This callback is invoked when a request to sync with the server completes.
         * @param error If this value is non-null, then the server request resulted in an error condition.
         * @see TRError
         */
        void onComplete(TRError error);

    }

    /**
     * Initialization options for the {@link TRFramework} instance.
     */
    public static class InitOptions {

    }

    /**
     * Set only by initFrameworkWithOptions and cleared by resetSharedFramework. While it is null,
     * the static helpers return false or null.
     */
    public static TRFramework instance = null;

    /**
     * Any app state change, whatever the new state, triggers an autosync check, and idle mode
     * changes are ignored. The constructor registers this listener and resetSharedFramework
     * unregisters it.
     */
    public TRAppLifecycleObserver.AppStateListener lifecycleListener = new TRAppLifecycleObserver.AppStateListener() {
        @Override
        public void onAppStateChanged(AppState state) {
            triggerAutosync(TRFramework.this, "TRSyncTriggerAppDidBecomeActive");
        }

        @Override
        public void onIdleModeChanged(boolean enabled) {

        }
    };

    public final Context appContext;
    public final TRDeviceScanner deviceManager;

    /**
     * Read and written only through the synchronized accessors. While it is set,
     * setAuthorizationCode and resetSharedFramework both refuse to run.
     */
    public boolean authInProgress;
    /**
     * Non-null while a server sync is running. executeSync rejects new requests until the server
     * callback clears it.
     */
    public SyncRequest activeSync;
    public SessionData sessionData;
    public ConnectionListener syncSettings;
    /**
     * While this is non-null, shouldAutosync refuses to start an autosync.
     */
    public TRDeviceFlashRequest activeFlash;
    public final TextUtil locationManager;
    public final BluetoothStateReceiver bluetoothState;

    /**
     * The lifecycle observer is initialised before the listener registers, and the Bluetooth state
     * receiver is built before the RssiTool and scanner that receive it.
     */
    public TRFramework(Context context) {
        this.appContext = context.getApplicationContext();
        TRAppLifecycleObserver.init(context);

        this.bluetoothState = new BluetoothStateReceiver(context);
        new RssiTool(context, bluetoothState);

        this.deviceManager = new TRDeviceScanner(context, bluetoothState);
        this.locationManager = new TextUtil(context);

        TRAppLifecycleObserver.registerListener(lifecycleListener);
    }

    /**
     * Same as initFrameworkWithOptions with null options.
     */
    public static synchronized TRError initFramework(Context context, String userPassword) {
        return initFrameworkWithOptions(context, userPassword, null);
    }

    /**
     * The checks run in order: already initialized, null password, then the database open. The
     * first failure is returned and instance stays null, and null means success. Because the
     * method is synchronized on the class, concurrent calls cannot both create an instance.
     */
    public static synchronized TRError initFrameworkWithOptions(Context context, String userPassword, InitOptions options) {
        if (instance != null) {
            return TRError.invalidApiCall("initFramework", "Framework already initialized.");
        }
        if (userPassword == null) {
            return TRError.invalidParam("userPassword", "User password must not be nil");
        }
        TRError initError = openDatabase(context, userPassword);
        if (initError != null) {
            return initError;
        }

        // The server client is set up before the instance, so the autosync check below can reach
        // TrServerClient.getInstance if it starts a sync.
        TrServerClient.initialize(context);
        instance = new TRFramework(context);
        instance.applyInitOptions(options);
        instance.runAutosyncCheck("TRSyncTriggerAfterFrameworkInit");

        Integer btState = instance.getBluetoothState();
        String btStateStr = BluetoothStateReceiver.stateToString(btState);
        logEvent(TRFramework.class, "initFramework", "Bluetooth state: " + btStateStr);
        return null;
    }

    public final void applyInitOptions(InitOptions options) {}

    /**
     * True only when an instance exists and its isActive reports true.
     */
    public static boolean isInitializedAndActive() {
        TRFramework framework = getInstance();
        return framework != null && framework.isActive();
    }

    /**
     * Reset is refused while an authorization or a sync is running, or while any broker session
     * still holds a device. With no instance, the database is still dropped. instance is cleared
     * even when the drop returns an error, and that error goes back to the caller. The discarded
     * framework and its scanner stop hearing app state changes.
     */
    public static TRError resetSharedFramework(Context applicationContext) {
        TRFramework framework = getInstance();
        if (framework != null) {
            if (framework.isAuthInProgress()) {
                return TRError.invalidApiCall("resetSharedFramework", "Authorization in progress");
            }
            if (framework.getActiveSync() != null) {
                return new TRError(TRFrameworkErrorCode.TRFrameworkErrorSyncActive);
            }
            ArrayList<TRDevice> devices = framework.getAvailableDevices();
            if (devices != null && devices.size() > 0) {
                return new TRError(TRFrameworkErrorCode.TRFrameworkErrorDeviceActive);
            }
            TRAppLifecycleObserver.unregisterListener(framework.lifecycleListener);
            TRAppLifecycleObserver.unregisterListener(framework.deviceManager);
        }

        TRError dropError = TRFrameworkDatabase.createError(applicationContext);
        instance = null;
        return dropError;
    }

    public static TRFramework getInstance() {
        return instance;
    }

    /**
     * False before initialization; otherwise the result depends on the server API version check in
     * isFeatureAllowed.
     */
    public static boolean isFeatureEnabled(Feature2 feature) {
        TRFramework inst = TRFramework.instance;
        return inst != null && inst.isFeatureAllowed(feature);
    }

    /**
     * Derives key bytes from the password and hands them to the database Base64-encoded. A null
     * derivation returns an undefined error; otherwise the database's own result is returned,
     * which the caller treats as success when it is null.
     */
    public static TRError openDatabase(Context context, String key) {
        byte[] bArr = CryptoUtils.deriveKey(context, key);
        if (bArr == null) {
            return TRError.undefinedWithMessage("Unable to create database encryption key");
        }
        return TRFrameworkDatabase.createErrorWithMessage(context, Base64.encodeToString(bArr, Base64.DEFAULT));
    }

    /**
     * Collects the device of each broker session and skips sessions with none. The result is an
     * empty list, never null, when no session has a device.
     */
    public final ArrayList<TRDevice> getAvailableDevices() {
        ArrayList<BrokerSession> openSessions = BrokerSession.getAllSessions();
        ArrayList<TRDevice> devices = new ArrayList<>();
        for(BrokerSession session : openSessions) {
            TRDevice device = session.getDevice();
            if(device != null) {
                devices.add(device);
            }
        }
        return devices;
    }

    /**
     * Session data and the start time are stamped before any check, so even rejected requests end
     * up with a duration.
     */
    public final void executeSync(SyncRequest request) {
        request.setSessionData(getSessionData());
        request.setStartTime(System.currentTimeMillis());


        // Without configured authorization the callback gets TRFrameworkErrorApiNotInitialized and
        // activeSync is left as it was.
        if (!TRFrameworkDatabase.getInstance().isAuthorizationConfigured()) {
            TRError error = new TRError(TRFrameworkErrorCode.TRFrameworkErrorApiNotInitialized);
            request.setEndTime(System.currentTimeMillis());
            notifyDelegate(error, request.getCallback());
            return;
        }

        // Only one sync at a time: a second request fails with TRFrameworkErrorSyncActive.
        // Autosync relies on this, and onAutosyncComplete suppresses that error.
        if (activeSync != null) {
            TRError error = new TRError(TRFrameworkErrorCode.TRFrameworkErrorSyncActive);
            request.setEndTime(System.currentTimeMillis());
            notifyDelegate(error, request.getCallback());
            return;
        }

        // Separate from the request's start time; it is used only for the timed log below.
        long start = System.currentTimeMillis();
        activeSync = request;
        TrServerClient client = TrServerClient.getInstance();
        client.startSync(request, new SyncCallback() {
            @Override
            public void onComplete(TRError error) {
                // The slot is freed before anything else, so the caller's callback, or an autosync
                // it triggers, can start a new sync.
                assignActiveSync(TRFramework.this, null);
                boolean shouldSync = request.requiresCredentialSync();
                // An error saying authorization was invalidated or the serial number disabled
                // forces a credential reload even for Activity syncs, and
                // deleteCookiesOtherThanTypes01 runs before that reload.
                if (error != null && (TRError.isAuthorizationInvalidated(error) || TRError.isSerialNumberDisabled(error))) {
                    shouldSync = true;
                    TRFrameworkDatabase.getInstance().deleteCookiesOtherThanTypes01();
                }
                // The scanner reloads its credentials from the database, and the credential sync
                // time is stamped.
                if (shouldSync) {
                    getDeviceManager(TRFramework.this).reloadCredentialsFromDb();
                    TRFrameworkDatabase.getInstance().setLastCredentialSyncTime(System.currentTimeMillis());
                }
                AppLogger.logTimed(getClass(), start, "executeSync");
                request.setEndTime(System.currentTimeMillis());
                long totalTime = request.getDuration();
                AppLogger.debug(getClass(), "requestSyncWithServer", "Sync took: " + totalTime);
                // Goes through notifyDelegate, so the callback runs on the main thread.
                notifySyncResult(TRFramework.this, error, request.getCallback());
            }
        });
    }

    /**
     * These three accessors synchronize on the instance, so changes to authInProgress are seen
     * across threads.
     */
    public final synchronized void markAuthInProgress() {
        authInProgress = true;
    }

    public final synchronized void clearAuthInProgress() {
        authInProgress = false;
    }

    /**
     * Authorization is judged only by whether the database reports a configured kpin, and
     * setAuthorizationCode refuses to run once this is true.
     */
    public final boolean isAuthorized() {
        return TRFrameworkDatabase.getInstance().isKpinConfigured();
    }

    public final synchronized boolean isAuthInProgress() {
        return authInProgress;
    }

    /**
     * Supplies ConnectionConfig.connectTimeout from the database's broker comm setup timeout.
     */
    public final long getLastSyncTime() {
        return TRFrameworkDatabase.getInstance().getBrokerCommSetupTimeout();
    }

    /**
     * Supplies ConnectionConfig.retryCount from the broker connect attempts setting.
     */
    public final int getMaxRetryCount() {
        return TRFrameworkDatabase.getInstance().getBrokerConnectAttempts();
    }

    /**
     * Supplies ConnectionConfig.bleTimeout from the broker connect timeout setting.
     */
    public final long getCredentialsExpiry() {
        return TRFrameworkDatabase.getInstance().getBrokerConnectTimeout();
    }

    /**
     * Supplies ConnectionConfig.postConnectWait from the BTLE post-connect sleep setting.
     */
    public final int getTimeoutSeconds() {
        return TRFrameworkDatabase.getInstance().getBtlePostConnectSleep();
    }

    public final boolean isAutosyncEnabled() {
        return TRFrameworkDatabase.getInstance().isAutoSyncEnabled();
    }

    /**
     * The value is in minutes; shouldAutosync turns it into milliseconds for its elapsed-time
     * test.
     */
    public final int getAutosyncIntervalMinutes() {
        return TRFrameworkDatabase.getInstance().getCredentialSyncFrequency();
    }

    /**
     * Supplies ConnectionConfig.maxRetries from the invalid frame ack limit.
     */
    public final int getBatchSize() {
        return TRFrameworkDatabase.getInstance().getInvalidFrameAckLimit();
    }

    /**
     * A stored serial number of zero means none and gives null; otherwise the decimal string is
     * returned, for example 1234 gives "1234".
     */
    public final String getInstallationId() {
        long installationId = TRFrameworkDatabase.getInstance().getSerialNumber();
        return installationId != 0L ? String.valueOf(installationId) : null;
    }

    /**
     * The last-autosync time is written before executeSync, so it is recorded even when the sync
     * is then rejected as already active. Autosyncs are always Full, and each reports with its
     * trigger through onAutosyncComplete.
     */
    public final void runAutosyncCheck(String trigger) {
        AppLogger.debug(TRFramework.class, "autosync", "Checking autosync: " + trigger);
        if (shouldAutosync()) {
            SyncRequest autosyncReq = SyncRequest.createAutomatic(trigger);
            autosyncReq.setCallback(new SyncCallback() {
                @Override
                public void onComplete(TRError error) {
                    onAutosyncComplete(trigger, error);
                }
            });
            TRFrameworkDatabase.getInstance().setLastAutoSyncTime(System.currentTimeMillis());
            executeSync(autosyncReq);
        }
    }

    public final boolean isKeyUpdated() {
        return TRFrameworkDatabase.getInstance().hasValidConfigCookie();
    }

    /**
     * Disabled autosync, missing authorization or an active flash veto the sync first. After that,
     * any one of these forces a sync: no valid config cookie, pending tracking rows, no cookies of
     * type 52, an elapsed credential-sync interval, pending beacons or pending debug logs.
     */
    public final boolean shouldAutosync() {
        if (!isAutosyncEnabled()) {
            AppLogger.debug(TRFramework.class, "shouldAutosync", "Autosync is disabled, skipping autosync");
            return false;
        } else if (!isAuthorized()) {
            AppLogger.debug(TRFramework.class, "shouldAutosync", "Framework is not authorized, skipping autosync");
            return false;
        } else if (activeFlash != null) {
            AppLogger.debug(TRFramework.class, "shouldAutosync", "There is an active flash, skipping autosync");
            return false;
        } else if (!isKeyUpdated()) {
            AppLogger.debug(TRFramework.class, "shouldAutosync", "Key is not updated, shouldAutosync = YES");
            return true;
        } else {
            int pendingCount = TRFrameworkDatabase.getInstance().count("tr_tracking", null, null);
            if (pendingCount > 0) {
                AppLogger.debug(TRFramework.class, "shouldAutosync", "There are " + pendingCount + " pending tracking records, shouldAutosync = YES");
                return true;
            } else if (TRFrameworkDatabase.getInstance().countCookiesOfType(52) == 0) {
                AppLogger.debug(TRFramework.class, "shouldAutosync", "There are zero auth cookies, shouldAutosync = YES");
                return true;
            } else {
                // Milliseconds since the stored credential sync time. onNoDevicesFound stores 0,
                // which makes this the whole current epoch time, far above any interval of
                // minutes.
                long lastSync = System.currentTimeMillis() - TRFrameworkDatabase.getInstance().getLastCredentialSyncTimeSetting();
                // Converts minutes to ms in long arithmetic, e.g. 30 minutes gives 1,800,000.
                if (lastSync > getAutosyncIntervalMinutes() * 60L * 1000) {
                    AppLogger.debug(TRFramework.class, "shouldAutosync", "Time since last credential sync: " + lastSync + " , shouldAutosync = YES");
                    return true;
                }
                int pendingBeacons = TRFrameworkDatabase.getInstance().countBeacons();
                if( pendingBeacons > 0) {
                    AppLogger.debug(TRFramework.class, "shouldAutosync", "There are " + pendingBeacons + " pending beacon records, shouldAutosync = YES");
                    return true;
                }
                int pendingLogs = TRFrameworkDatabase.getInstance().countPendingDebugLogs();
                if(pendingLogs > 0) {
                    AppLogger.debug(TRFramework.class, "shouldAutosync", "There are " + pendingLogs + " pending debug log records, shouldAutosync = YES");
                    return true;
                }
                AppLogger.debug(TRFramework.class, "shouldAutosync", "Nothing to trigger an autosync, skipping.");
                return false;
            }
        }
    }

    public void writeLogRecord(String deviceSerial, String description, long connectType, long connectProtocol, String comment, String debugInfo) {
        TRFrameworkDatabase.getInstance().logEvent(deviceSerial, description, connectType, connectProtocol, comment, debugInfo);
    }

    /**
     * Same as writeLogRecord with connectProtocol fixed at 0.
     */
    public void logRecord(String deviceSerial, String description, long connectType, String comment, String debugInfo) {
        writeLogRecord(deviceSerial, description, connectType, 0, comment, debugInfo);
    }

    /**
     * The message always goes to the debug log. When an instance exists, it is also stored as a
     * record, with the class name in the device serial slot and the method name as the
     * description.
     */
    public static void logEvent(Class clazz, String methodName, String formatString, Object... args) {
        AppLogger.debug(clazz, methodName, String.format(Locale.US, formatString, args));

        TRFramework framework = getInstance();
        if (framework != null) {
            String message = args != null ? String.format(Locale.US, formatString, args) : formatString;
            framework.logRecord(clazz.getName(), methodName, 0, message, null);
        }
    }

    /**
     * Returns the scanner's current discovery options.
     */
    public final ScanOptions getSyncState() {
        return deviceManager.getCurrentDiscovery();
    }

    public final int getMaxAttempts() {
        return TRFrameworkDatabase.getInstance().getNoDeviceSyncDelay();
    }

    /**
     * Fills the options and then starts discovery. eventCount comes from the no-device sync delay
     * setting. timeoutCallback runs an autosync check, and errorCallback first zeroes the
     * credential sync time and then checks.
     */
    public final void configureSession(ScanOptions session) {
        session.eventCount = getMaxAttempts();
        session.timeoutCallback = () -> onDiscoveryStarted();
        session.errorCallback = () -> onNoDevicesFound();
        deviceManager.startDiscovery(session, buildRequestContext());
    }

    private void onDiscoveryStarted() {
        runAutosyncCheck("TRSyncTriggerAfterDiscoveryStarted");
    }

    /**
     * Broadcasts trframework.AutoSyncStatus locally with the error and the trigger name, unless
     * the autosync was turned away because another sync was running.
     */
    private void onAutosyncComplete(String action, TRError error) {
        String errorMsg = FormatUtils.describeError(error);
        AppLogger.debug(TRFramework.class, "autosync", "Autosync complete: " + errorMsg);
        if (isSyncNotActive(error)) {
            Intent intent = new Intent("trframework.AutoSyncStatus");
            intent.putExtra("AutoSyncError", error);
            intent.putExtra("AutoSyncTriggeredFrom", action);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        }
    }

    /**
     * True for a null error, an error without a code and any code other than
     * TRFrameworkErrorSyncActive.
     */
    public final boolean isSyncNotActive(TRError error) {
        boolean result = true;
        if (error != null) {
            TRFrameworkErrorCode errorCode = error.getErrorCode();
            if (errorCode != null && errorCode == TRFrameworkErrorCode.TRFrameworkErrorSyncActive) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Zeroing the time makes the interval test in shouldAutosync pass. The following check
     * therefore syncs whenever autosync is enabled, the framework is authorized and no flash is
     * active.
     */
    private void onNoDevicesFound() {
        TRFrameworkDatabase.getInstance().setLastCredentialSyncTime(0);
        runAutosyncCheck("TRSyncTriggerAfterNoDevicesFound");
    }

    public int getFeatureLevel() {
        return TRFrameworkDatabase.getInstance().getServerApiVersion();
    }

    /**
     * BeaconLogging and GeolocationSync need server API level 1 or higher, and every other feature
     * is refused. For example, level 0 disables both.
     */
    public boolean isFeatureAllowed(Feature2 feature) {
        int currentLevel = getFeatureLevel();
        switch (feature) {
            case BeaconLogging:
            case GeolocationSync:
                if (currentLevel >= 1) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Only stops discovery; broker sessions opened through openDevice are not touched here.
     */
    public final void closeDevices() {
        deviceManager.stopDiscovery();
    }

    /**
     * Public entry that allows a single RTC update and retry when the open fails with a transient
     * error.
     */
    public final void openDevice(TRDevice device, String requestorId, DeviceOpenCallback callback) {
        openDeviceInternal(device, requestorId, true, callback);
    }

    /**
     * A new config is built for each request, so settings changed in the database take effect on
     * the next open or discovery.
     */
    public ConnectionConfig buildRequestContext() {
        ConnectionConfig config = new ConnectionConfig(appContext);
        config.connectTimeout = getLastSyncTime();
        config.bleTimeout = getCredentialsExpiry();
        config.retryCount = getMaxRetryCount();
        config.listener = getSyncSettings();
        config.postConnectWait = getTimeoutSeconds();
        config.maxRetries = getBatchSize();

        return config;
    }

    public final ConnectionListener getSyncSettings() {
        return syncSettings;
    }

    /**
     * Discovery is paused for the open, and every final outcome in OpenDeviceCallback or
     * RtcUpdateOpenCallback resumes it. A retry after an RTC update comes back here with
     * allowRtcUpdate false, so at most one update is attempted.
     */
    public final void openDeviceInternal(TRDevice device, final String requestorId, final boolean allowRtcUpdate, final DeviceOpenCallback callback) {
        deviceManager.pauseDiscovery();
        BrokerSession.requestOpen(device, buildRequestContext(), requestorId, new OpenDeviceCallback(this, allowRtcUpdate, requestorId, callback));
    }

    /**
     * The callback runs through TaskRunner rather than on the calling thread.
     */
    public final void dispatchOpenResult(final DeviceOpenCallback callback, final TRDevice device, final TRError error) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                callback.onDeviceResult(device, error == null, error);
            }
        });
    }

    // Underlying device error codes for which an RTC update is attempted before the open is retried
    public final boolean checkTransientError(TRError error) {
        if (error != null) {
            // A null error, or one without a TRFrameworkUnderlyingError entry, is not transient.
            Long errorCode = error.getLong("TRFrameworkUnderlyingError");
            if (errorCode != null) {
                int code = errorCode.intValue();
                return (code == 36903 || code == 36982);
            }
        }
        return false;
    }

    /**
     * A null callback is ignored. On the main thread the callback runs at once. Otherwise a posted
     * Runnable comes back through notifySyncResult, and on the main thread that call takes the
     * direct branch. An exception thrown during a direct call is logged and not passed on.
     */
    public final void notifyDelegate(TRError error, SyncCallback callback) {
        try {
            if (callback != null) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    callback.onComplete(error);
                } else {
                    Handler mainThread = new Handler(Looper.getMainLooper());
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            notifySyncResult(TRFramework.this, error, callback);
                        }
                    });
                }
            }
        } catch (Exception ex) {
            AppLogger.infoCause(TRFramework.class, "notifyErrorDelegate", ex);
        }
    }

    public final Integer getBluetoothState() {
        return BluetoothUtils.getAdapterState(appContext);
    }

    /**
     * Validation runs in order: empty authCode, syncUrl or pin, then an authorization already
     * running, then an existing authorization. The first failure is sent through notifyDelegate,
     * and nothing is stored.
     */
    public final void setAuthorizationCode(String authCode, String syncUrl, String pin, SyncCallback callback) {
        TRError err = null;
        if (NumberUtils.isNullOrEmpty(authCode)) {
            err = TRError.invalidParam("authorizationCode", "authorizationCode is nil");
        } else if (NumberUtils.isNullOrEmpty(syncUrl)) {
            err = TRError.invalidParam("syncUrl", "syncUrl is nil");

        } else if (NumberUtils.isNullOrEmpty(pin)) {
            err = TRError.invalidParam("pinCode", "pinCode is nil");
        } else if (isAuthInProgress()) {
            err = TRError.invalidApiCall("setAuthorizationCode", "Authorization in progress");
        } else if (isAuthorized()) {
            err = new TRError(TRFrameworkErrorCode.TRFrameworkErrorAlreadyAuthorized);
        }

        // Stays true only when validation fails. On the asynchronous path the server callback
        // reports instead, so the caller hears exactly once.
        boolean completionRequired = true;
        if (err == null) {
            // Set before any database write. finishSync clears it when the server answers, and
            // until then a second call or a reset is refused.
            markAuthInProgress();
            completionRequired = false;
            byte[] secretKeyBase = CryptoUtils.unicodeSha256("ElectronicKeyWebApplicationInterface");
            TRFrameworkDatabase fwdb = TRFrameworkDatabase.getInstance();
            fwdb.setDns(syncUrl);
            Base32 base32 = new Base32();

            byte[] pinBytes = CryptoUtils.unicodeSha256(pin);
            byte[] rawPinBytes = base32.decode(authCode);

            // The buffer holds the Base32-decoded authCode, the hash of the fixed string and the
            // hash of the pin, in that order. cursor advances by each part's length, so the parts
            // sit back to back.
            byte[] raw32Bytes = new byte[rawPinBytes.length + secretKeyBase.length + pinBytes.length];
            int cursor = 0;
            ByteUtils2.copyBytes(rawPinBytes, 0, raw32Bytes, cursor, rawPinBytes.length);
            cursor += rawPinBytes.length;
            ByteUtils2.copyBytes(secretKeyBase, 0, raw32Bytes, cursor, secretKeyBase.length);
            cursor += secretKeyBase.length;
            ByteUtils2.copyBytes(pinBytes, 0, raw32Bytes, cursor, pinBytes.length);

            // The first 16 bytes of this hash become the encryption key. The first 16 bytes of a
            // second hash taken over this hash become the authorization id.
            byte[] rawAuthData = CryptoUtils.sha256(raw32Bytes);

            byte[] authIdRaw = CryptoUtils.sha256(rawAuthData);
            byte[] authKey = new byte[16];

            int srcOffset = 0;
            int destOffset = 0;
            int length = 16;
            ByteUtils2.copyBytes(rawAuthData, srcOffset, authKey, destOffset, length);

            byte[] authIdKey = new byte[16];
            srcOffset = 0;
            destOffset = 0;
            length = 16;
            ByteUtils2.copyBytes(authIdRaw, srcOffset, authIdKey, destOffset, length);

            fwdb.setEncryptionKey(authKey);
            fwdb.setAuthorizationId(authIdKey);
            TrServerClient client = TrServerClient.getInstance();
            // The in-progress flag is cleared before the caller hears back, and only a successful
            // authorization triggers an autosync.
            client.authorizeIfNeeded(new SyncCallback() {
                @Override
                public void onComplete(TRError error) {
                    finishSync(TRFramework.this);
                    notifySyncResult(TRFramework.this, error, callback);
                    if (error == null) {
                        triggerAutosync(TRFramework.this, "TRSyncTriggerAfterAuthentication");
                    }
                }
            });
        }
        if (completionRequired) {
            notifyDelegate(err, callback);
        }
    }

    /**
     * Static accessor used by the open callbacks to reach the scanner.
     */
    public static TRDeviceScanner getDeviceManager(TRFramework framework) {
        return framework.deviceManager;
    }

    /**
     * Null before initialization or after a reset.
     */
    public static TextUtil getLocationManager() {
        TRFramework framework = instance;
        if (framework != null) {
            return framework.locationManager;
        }
        return null;
    }

    public final SyncRequest getActiveSync() {
        return activeSync;
    }

    /**
     * Null when not initialized. An exception while reading the scanner is logged and also gives
     * null.
     */
    public static BleScanner2 getBluetoothScanner() {
        try {
            TRFramework framework = instance;
            if (framework != null) {
                return framework.deviceManager.bleScanner;
            }
        } catch (Exception e) {
            AppLogger.debugWithCause(TRFramework.class, "getBluetoothScanner", "", e);
        }
        return null;
    }

    public final SessionData getSessionData() {
        return sessionData;
    }

    public boolean isActive() {
        return false;
    }


    /**
     * Returns its argument; executeSync passes null to free the sync slot.
     */
    public static SyncRequest assignActiveSync(TRFramework framework, SyncRequest syncRequest) {
        framework.activeSync = syncRequest;
        return syncRequest;
    }

    /**
     * Ends an authorization by clearing authInProgress.
     */
    public static void finishSync(TRFramework framework) {
        framework.clearAuthInProgress();
    }

    /**
     * Static bridges such as this one let the callback classes reach instance methods; each
     * forwards its arguments unchanged.
     */
    public static void notifySyncResult(TRFramework framework, TRError error, SyncCallback callback) {
        framework.notifyDelegate(error, callback);
    }

    public static void notifyOpenResult(TRFramework framework, DeviceOpenCallback callback, TRDevice device, TRError error) {
        framework.dispatchOpenResult(callback, device, error);
    }

    public static void triggerAutosync(TRFramework framework, String reason) {
        framework.runAutosyncCheck(reason);
    }

    public static boolean isTransientError(TRFramework framework, TRError error) {
        return framework.checkTransientError(error);
    }
}
