/*
 * Maps a subclass's column specs onto the DatabaseEntity calls. Each spec is split into a name and
 * an SQL type, and an id column is put in front. Row data sits in one ContentValues, which
 * fromCursor fills and toContentValues copies with the id added.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of one of the framework's small tables: an id plus named text and integer columns.
 * Subclasses give the table and its columns.
 */
abstract class KeyValueRow implements DatabaseEntity {
    public Long recordId;
    protected final ContentValues values = new ContentValues();

    protected abstract String[] columns();

    public Long getRecordId() { return recordId; }

    @Override
    public String[] getColumnNames() {
        String[] cols = columns();
        String[] names = new String[cols.length + 1];
        names[0] = "id";
        for (int i = 0; i < cols.length; i++) {
            // Each spec is a name, a space, then the type: "title TEXT NOT NULL" gives the name
            // "title".
            names[i + 1] = cols[i].split(" ")[0];
        }
        return names;
    }

    @Override
    public String[] getColumnTypes() {
        String[] cols = columns();
        String[] types = new String[cols.length + 1];
        types[0] = "INTEGER PRIMARY KEY AUTOINCREMENT";
        for (int i = 0; i < cols.length; i++) {
            // The limit of 2 keeps the whole rest as the type, "TEXT NOT NULL". A spec without a
            // space makes this index throw.
            types[i + 1] = cols[i].split(" ", 2)[1];
        }
        return types;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues(values);
        cv.put("id", recordId);
        return cv;
    }

    @Override
    public void fromCursor(Cursor c) {
        recordId = c.getLong(c.getColumnIndexOrThrow("id"));
        for (String name : getColumnNames()) {
            // Columns the cursor lacks are skipped. Integers and blobs keep their type; anything
            // else is read through getString.
            int i = c.getColumnIndex(name);
            if (i >= 0 && !name.equals("id")) {
                int type = c.getType(i);
                if (type == Cursor.FIELD_TYPE_INTEGER) {
                    values.put(name, c.getLong(i));
                } else if (type == Cursor.FIELD_TYPE_BLOB) {
                    values.put(name, c.getBlob(i));
                } else {
                    values.put(name, c.getString(i));
                }
            }
        }
    }

    @Override
    public String getWhereClause() { return "id = ?"; }

    @Override
    public String[] getKeyValues() { return new String[] { String.valueOf(recordId) }; }

    @Override
    public String getKeyColumn() { return "id"; }
}
