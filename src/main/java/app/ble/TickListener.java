package app.ble;

/** Called by a RepeatingTimer on each tick. */
public interface TickListener<T> {
    void onTick(T data);
}
