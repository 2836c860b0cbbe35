package unnamed;

/**
 * Key/value metadata about the client kept from sync (table tr_client_meta_data).
 */
public class ClientMetaData extends KeyValueRow {
    @Override
    public String getTableName() { return "tr_client_meta_data"; }

    @Override
    protected String[] columns() { return new String[] { "key TEXT", "value TEXT" }; }

    public String getKey() { return values.getAsString("key"); }

    public String getValue() { return values.getAsString("value"); }
}
