package app.ble;

/** Runs the BLE work on one thread (implemented by HandlerThreadWrapper). */
public interface BleScheduler {
    boolean post(Runnable task);

    boolean postDelayed(Runnable task, long delayMillis);

    void removeCallbacks(Runnable task);
}
