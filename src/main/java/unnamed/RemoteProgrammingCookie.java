package unnamed;

/**
 * Remote programming cookie waiting for its device (table tr_remote_programming_cookie).
 */
public class RemoteProgrammingCookie extends KeyValueRow {
    @Override
    public String getTableName() { return "tr_remote_programming_cookie"; }

    @Override
    protected String[] columns() { return new String[] { "serial_number INTEGER(8)", "data BLOB" }; }
}
