package unnamed;

/**
 * Device of the owner's installation (serial number, name, type) (table tr_device_entity).
 */
public class DeviceEntity extends KeyValueRow {
    @Override
    public String getTableName() { return "tr_device_entity"; }

    @Override
    protected String[] columns() { return new String[] { "serial_number INTEGER(8)", "name TEXT", "device_type INTEGER(4)" }; }
}
