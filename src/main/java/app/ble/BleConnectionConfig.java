package app.ble;

/** How the phone connects to a reader over GATT. */
public interface BleConnectionConfig {
    /** Whether and when the connection priority is raised; MATCHED/UNMATCHED: the device quirk list matched or not. */
    enum ConnectionMode { MATCHED, UNMATCHED, PRIORITY_ON_CONNECTING, PRIORITY_ON_CONNECTED }

    boolean autoConnect();

    int transportFlags();

    int physicalFlags();

    int getConnectionPriority();

    boolean shouldNegotiateMtu();
}
