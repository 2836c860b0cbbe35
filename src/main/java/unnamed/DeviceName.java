package unnamed;

/**
 * Name of a device within an owner (table tr_device_name).
 */
public class DeviceName extends KeyValueRow {
    @Override
    public String getTableName() { return "tr_device_name"; }

    @Override
    protected String[] columns() { return new String[] { "owner_id INTEGER(8)", "serial_number INTEGER(8)", "name TEXT" }; }
}
