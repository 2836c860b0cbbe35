package app.ble;

import android.os.SystemClock;

import java.util.Map;

import kotlin.jvm.functions.Function1;

/** The devices of a registry; on each tick it asks for the removal of those not heard for too long. */
public final class DeviceStore<T> implements TickListener<Object> {
    private final Map<String, T> devices;
    private final Function1<Long, ?> expiryCallback;

    public DeviceStore(Map<String, T> devices, Function1<Long, ?> expiryCallback) {
        this.devices = devices;
        this.expiryCallback = expiryCallback;
    }

    @Override
    public void onTick(Object data) {
        if (!devices.isEmpty()) {
            expiryCallback.invoke(SystemClock.elapsedRealtime());
        }
    }
}
