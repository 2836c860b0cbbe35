package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivono.fs.trframework.ScanOptions;
import com.brivono.fs.trframework.SyncRequest;
import com.brivono.fs.trframework.SyncType;
import com.brivono.fs.trframework.TRDevice;
import com.brivono.fs.trframework.TRError;
import com.brivono.fs.trframework.TRFramework;

import java.util.ArrayList;

/**
 * The app's Onity door lock access through the TR framework. The Onity key (authorization code,
 * sync server URL and PIN) is kept in the "onity_lock" preferences; loading it authorizes the
 * framework once and then syncs the door credentials. Scanning lists the nearby locks and the
 * open command opens the nearest one.
 */
public class OnityLockManager {
    public static final String PREFS = "onity_lock";
    private static OnityLockManager instance;

    private Context context;
    private MessageListener messageListener;
    private DoorLockListener doorListener;
    private TRDevice nearestDevice;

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
                Logger2.forTag("OnityLockManager").error("initFramework: " + error);
            }
        }
    }

    private SharedPreferences prefs() { return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE); }

    /** Authorizes with the stored key when the framework is not authorized yet, else syncs the credentials. */
    public void loadKey() {
        TRFramework framework = TRFramework.getInstance();
        if (framework == null) {
            return;
        }
        if (!framework.isAuthorized()) {
            SharedPreferences p = prefs();
            String code = p.getString("authCode", null), url = p.getString("syncUrl", null), pin = p.getString("pin", null);
            if (code == null || url == null || pin == null) {
                notifyMessage("No Onity key");
                return;
            }
            framework.setAuthorizationCode(code, url, pin, this::onSynced);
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

    /** Discovers nearby locks; the nearest one becomes the door to open. */
    public void startScanning() {
        TRFramework framework = TRFramework.getInstance();
        if (framework == null) {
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

    /** Opens the nearest lock with the stored PIN; success finishes the listener, failure sends its message. */
    public void sendOpenCommand() {
        TRFramework framework = TRFramework.getInstance();
        if (framework == null || nearestDevice == null) {
            notifyMessage("No door found");
            return;
        }
        framework.openDevice(nearestDevice, prefs().getString("pin", null), (device, success, error) -> {
            if (success) {
                if (messageListener != null) {
                    messageListener.onFinished();
                }
            } else {
                notifyMessage(error != null ? error.getMessage() : "Door not opened");
            }
        });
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
