/*
 * Holds the four collaborators a GATT server needs, each set once in the constructor and exposed
 * through a getter. It leaves opening, closing, disconnecting and notifying a device to
 * subclasses, and forwards a disconnect to the observer.
 */
package app.ble;

import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Base of the phone's GATT server: what it runs on, the service profile it publishes and the observer it reports to.
 */
public abstract class BaseGattServer {

    private final BleScheduler scheduler;
    private final Context context;
    private final BleSettings observer;
    private final ServiceProfile serviceProfile;

    public BaseGattServer(BleScheduler scheduler, Context context, BleSettings observer, ServiceProfile serviceProfile) {
        this.scheduler = scheduler;
        this.context = context;
        this.observer = observer;
        this.serviceProfile = serviceProfile;
    }

    public BleScheduler getScheduler() {
        return scheduler;
    }

    public Context getContext() {
        return context;
    }

    public BleSettings getObserver() {
        return observer;
    }

    public ServiceProfile getServiceProfile() {
        return serviceProfile;
    }

    public BluetoothManager getBluetoothManager() {
        // Looked up from the context on each call rather than cached; Android returns null when
        // the system offers no such service.
        return context.getSystemService(BluetoothManager.class);
    }

    public void notifyDisconnected() {
        observer.onDisconnected();
    }

    public abstract boolean open();

    public abstract boolean close();

    public abstract void disconnect(boolean callCallback);

    public abstract boolean notifyDevice(String deviceAddress, byte[] data);
}
