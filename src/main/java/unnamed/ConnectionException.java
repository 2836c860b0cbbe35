package unnamed;

/**
 * Thrown when a request needs the network and the device is offline.
 */
public class ConnectionException extends Exception {
    public ConnectionException(String message) {
        super(message);
    }
}
