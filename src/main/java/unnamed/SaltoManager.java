package unnamed;

import android.app.Activity;

import com.oblevex.justinmobile.sdk.ble.JustinBle;
import com.zenlatia.MainApp;

/**
 * Single shared manager for JustIN (Salto) locks. Each listener field holds one callback, so
 * setting a new one replaces the previous one.
 */
public class SaltoManager {

    public static final String VENDOR = "salto";

    private static SaltoManager INSTANCE = null;
    private SaltoListener listener;
    private DoorLockListener doorListener;

    public static SaltoManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SaltoManager();
        }
        return INSTANCE;
    }

    public void setListener(SaltoListener listener) {
        this.listener = listener;
    }

    public void setDoorListener(DoorLockListener doorListener) {
        this.doorListener = doorListener;
    }

    /**
     * As for the other lock managers, no lock in range is reported through onDoorFound with a
     * message, and a lock in range through onDoorLost (the door can be opened).
     */
    public void startScanning() {
        new JustinBle(MainApp.getInstance()).startScanning(new JustinBle.ScanCallback() {
            @Override
            public void onLockFound() {
                if (doorListener != null) {
                    doorListener.onDoorLost();
                }
            }

            @Override
            public void onNoLockFound() {
                if (doorListener != null) {
                    doorListener.onDoorFound("No door found");
                }
            }
        });
    }

    /**
     * Opens the lock in range with the key. An SDK error reaches the listener as its code in text
     * ("3" wrong door, "410" no door found).
     */
    public void openDoor(Activity activity, String key) {
        new JustinBle(activity).openLock(key, new JustinBle.OpenCallback() {
            @Override
            public void onConnected() {
                if (listener != null) {
                    listener.onReady();
                }
            }

            @Override
            public void onOpened() {
                if (listener != null) {
                    listener.onOpenDoor();
                }
            }

            @Override
            public void onError(int errorCode) {
                if (listener != null) {
                    listener.onError(String.valueOf(errorCode));
                }
            }
        });
    }
}
