/*
 * A stored owner-photo record mapped between database rows, JSON and Parcels. Rows are keyed by
 * owner_id plus name, and getSelection and getKeyValues use that same order. Only owner_id, name
 * and last_update are written by toContentValues and read by readCursor. binaryData is filled only
 * from JSON.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class OwnerPhoto implements DatabaseEntity, ReportableRecord {
    public Long ownerId;
    public String name;
    public byte[] binaryData;
    public long lastUpdate;

    /**
     * Matches columnTypes position by position: owner_id is INTEGER(8), name is TEXT and
     * last_update is INTEGER(8).
     */
    public static ArrayList<String> defaultColumns() {
        ArrayList<String> list = new ArrayList<>();
        list.add("owner_id");
        list.add("name");
        list.add("last_update");

        return list;
    }

    public static ArrayList<String> columnTypes() {
        ArrayList<String> list = new ArrayList<>();
        list.add("INTEGER(8)");
        list.add("TEXT");
        list.add("INTEGER(8)");
        return list;
    }

    @Override
    public void readCursor(Cursor cursor) {
        ownerId = cursor.getLong(cursor.getColumnIndex("owner_id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        lastUpdate = cursor.getLong(cursor.getColumnIndex("last_update"));
    }

    public final String[] columnNamesFor(int resultsType) {
        ArrayList<String> list = new ArrayList<>();

        // Only resultsType 1 yields columns; any other value gives an empty array.
        switch (resultsType) {
            case 1:
                list.addAll(defaultColumns());
        }

        return NumberUtils.toStringArray(list);
    }

    public final String[] columnTypesFor(int resultsType) {
        ArrayList<String> result = new ArrayList<>();

        switch(resultsType) {
            case 1:
                result.addAll(columnTypes());
        }

        return NumberUtils.toStringArray(result);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        ContentValuesHelper.putLong(contentValues, "owner_id", ownerId);
        ContentValuesHelper.putString(contentValues, "name", name);
        ContentValuesHelper.putLong(contentValues, "last_update", lastUpdate);
        return contentValues;
    }

    @Override
    public final void readJson(JSONObject jsonObject) {
        name = JsonUtils2.optString(jsonObject, "Name");
        binaryData = JsonUtils2.optBytes(jsonObject, "BinaryData");
        lastUpdate = JsonUtils2.optTimestamp(jsonObject, "BinaryUpdateDate");
    }

    @Override
    public final String getSelection() {
        // The placeholders follow the order of getKeyValues, owner_id then name, so the two must
        // stay aligned.
        return String.format("%s = ? AND %s = ?", "owner_id", "name");
    }

    @Override
    public String[] getColumnNames() {
        return this.columnNamesFor(1);
    }

    public String imageName() {
        // For example, ownerId 12 and name "front.jpg" give "OwnerImage_12_front.jpg"; a null
        // ownerId prints as "null".
        return String.format(Locale.US, "OwnerImage_%d_%s", this.ownerId, this.name);
    }

    @Override
    public String toString() {
        // Formatting the timestamp may throw; any exception falls back to Object.toString instead
        // of reaching the caller.
        try {
            return String.format(Locale.US, "ownerId: %d, name: %s, lastUpdate: %s",
                    this.ownerId, this.name,
                    DateTimeUtils.localMillisToIso(this.lastUpdate));
        } catch (Exception ex) {
            return super.toString();
        }
    }

    @Override
    public final String[] getKeyValues() {
        // String.valueOf turns a null ownerId into the text "null", not a null entry, so the
        // selection argument is never null for that column.
        return new String[]{String.valueOf(this.ownerId), this.name};
    }

    @Override
    public String[] keyColumns() {
        return this.columnTypesFor(1);
    }

    @Override
    public final String getKeyColumns() {
        return "owner_id, name";
    }

    @Override
    public final String getTableName() {
        return "tr_owner_photo";
    }

    @Override
    public JSONObject toJson() {
        return ParcelJsonUtils.toJson(this);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelJsonUtils.writeToParcel(this, parcel, flags);
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        ParcelJsonUtils.readFromParcel(this, parcel);
    }
}
