package app.ble;

/** The endpoint's access manager (no members are used). */
public final class AccessManager {
}
