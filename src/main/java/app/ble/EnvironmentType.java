package app.ble;

/**
 * Which server environment the SDK uses.
 */
public enum EnvironmentType {
    DEFAULT, CUSTOM
}
