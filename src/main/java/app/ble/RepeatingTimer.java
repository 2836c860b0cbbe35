package app.ble;

/** Calls its listener every interval on the BLE thread while started. */
public final class RepeatingTimer<T> {
    private final BleScheduler scheduler;
    private final TickListener<? super T> listener;
    private final long interval;
    private final boolean singleShot;
    private boolean active;
    private T data;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (active) {
                active = !singleShot;
                listener.onTick(data);
                if (active) {
                    scheduler.postDelayed(this, interval);
                }
            }
        }
    };

    public RepeatingTimer(BleScheduler scheduler, TickListener<? super T> listener, long interval) {
        this(scheduler, listener, interval, false);
    }

    /** With singleShot the listener is called once per start. */
    public RepeatingTimer(BleScheduler scheduler, TickListener<? super T> listener, long interval, boolean singleShot) {
        this.scheduler = scheduler;
        this.listener = listener;
        this.interval = interval;
        this.singleShot = singleShot;
    }

    /** Starts ticking unless already started. */
    public void start() {
        if (!active) {
            active = true;
            scheduler.postDelayed(tick, interval);
        }
    }

    /** Starts ticking with the given data handed to the listener. */
    public void start(T data) {
        this.data = data;
        start();
    }

    public boolean isActive() {
        return active;
    }

    public long getInterval() {
        return interval;
    }

    public void stop() {
        active = false;
        scheduler.removeCallbacks(tick);
    }

    /** Starts again from a full interval. */
    public void reset() {
        stop();
        start();
    }
}
