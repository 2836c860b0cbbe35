package app.ble;

/** Makes the GattCallbacks of each connection to a reader. */
public final class ConnectionFactory {
    private final boolean logFrames;

    public ConnectionFactory(boolean logFrames) {
        this.logFrames = logFrames;
    }

    public GattCallbacks create(BleConnectionConfig config, ResponseListener listener, BleScheduler scheduler, SessionCallback session) {
        return new GattCallbacks(listener, scheduler, session, logFrames);
    }
}
