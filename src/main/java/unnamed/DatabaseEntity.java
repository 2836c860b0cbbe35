/*
 * Describes how a row type maps to a SQLite table: its name, its columns and its ContentValues.
 * Cursor reading, key selection, key values, key column and column types are each reached through
 * a chain of defaults. Each chain ends in null, or in an exception for cursor reading, so an
 * implementer that overrides no name in a chain gets that result.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row type BaseDatabase stores in its own table. The implementers name the same member
 * differently; each default hands on to the next name, so one override per member suffices.
 */
public interface DatabaseEntity {
    String getTableName();
    String[] getColumnNames();
    ContentValues toContentValues();

    default void fromCursor(Cursor c) { readFromCursor(c); }
    default void readFromCursor(Cursor c) { loadFromCursor(c); }
    default void loadFromCursor(Cursor c) { readCursor(c); }
    /**
     * End of the cursor chain: a type that overrides none of the four names fails here, with its
     * class name as the message.
     */
    default void readCursor(Cursor c) { throw new UnsupportedOperationException(getClass().getName()); }

    default String getWhereClause() { return getPrimaryKeyWhereClause(); }
    default String getPrimaryKeyWhereClause() { return getSelection(); }
    default String getSelection() { return null; }

    default String[] getKeyValues() { return getWhereIdArgs(); }
    default String[] getWhereIdArgs() { return getPrimaryKeyValues(); }
    default String[] getPrimaryKeyValues() { return getSelectionArgs(); }
    default String[] getSelectionArgs() { return getWhereArgs(); }
    default String[] getWhereArgs() { return null; }

    default String getKeyColumn() { return getPrimaryKeyColumn(); }
    default String getPrimaryKeyColumn() { return getPrimaryKeyColumns(); }
    default String getPrimaryKeyColumns() { return getIdColumnName(); }
    default String getIdColumnName() { return getKeyColumns(); }
    default String getKeyColumns() { return null; }

    default String[] getColumnTypes() { return keyColumns(); }
    default String[] keyColumns() { return null; }
    /**
     * No sort order unless an implementer supplies one.
     */
    default String getSortOrder() { return null; }
}
