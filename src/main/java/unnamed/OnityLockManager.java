package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.brivono.fs.trframework.ScanOptions;
import com.brivono.fs.trframework.SyncRequest;
import com.brivono.fs.trframework.SyncType;
import com.brivono.fs.trframework.TRDevice;
import com.brivono.fs.trframework.TRError;
import com.brivono.fs.trframework.TRFramework;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's Onity door lock access through the TR framework. The Onity key is the door data the
 * portal gave LockActivity, which keeps it (DoorLockHelper's stored lock data, valid until it
 * expires): "value" is the authorization code, with its "pin" and the sync server URL "sync".
 * Loading it authorizes the framework once (its autosync then fetches the door credentials) and
 * later syncs them again. Scanning lists the nearby locks and the open command opens the nearest
 * one.
 */
public class OnityLockManager {
    private static OnityLockManager instance;

    private Context context;
    private MessageListener messageListener;
    private DoorLockListener doorListener;
    private TRDevice nearestDevice;
    /** A scan asked for while the key was being authorized; it starts once the framework is authorized. */
    private boolean scanWhenAuthorized;

    public static synchronized OnityLockManager getInstance() {
        if (instance == null) {
            instance = new OnityLockManager();
        }
        return instance;
    }

    /** Starts the framework once per process; its database key comes from the app's package. */
    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        if (TRFramework.getInstance() == null) {
            TRError error = TRFramework.initFramework(this.context, this.context.getPackageName());
            if (error != null) {
                Logger.forTag("OnityLockManager").error("initFramework: " + error);
            }
        }
    }

    /** The stored door data, decoded as LockActivity decodes its payload; empty when there is none. */
    private JSONObject key() {
        String data = context == null ? null : DoorLockHelper.getStoredLockData(context);
        try {
            return data == null ? new JSONObject() : new JSONObject(StringEscapeUtils.unescapeJava(new String(Base64.decode(data, 0), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Authorizes with the stored key when the framework is not authorized yet, else syncs the credentials. */
    public void loadKey() {
        TRFramework framework = TRFramework.getInstance();
        if (framework == null) {
            return;
        }
        if (!framework.isAuthorized()) {
            JSONObject key = key();
            String code = key.optString("value", null), url = key.optString("sync", null), pin = key.optString("pin", null);
            if (code == null || url == null || pin == null) {
                notifyMessage("No Onity key");
                return;
            }
            framework.setAuthorizationCode(code, url, pin, error -> {
                onSynced(error);
                if (error == null && scanWhenAuthorized) {
                    startScanning();
                }
            });
        } else {
            refreshConfig();
        }
    }

    /** Syncs the door credentials with the server. */
    public void refreshConfig() {
        TRFramework framework = TRFramework.getInstance();
        if (framework != null && framework.isAuthorized()) {
            SyncRequest request = SyncRequest.createManual(SyncType.TRSyncTypeCredentials);
            request.callback = this::onSynced;
            framework.executeSync(request);
        }
    }

    private void onSynced(TRError error) {
        if (error != null) {
            notifyMessage(error.getMessage());
        }
    }

    /** Drops the framework's database and starts it again empty. */
    public void resetKey(Context context) {
        TRFramework.resetSharedFramework(context.getApplicationContext());
        initialize(context);
    }

    public void prepare(Context context) {
        initialize(context);
        loadKey();
    }

    public void connect() {
        loadKey();
    }

    /** Reports a missing Bluetooth or location permission to the message listener. */
    public void checkPermissions() {
        if (context == null) {
            return;
        }
        TRError error = TRError.checkBluetoothSupport(context);
        if (error == null) {
            error = TRError.checkLocationPermission(context, false);
        }
        if (error != null) {
            notifyMessage(error.getMessage());
        }
    }

    public void setMessageListener(MessageListener listener) { this.messageListener = listener; }

    public void setDoorListener(DoorLockListener listener) { this.doorListener = listener; }

    /** Discovers nearby locks; the nearest one becomes the door to open. Waits for an authorization in progress. */
    public void startScanning() {
        TRFramework framework = TRFramework.getInstance();
        scanWhenAuthorized = framework != null && framework.isAuthInProgress();
        if (framework == null || scanWhenAuthorized) {
            return;
        }
        ScanOptions options = ScanOptions.create();
        options.setScanCallback(new ScanOptions.ScanCallback2() {
            @Override
            public void onScanStarted() {
            }

            @Override
            public void onScanStopped() {
            }

            @Override
            public void onScanFinished(boolean success, TRError error) {
                if (error != null && doorListener != null) {
                    doorListener.onDoorFound(error.getMessage());
                }
            }

            @Override
            public void onDevicesFound(ArrayList<TRDevice> devices) {
                nearestDevice = devices == null || devices.isEmpty() ? null : devices.get(0);
                if (doorListener != null) {
                    if (nearestDevice != null) {
                        doorListener.onDoorLost();
                    } else {
                        doorListener.onDoorFound("No door found");
                    }
                }
            }
        });
        framework.configureSession(options);
    }

    /**
     * Opens the nearest lock with the stored PIN; success finishes the listener, failure sends its
     * message. The framework gives the result on a worker thread; the listeners get it on the main one.
     */
    public void sendOpenCommand() {
        TRFramework framework = TRFramework.getInstance();
        if (framework == null || nearestDevice == null) {
            notifyMessage("No door found");
            return;
        }
        framework.openDevice(nearestDevice, key().optString("pin", null), (device, success, error) -> new Handler(Looper.getMainLooper()).post(() -> {
            if (success) {
                if (messageListener != null) {
                    messageListener.onFinished();
                }
            } else {
                notifyMessage(error != null ? error.getMessage() : "Door not opened");
            }
        }));
    }

    public void shutdown() {
        TRFramework framework = TRFramework.getInstance();
        if (framework != null) {
            framework.closeDevices();
        }
    }

    private void notifyMessage(String message) {
        if (messageListener != null) {
            messageListener.onMessage(message);
        }
    }
}
