package app.ble;

/**
 * Start-up check that the device description sent with endpoint setup is complete.
 */
public final class EndpointValidator implements MigrationKey {

    private final ClientConfig clientConfig;

    public EndpointValidator(ClientConfig clientConfig) {
        this.clientConfig = clientConfig;
    }

    @Override
    public Status getMigrationStatus() {
        boolean complete = clientConfig.getDeviceManufacturer() != null && clientConfig.getDeviceModel() != null
                && clientConfig.getOsVersion() != null;
        return complete ? Status.NOT_NEEDED : Status.FAILED;
    }
}
