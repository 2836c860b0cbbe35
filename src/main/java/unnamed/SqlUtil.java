/*
 * Builds SQL schema statements as strings by plain concatenation, without running them. Table
 * creation funnels into createTableFromColumnsSql. addRebuildTableSql appends a rename, create,
 * copy and drop sequence to a caller's list to reshape an entity's table. Several methods are
 * aliases that return the same text as another.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Map;

/**
 * Builds the schema statements of the TR framework database.
 */
public final class SqlUtil {
    public static String createTableSql(DatabaseEntity e) {
        // types[i] is paired with names[i], so types needs at least as many entries as names. For
        // example, names {id, name} with types {INTEGER, TEXT} on table t gives "CREATE TABLE IF
        // NOT EXISTS t (id INTEGER, name TEXT);".
        String[] names = e.getColumnNames(), types = e.getColumnTypes();
        StringBuilder cols = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            cols.append(i > 0 ? ", " : "").append(names[i]).append(' ').append(types[i]);
        }
        return createTableFromColumnsSql(e.getTableName(), cols.toString(), null);
    }

    /** constraints, when given, follow the column definitions (e.g. "UNIQUE (a, b)"). */
    public static String createTableFromColumnsSql(String table, String columns, String constraints) {
        // With null constraints no extra comma is added; with "UNIQUE (a)" the text ends in ",
        // UNIQUE (a));".
        return "CREATE TABLE IF NOT EXISTS " + table + " (" + columns + (constraints != null ? ", " + constraints : "") + ");";
    }

    public static String createTable(String table, Map<String, String> types, String constraints) {
        StringBuilder cols = new StringBuilder();
        // Columns come out in the map's iteration order, so pass an ordered map when column order
        // matters.
        for (Map.Entry<String, String> c : types.entrySet()) {
            cols.append(cols.length() > 0 ? ", " : "").append(c.getKey()).append(' ').append(c.getValue());
        }
        return createTableFromColumnsSql(table, cols.toString(), constraints);
    }

    public static String dropTableSql(String table) { return "DROP TABLE IF EXISTS " + table + ";"; }
    public static String dropTable(String table) { return dropTableSql(table); }

    public static String renameTable(String from, String to) { return "ALTER TABLE " + from + " RENAME TO " + to + ";"; }

    public static String addColumnSql(String table, String column, String type) {
        return "ALTER TABLE " + table + " ADD COLUMN " + column + " " + type + ";";
    }
    public static String addColumn(String table, String column, String type) { return addColumnSql(table, column, type); }

    public static String copyTableData(String from, String to, String[] columns) {
        // One list names both target and source columns, so every column must exist under the same
        // name in both tables.
        String cols = String.join(", ", columns);
        return "INSERT INTO " + to + " (" + cols + ") SELECT " + cols + " FROM " + from + ";";
    }
    public static String copyColumns(String from, String to, String[] columns) { return copyTableData(from, to, columns); }
    public static String copyRows(String from, String to, String[] columns) { return copyTableData(from, to, columns); }

    public static String createIndexSql(String table, String index, String column) {
        return "CREATE INDEX IF NOT EXISTS " + index + " ON " + table + " (" + column + ");";
    }
    public static String dropIndexSql(String index) { return "DROP INDEX IF EXISTS " + index + ";"; }

    /** Rebuilds the entity's table to its column set, keeping the rows of the columns it lists. */
    public static void addRebuildTableSql(ArrayList<String> sql, DatabaseEntity e) {
        // For table site, the old rows move to site_old.
        String old = e.getTableName() + "_old";
        // The rename must come first to free the name; otherwise CREATE TABLE IF NOT EXISTS would
        // find the old table and do nothing.
        sql.add(renameTable(e.getTableName(), old));
        sql.add(createTableSql(e));
        // Copies the entity's current column list from the old table, so each listed column must
        // already exist there.
        sql.add(copyTableData(old, e.getTableName(), e.getColumnNames()));
        // The old table is dropped only after its rows are copied.
        sql.add(dropTableSql(old));
    }
}
