/*
 * Reads typed values from the row an Android Cursor currently points at, looked up by column name,
 * and falls back to a default the caller supplies. The nullable readers (getInteger,
 * getLongObject, getShort, getString, getBlobOrDefault, getDoubleObject and getBoolean) each
 * return the default unless the cursor and key are non-null, a column named key.toString() exists
 * and its cell is not NULL. The primitive readers call a nullable reader with a null default and
 * then substitute their own default. The *Value helpers fix that default at null or zero.
 */
package unnamed;

import android.database.Cursor;

public final class CursorValues
{
    /**
     * getDoubleObject is called with a null default, so a missing column or a NULL cell yields
     * defaultValue. defaultValue must be non-null, because it is unboxed to the primitive return
     * type.
     */
    public static double getDouble(final Cursor cursor, final Object key, final Double defaultValue) {
        final Double value = getDoubleObject(cursor, key, null);
        return (value != null) ? value : defaultValue;
    }

    public static int getInt(final Cursor cursor, final Object key, final int defaultValue) {
        final Integer value = getInteger(cursor, key, null);
        return (value != null) ? value : defaultValue;
    }

    public static long getLong(final Cursor cursor, final Object key, final long defaultValue) {
        final Long value = getLongObject(cursor, key, null);
        return (value != null) ? value : defaultValue;
    }
    /**
     * Booleans are read as integers and only 1 counts as true, so 0, 2 or -1 all read as false. A
     * missing column or a NULL cell returns defaultValue, which may be null.
     */
    public static Boolean getBoolean(final Cursor cursor, final Object key, final Boolean defaultValue) {
        Boolean value = defaultValue;
        if (cursor != null && key != null) {
            int column_index = cursor.getColumnIndex(key.toString());
            if (column_index >= 0 && !cursor.isNull(column_index)) {
                value = (cursor.getInt(column_index) == 1);
            }
        }
        return value;
    }
    /**
     * The column is read as a short and then narrowed, so values outside -128..127 wrap: 200
     * becomes -56 (200 - 256).
     */
    public static Byte getByte(final Cursor cursor, final Object key, final Byte defaultValue) {
        final Short value = getShort(cursor, key, null);
        if (value == null) {
            return defaultValue;
        }
        return value.byteValue();
    }

    /**
     * The key can be any object whose toString matches the column name. getColumnIndex returns -1
     * when no column has that name, and that case is handled like a NULL cell.
     */
    public static Integer getInteger(final Cursor cursor, final Object key, final Integer defaultValue) {
        Integer value = defaultValue;
        if (cursor != null && key != null) {
            final int column_index = cursor.getColumnIndex(key.toString());
            if (column_index >= 0 && !cursor.isNull(column_index)) {
                value = cursor.getInt(column_index);
            }
        }
        return value;
    }

    public static Long getLongObject(final Cursor cursor, final Object key, final Long defaultValue) {
        Long value = defaultValue;
        if (cursor != null && key != null) {
            final int column_index = cursor.getColumnIndex(key.toString());
            if (column_index >= 0 && !cursor.isNull(column_index)) {
                value = cursor.getLong(column_index);
            }
        }
        return value;
    }
    public static Short getShort(final Cursor cursor, final Object key, final Short defaultValue) {
        Short value = defaultValue;
        if (cursor != null && key != null) {
            final int column_index = cursor.getColumnIndex(key.toString());
            if (column_index >= 0 && !cursor.isNull(column_index)) {
                value = cursor.getShort(column_index);
            }
        }
        return value;
    }

    public static String getString(final Cursor cursor, final Object key, final String defaultValue) {
        String value = defaultValue;
        if (cursor != null && key != null) {
            int column_index = cursor.getColumnIndex(key.toString());
            if (column_index >= 0 && !cursor.isNull(column_index)) {
                value = cursor.getString(column_index);
            }
        }
        return value;
    }

    /**
     * Null stands for both a missing column and a NULL cell, so the caller cannot tell the two
     * apart.
     */
    public static byte[] getBlob(final Cursor cursor, final Object key) {
        return getBlobOrDefault(cursor, key, null);
    }
    public static byte[] getBlobOrDefault(final Cursor cursor, final Object key, final byte[] defaultValue) {
        byte[] value = defaultValue;
        if (cursor != null && key != null) {
            int column_index = cursor.getColumnIndex(key.toString());
            if (column_index >= 0 && !cursor.isNull(column_index)) {
                value = cursor.getBlob(column_index);
            }
        }
        return value;
    }

    public static Boolean getBooleanValue(final Cursor cursor, final Object key) {
        return getBoolean(cursor, key, null);
    }

    public static Double getDoubleObject(final Cursor cursor, final Object key, final Double defaultValue) {
        Double value = defaultValue;
        if (cursor != null && key != null) {
            int column_index = cursor.getColumnIndex(key.toString());
            if (column_index >= 0 && !cursor.isNull(column_index)) {
                value = cursor.getDouble(column_index);
            }
        }
        return value;
    }
    public static Byte getByteValue(final Cursor cursor, final Object key) {
        return getByte(cursor, key, null);
    }

    /**
     * Returns 0.0 rather than null when the column is absent or NULL, so a stored zero and a
     * missing value look the same.
     */
    public static double getDoubleValue(final Cursor cursor, final Object key) {
        return getDouble(cursor, key, 0.0);
    }

    /**
     * Same rule as getDoubleValue: an absent or NULL column reads as 0.
     */
    public static int getIntValue(final Cursor cursor, final Object key) {
        return getInt(cursor, key, 0);
    }

    public static Integer getIntegerValue(final Cursor cursor, final Object key) {
        return getInteger(cursor, key, null);
    }

    /**
     * An absent or NULL column reads as 0L.
     */
    public static long getLongValue(final Cursor cursor, final Object key) {
        return getLong(cursor, key, 0);
    }

    public static Long getLongObjectValue(final Cursor cursor, final Object key) {
        return getLongObject(cursor, key, null);
    }

    public static String getStringValue(final Cursor cursor, final Object key) {
        return getString(cursor, key, null);
    }
}
