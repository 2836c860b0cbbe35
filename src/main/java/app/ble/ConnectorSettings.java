package app.ble;

/**
 * Settings of a connector (advertiser).
 */
public interface ConnectorSettings {

    /** Milliseconds before a start is tried again while Bluetooth is off. */
    long getRetryDelay();

    /** The adapter name to advertise; null or empty for none. */
    String getDeviceName();

    /** The channel indexes; each is advertised under the base UUID plus its index. */
    Iterable<Integer> getChannels();

    /** AdvertiseSettings.ADVERTISE_MODE_*. */
    int getAdvertiseMode();

    /** AdvertiseSettings.ADVERTISE_TX_POWER_*. */
    int getTxPowerLevel();

    /** Template of the connectable advertisement's service UUIDs. */
    String getBaseUuid();

    /** True: the seed-A bytes go in the advertisement itself; false: a scan response carries the full payload. */
    boolean hasManufacturerData();

    int getManufacturerId();

    /** Bytes of the payload derived from seed A. */
    int getPayloadLength();

    int getSeedA();

    int getSeedB();

    int getSeedC();

    int getSeedD();

    int getSeedE();

    int getSeedF();

    int getSeedG();

    int getSeedH();

    int getSeedI();

    /** Whether an iBeacon (non-connectable) advertisement runs beside the connectable one. */
    boolean hasNonConnectable();

    /** Template of the iBeacon proximity UUIDs. */
    String getBeaconBaseUuid();

    /** Hex whose first four bytes are the iBeacon's major and minor. */
    String getDataHex();
}
