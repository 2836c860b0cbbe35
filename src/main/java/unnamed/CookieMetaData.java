/*
 * Maps one row of the cookie metadata table to and from Android database types; each row is a key
 * and value pair that belongs to a numbered cookie. The cookie number and the key together
 * identify a row. The column names, column types, where clause and where arguments all list their
 * parts in the same order, so generic database code can pair them by position.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

public final class CookieMetaData implements DatabaseEntity {
    private static final String TABLE_NAME = "tr_cookie_meta_data";
    public static final String PRIMARY_KEYS = "cookie_number, key";
    private static final String
            COOKIE_NUMBER = "cookie_number",
            KEY = "key",
            VALUE = "value";
    public Integer cookieNumber;
    public String key;
    public String value;

    @Override
    public void readFromCursor(Cursor c) {
        // Looks up each column by name, so the cursor's column order does not matter.
        this.setCookieNumber(c.getInt(c.getColumnIndex(COOKIE_NUMBER)));
        this.setKey(c.getString(c.getColumnIndex(KEY)));
        this.setValue(c.getString(c.getColumnIndex(VALUE)));
    }

    @Override
    public String[] getColumnNames() {
        return new String[]{
                COOKIE_NUMBER,
                KEY,
                VALUE
        };
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumnTypes() {
        // Matches getColumnNames by position: cookie_number is INTEGER(4), and key and value are
        // TEXT.
        return new String[]{
                "INTEGER(4)",
                "TEXT",
                "TEXT"
        };
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        ContentValuesHelper.putInteger(values, COOKIE_NUMBER, getCookieNumber());
        ContentValuesHelper.putString(values, KEY, getKey());
        ContentValuesHelper.putString(values, VALUE, getValue());
        return values;
    }

    @Override
    public String getPrimaryKeyColumns() {
        return PRIMARY_KEYS;
    }

    @Override
    public String[] getWhereArgs() {
        // The order must match the placeholders in getWhereClause; String.valueOf turns a null
        // cookie number into the text "null".
        return new String[]{
                String.valueOf(this.cookieNumber),
                this.key
        };
    }

    @Override
    public String getWhereClause() {
        return String.format(
                "%s = ? AND %s = ?",
                COOKIE_NUMBER, KEY
        );
    }

    public Integer getCookieNumber() {
        return cookieNumber;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setCookieNumber(Integer cookieNumber) {
        this.cookieNumber = cookieNumber;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
