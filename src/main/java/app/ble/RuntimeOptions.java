package app.ble;

/** Options of the card runtime: with debug mode on, sessions log their APDUs. */
public final class RuntimeOptions {
    private static volatile boolean debug;

    private RuntimeOptions() {
    }

    public static void apply(byte debugMode) {
        debug = debugMode != 0;
    }

    public static boolean isDebug() {
        return debug;
    }
}
