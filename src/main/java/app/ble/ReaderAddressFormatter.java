package app.ble;

/** A device's address for logs. */
public final class ReaderAddressFormatter {
    private ReaderAddressFormatter() {
    }

    public static String format(ScannedDevice device) {
        return device == null ? "<none>" : device.address();
    }
}
