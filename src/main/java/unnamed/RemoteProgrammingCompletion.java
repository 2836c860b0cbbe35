package unnamed;

/**
 * Completion of a remote programming command, waiting for upload (table tr_remote_programming_completion).
 */
public class RemoteProgrammingCompletion extends KeyValueRow {
    @Override
    public String getTableName() { return "tr_remote_programming_completion"; }

    @Override
    protected String[] columns() { return new String[] { "remote_programming_id INTEGER(8)", "serial_number INTEGER(8)", "timestamp INTEGER(8)" }; }
}
