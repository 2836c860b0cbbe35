package app.ble;

/**
 * Where a dropped event came from.
 */
public enum EventSource {
}
