package app.ble;

/** Told by GattCallbacks how the exchange with the reader goes. */
public interface ResponseListener {
    /** The reader ended the session (end of transmission) with this result frame. */
    void onResponseReceived(byte[] response);

    void onFragmentReceived(byte[] fragment);

    void onFragmentSent(byte[] fragment);

    void onSessionTimeout(SessionTimeoutSource timeoutSource, long timeout);
}
