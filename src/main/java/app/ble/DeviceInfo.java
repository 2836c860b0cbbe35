package app.ble;

/**
 * A reader connected to the GATT server, and whether it subscribed to notifications.
 */
public final class DeviceInfo {

    private final String address;
    private final String name;
    private boolean subscribed;

    public DeviceInfo(String address, String name) {
        this.address = address;
        this.name = name;
    }

    public String address() {
        return address;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
