/*
 * Represents one configuration setting as a key plus a single typed value, and maps it to and from
 * rows of the tr_config table. Each typed setter also records the matching ValueType. That tag
 * decides which field getValueAsString, toContentValues and fromCursor read or write. Rows hold
 * the key in id, the enum name in type and the value in val, and numeric values are parsed back
 * from text. Boolean values are kept as the integers 1 and 0.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import unnamed.ContentValuesHelper;
import unnamed.DatabaseEntity;
import unnamed.NumberUtils;

public final class ConfigEntry implements DatabaseEntity
{
    /**
     * Tag naming which value field is current; its name() string is what gets stored in the type
     * column.
     */
    public enum ValueType
    {
        Integer,
        Long,
        String,
        Blob,
        Double
    }

    public ConfigEntry() {}

    public ConfigEntry(String key, int value)
    {
        setKey(key);
        setIntValue(value);
    }

    public ConfigEntry(String key, long value)
    {
        setKey(key);
        setLongValue(value);
    }

    public ConfigEntry(String key, String value)
    {
        setKey(key);
        setStringValue(value);
    }

    public ConfigEntry(String key, byte[] value)
    {
        setKey(key);
        setBlobValue(value);
    }

    public ConfigEntry(String key, boolean value)
    {
        setKey(key);
        setBooleanValue(value);
    }

    /**
     * Used as the row key: it fills the id column and is the only value bound to the where clause.
     */
    public String key;

    public final String getKey()
    {
        return key;
    }

    public final void setKey(String value)
    {
        key = value;
    }

    public ValueType type;

    public final ValueType getType()
    {
        return type;
    }

    public final void setType(ValueType value)
    {
        type = value;
    }

    public Integer intValue;

    /**
     * Unboxes the stored Integer, so it requires that an int value has been set on this entry,
     * either directly or through setBooleanValue.
     */
    public final int getIntValue()
    {
        return intValue;
    }

    /**
     * Setters do not clear the other value fields; only the type tag changes, so stale values from
     * an earlier type are ignored rather than removed.
     */
    public final void setIntValue(int value)
    {
        setType(ValueType.Integer);
        intValue = value;
    }

    public Long longValue;

    public final long getLongValue()
    {
        return longValue;
    }

    public final void setLongValue(long value)
    {
        setType(ValueType.Long);
        longValue = value;
    }

    public String stringValue;

    public final String getStringValue()
    {
        return stringValue;
    }

    public final void setStringValue(String value)
    {
        setType(ValueType.String);
        stringValue = value;
    }

    public byte[] blobValue;

    public final byte[] getBlobValue()
    {
        return blobValue;
    }

    public final void setBlobValue(byte[] value)
    {
        setType(ValueType.Blob);
        blobValue = value;
    }

    public Double doubleValue;

    public final double getDoubleValue()
    {
        return doubleValue;
    }

    public final void setDoubleValue(double value)
    {
        setType(ValueType.Double);
        doubleValue = value;
    }

    public final boolean isTrue()
    {
        return getBooleanValue();
    }

    /**
     * Yields 0.0F when no double has been set instead of unboxing a null Double.
     */
    public final float getFloatValue() {
        final Double doubleVal = doubleValue;

        return doubleVal != null ? ((float) doubleVal.doubleValue()) : 0.0F;
    }

    /**
     * Returns null when no int is stored; otherwise true only for exactly 1, so a stored 2 reads
     * as false.
     */
    public final Boolean getBooleanValue() {
        Boolean boolVal = null;

        if (intValue != null) {
            boolVal = intValue.intValue() == 1;
        }
        return boolVal;
    }

    public final void setBooleanValue(boolean value) {

        setIntValue(value ? 1 : 0);
    }

    @Override
    public String toString() {
        String retVal;

        // A null type makes the switch in getValueAsString throw, so any exception falls back to
        // the default Object string.
        try {
            retVal = String.format("field=%s, type=%s, value=%s", getKey(), getType(), getValueAsString());
        } catch (Exception e) {
            retVal = super.toString();
        }
        return retVal;
    }

    /**
     * Renders only the field chosen by the type tag, e.g. a Long entry set to 5 gives "5" whatever
     * the other fields hold.
     */
    public final String getValueAsString() {
        String value;

        switch (getType()) {
            case Blob:
                value = NumberUtils.bytesToString(getBlobValue());
                break;
            case Double:
                value = String.valueOf(getDoubleValue());
                break;
            case Integer:
                value = String.valueOf(getIntValue());
                break;
            case Long:
                value = String.valueOf(getLongValue());
                break;
            case String:
                value = getStringValue();
                break;
            default:
                value = "null";
                break;
        }
        return value;
    }

    @Override
    public final void fromCursor(Cursor cursor)
    {
        int columnIndex;

        columnIndex = cursor.getColumnIndex("id");
        setKey(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("type");
        // valueOf needs the stored text to match an enum name exactly, e.g. "Long", and throws
        // otherwise.
        setType(ValueType.valueOf(cursor.getString(columnIndex)));

        // Clears every value field so a reused entry keeps nothing from a row of another type; the
        // setter below then fills just one.
        intValue = null;
        longValue = null;
        stringValue = null;
        blobValue = null;
        doubleValue = null;

        columnIndex = cursor.getColumnIndex("val");

        switch (type)
        {
            case Blob:
                setBlobValue(cursor.getBlob(columnIndex));
                break;
            case Double:
                // Numeric types are read as text and parsed, e.g. "42" with type Integer becomes
                // 42; non-numeric text makes the parse throw.
                setDoubleValue(Double.parseDouble(cursor.getString(columnIndex)));
                break;
            case Integer:
                setIntValue(Integer.parseInt(cursor.getString(columnIndex)));
                break;
            case Long:
                setLongValue(Long.parseLong(cursor.getString(columnIndex)));
                break;
            case String:
                setStringValue(cursor.getString(columnIndex));
                break;
        }
    }

    @Override
    public final String[] getColumnNames()
    {
        return new String[]
                {
                        "id",
                        "type",
                        "val"
                };
    }

    @Override
    public final String[] getColumnTypes()
    {
        return new String[]
                {
                        "TEXT",
                        "INTEGER(4)",
                        "TEXT"
                };
    }

    @Override
    public final ContentValues toContentValues()
    {
        ContentValues values = new ContentValues();
        ContentValuesHelper.putString(values, "id", getKey());
        // Stores the enum name, the same text fromCursor later passes to ValueType.valueOf.
        ContentValuesHelper.putString(values, "type", getType().name());

        // Only the field matching the type goes into val, so one column holds whichever kind of
        // value the entry carries.
        switch (type)
        {
            case Blob:
                ContentValuesHelper.putBlob(values, "val", getBlobValue());
                break;
            case Double:
                ContentValuesHelper.putDouble(values, "val", getDoubleValue());
                break;
            case Integer:
                ContentValuesHelper.putInt(values, "val", getIntValue());
                break;
            case Long:
                ContentValuesHelper.putLong(values, "val", getLongValue());
                break;
            case String:
                ContentValuesHelper.putString(values, "val", getStringValue());
                break;
        }

        return values;
    }

    @Override
    public final String getTableName()
    {
        return "tr_config";
    }

    @Override
    public final String getWhereClause()
    {
        // Builds "id = ?", whose single placeholder is filled by the one element of getKeyValues.
        return String.format("%s = ?", "id");
    }

    @Override
    public final String getKeyColumn()
    {
        return "id";
    }

    @Override
    public final String[] getKeyValues()
    {
        return new String[]
                {
                        getKey()
                };
    }
}
