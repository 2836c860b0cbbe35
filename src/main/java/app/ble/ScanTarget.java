package app.ble;

/** A reader's advertisement as read from its vendor data: flags byte, then the reader's name (UTF-8). */
public final class ScanTarget {
    private final byte[] payload;
    private final String name;
    private final AdvertisementInfo info;

    public ScanTarget(byte[] payload, String name, AdvertisementInfo info) {
        this.payload = payload;
        this.name = name;
        this.info = info;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getName() {
        return name;
    }

    public AdvertisementInfo getInfo() {
        return info;
    }
}
