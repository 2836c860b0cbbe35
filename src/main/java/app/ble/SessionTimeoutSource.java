package app.ble;

/** What ran out of time in a reader session. */
public enum SessionTimeoutSource {
    SESSION
}
