package app.ble;

/** A failure of the BLE link or APDU exchange; fatal ones end the connection attempt. */
public class ApduRuntimeException extends RuntimeException {
    private final boolean fatal;

    public ApduRuntimeException(String message) {
        this(message, false);
    }

    public ApduRuntimeException(String message, boolean fatal) {
        super(message);
        this.fatal = fatal;
    }

    public boolean isFatal() {
        return fatal;
    }
}
