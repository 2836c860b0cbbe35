/*
 * Represents an owner record that is stored in the tr_owner_data table and exchanged as JSON. It
 * supplies the column schema and the lists of SQL statements used to upgrade that table, and it
 * maps a row to ContentValues and from a Cursor. Incoming JSON may carry logo and photo bytes,
 * which are written to files named after the owner and after each photo. Outgoing JSON carries
 * only the ID and the update dates of those files, and parcels reuse the JSON form as a string.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OwnerData implements DatabaseEntity, ReportableRecord {
    /**
     * Boxed, so it may be null; it names the logo file and is copied into each photo read from
     * JSON.
     */
    public Long ownerId;
    public ArrayList<OwnerPhoto> images;

    public String name;
    public String systemCode;
    public Boolean inventoryOwner;
    public Boolean meteringRequired;
    public String address;
    public String webUrl;
    public String email;
    public String phone;
    public long lastLogoUpdate;

    /**
     * Base schema without web_url or the inventory columns; each call builds a new HashMap, so
     * callers may add to it as getColumnDefinitionsWithWebUrl does.
     */
    public static Map<String, String> getColumnDefinitions() {
        Map<String, String> columnDefinitions = new HashMap<>();
        columnDefinitions.put("id", "INTEGER PRIMARY KEY AUTOINCREMENT");
        columnDefinitions.put("name", "TEXT");
        columnDefinitions.put("system_code", "TEXT");
        columnDefinitions.put("address", "TEXT");
        columnDefinitions.put("email", "TEXT");
        columnDefinitions.put("phone", "TEXT");
        columnDefinitions.put("last_logo_update", "INTEGER(8)");
        columnDefinitions.put("logo_path", "TEXT");
        return columnDefinitions;
    }

    public static Map<String, String> getColumnDefinitionsWithWebUrl() {
        Map<String, String> columnDefinitions = getColumnDefinitions();
        columnDefinitions.put("web_url", "TEXT");
        return columnDefinitions;
    }

    /**
     * Column list named for the copy in getUpgradeV2Statements; it matches the keys of
     * getColumnDefinitions.
     */
    public static String[] getColumnNamesList() {
        return new String[]{"id",
                "name",
                "system_code",
                "address",
                "email",
                "phone",
                "last_logo_update",
                "logo_path"};
    }

    public static String[] getColumnNamesWithWebUrl() {
        return new String[]{"id",
                "name",
                "system_code",
                "address",
                "email",
                "phone",
                "last_logo_update",
                "logo_path",
                "web_url"};
    }

    public static ArrayList<String> getUpgradeWebUrlStatements() {
        ArrayList<String> sqls = new ArrayList<>();
        sqls.add(SqlUtil.addColumn("tr_owner_data", "web_url", "TEXT"));
        return sqls;
    }

    /**
     * Rebuilds the table on the base schema by renaming the current table, creating a fresh one,
     * copying from the renamed table and then dropping it, so the statements must run in this
     * order. Only the columns in getColumnNamesList are named for the copy.
     */
    public static ArrayList<String> getUpgradeV2Statements() {
        ArrayList<String> sqls = new ArrayList<>();
        sqls.add(SqlUtil.renameTable(
                "tr_owner_data", "tr_owner_data_old_v2"
        ));
        sqls.add(SqlUtil.createTable(
                "tr_owner_data", getColumnDefinitions(), null));
        sqls.add(SqlUtil.copyRows(
                "tr_owner_data_old_v2", "tr_owner_data", getColumnNamesList()));
        sqls.add(SqlUtil.dropTable("tr_owner_data_old_v2"));
        return sqls;
    }

    /**
     * The inventory columns are added separately, because neither rebuild includes them in its
     * schema or its copy list.
     */
    public static ArrayList<String> getAddInventoryColumnsStatements() {
        ArrayList<String> sqls = new ArrayList<>();
        sqls.add(SqlUtil.addColumn("tr_owner_data", "is_inventory_owner", "INTEGER(1)"));
        sqls.add(SqlUtil.addColumn("tr_owner_data", "metering_required", "INTEGER(1)"));
        return sqls;
    }

    /**
     * Same rebuild as the V2 list, but with web_url in both the schema and the copy list, and with
     * its own temporary table name.
     */
    public static ArrayList<String> getUpgradeV3Statements() {
        ArrayList<String> sqls = new ArrayList<>();
        sqls.add(SqlUtil.renameTable(
                "tr_owner_data", "tr_owner_data_old_v3"
        ));
        sqls.add(SqlUtil.createTable(
                "tr_owner_data", getColumnDefinitionsWithWebUrl(), null));
        sqls.add(SqlUtil.copyRows(
                "tr_owner_data_old_v3", "tr_owner_data", OwnerData.getColumnNamesWithWebUrl()));
        sqls.add(SqlUtil.dropTable("tr_owner_data_old_v3"));
        return sqls;
    }

    public OwnerData() {
    }


    public String getWebUrl() {
        return webUrl;
    }

    public String getLogoFileName() {
        // Locale.US keeps the digits ASCII: an id of 42 gives "OwnerLogo_42", and a null id
        // formats as "OwnerLogo_null".
        return String.format(Locale.US, "OwnerLogo_%d", this.ownerId);
    }

    @Override
    public void fromCursor(Cursor c) {
        // Reads every column by name, including web_url and the two inventory columns, so the
        // cursor must have been queried with all of them.
        this.setOwnerId(c.getLong(c.getColumnIndex("id")));
        this.setName(c.getString(c.getColumnIndex("name")));
        this.setSystemCode(c.getString(c.getColumnIndex("system_code")));
        this.setAddress(c.getString(c.getColumnIndex("address")));
        this.setWebUrl(c.getString(c.getColumnIndex("web_url")));
        this.setEmail(c.getString(c.getColumnIndex("email")));
        this.setPhone(c.getString(c.getColumnIndex("phone")));
        this.setLastLogoUpdate(c.getLong(c.getColumnIndex("last_logo_update")));
        // Only a stored 1 means true; 0, or any other number, reads as false.
        this.setInventoryOwner(c.getInt(c.getColumnIndex("is_inventory_owner")) == 1);
        this.setMeteringRequired(c.getInt(c.getColumnIndex("metering_required")) == 1);
    }

    public void setLastLogoUpdate(long lastLogoUpdate) {
        this.lastLogoUpdate = lastLogoUpdate;
    }

    /**
     * Positional types for getColumnNames: both arrays hold eleven entries in the same order.
     */
    @Override
    public String[] getColumnTypes() {
        return new String[]{"INTEGER PRIMARY KEY AUTOINCREMENT",
                "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "INTEGER(8)",
                "TEXT", "TEXT", "INTEGER(1)", "INTEGER(1)"};
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        ContentValuesHelper.putLong(values, "id", this.getOwnerId());
        ContentValuesHelper.putString(values, "name", this.getName());
        ContentValuesHelper.putString(values, "system_code", this.getSystemCode());
        ContentValuesHelper.putString(values, "address", this.getAddress());
        ContentValuesHelper.putString(values, "web_url", this.getWebUrl());
        ContentValuesHelper.putString(values, "email", this.getEmail());
        ContentValuesHelper.putString(values, "phone", this.getPhone());
        ContentValuesHelper.putLong(values, "last_logo_update", this.getLastLogoUpdate());

        // Flags are stored as 1 or 0 to match the == 1 test in fromCursor.
        ContentValuesHelper.putInt(values, "is_inventory_owner", this.getInventoryOwner() ? 1 : 0);
        ContentValuesHelper.putInt(values, "metering_required", this.getMeteringRequired() ? 1 : 0);

        return values;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonUtils2.put(json, "ID", this.ownerId);

        // A real date is reported only when the logo file exists locally; otherwise 0 is formatted
        // in its place.
        long logoUpdate = TextUtil.fileExists(this.getLogoFileName()) ? this.lastLogoUpdate : 0;
        JSONObject logoJson = new JSONObject();
        JsonUtils2.put(logoJson, "BinaryUpdateDate", DateTimeUtils.formatUtc(logoUpdate));
        JsonUtils2.put(json, "Logo", logoJson);

        JSONArray imagesJson = new JSONArray();

        if (images != null) {
            for (OwnerPhoto photo : images) {
                JSONObject j2 = new JSONObject();
                JsonUtils2.put(j2, "Name", photo.name);
                // Each photo gets the same treatment: whether its own file exists decides if its
                // lastUpdate or 0 is sent.
                long time = TextUtil.fileExists(photo.imageName()) ? photo.lastUpdate : 0;
                JsonUtils2.put(j2, "BinaryUpdateDate", DateTimeUtils.formatUtc(time));
                imagesJson.put(j2);
            }
        }
        JsonUtils2.put(json, "Images", imagesJson);
        return json;
    }

    @Override
    public final void fromJson(JSONObject inputJson) {
        this.setOwnerId(JsonUtils2.getLong(inputJson, "ID"));
        this.setName(JsonUtils2.getString(inputJson, "Name"));
        this.setSystemCode(JsonUtils2.getString(inputJson, "SystemCode"));
        this.setAddress(JsonUtils2.getString(inputJson, "Address"));
        this.setWebUrl(JsonUtils2.getString(inputJson, "WebUrl"));
        this.setEmail(JsonUtils2.getString(inputJson, "Email"));
        this.setPhone(JsonUtils2.getString(inputJson, "Phone"));

        this.setInventoryOwner(JsonUtils2.getBoolean(inputJson, "IsInventoryOwner"));
        this.setMeteringRequired(JsonUtils2.getBoolean(inputJson, "MeteringRequired"));

        // Short system codes are normalized to eight hex digits
        if (this.systemCode != null && this.systemCode.length() < 8) {
            long sc = NumberUtils.parseLong(this.systemCode, 16, 0);
            this.systemCode = String.format(Locale.US, "%08X", sc);
        }

        JSONObject logoJson = JsonUtils2.getJsonObject(inputJson, "Logo");
        if (logoJson != null) {
            byte[] binaryData = JsonUtils2.getBytes(logoJson, "BinaryData");
            // The update date is taken even when no bytes come with it, but the file is written
            // only when bytes are present, so an earlier file stays in place.
            this.setLastLogoUpdate(JsonUtils2.getDateMillis(logoJson, "BinaryUpdateDate"));
            if (binaryData != null) {
                TextUtil.writeFile(this.getLogoFileName(), binaryData);
            }
        }

        JSONArray jImages = JsonUtils2.getJsonArray(inputJson, "Images");

        // Any earlier photo list is replaced by the parsed one.
        this.images = JsonUtils2.parseList(OwnerPhoto.class, jImages);
        if (this.images != null) {
            for (OwnerPhoto photo : this.images) {
                // assign owner id to db records
                photo.ownerId = this.ownerId;
                // Bytes are written under the photo's own file name; a photo without bytes leaves
                // any existing file untouched.
                if (photo.binaryData != null) {
                    TextUtil.writeFile(photo.imageName(), photo.binaryData);
                }
            }
        }
    }


    @Override
    public final String getWhereClause() {
        // Pairs with getWhereIdArgs to match one row by id; the clause is always "id = ?".
        return String.format("%s = ?", "id");
    }

    @Override
    public final String[] getWhereIdArgs() {
        // String.valueOf on a null id yields "null".
        return new String[]{String.valueOf(getOwnerId())};
    }

    @Override
    public final String[] getWhereArgs() {
        // No general filter is given, unlike the id-based pair above.
        return null;
    }

    @Override
    public final String getTableName() {
        return "tr_owner_data";
    }

    @Override
    public String[] getColumnNames() {
        return new String[]{"id",
                "name",
                "system_code",
                "address",
                "email",
                "phone",
                "last_logo_update",
                "logo_path",
                "web_url",
                "is_inventory_owner",
                "metering_required"};
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setMeteringRequired(Boolean meteringRequired) {
        this.meteringRequired = meteringRequired;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSystemCode(String systemCode) {
        this.systemCode = systemCode;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    @Override
    public String toString() {
        String r;
        // Any failure while formatting falls back to Object's default string form.
        try {
            r = String.format(Locale.US, "id: %d, name: %s, systemCode: %s, phone: %s, address: %s, webUrl: %s, inventoryOwner: %s, meteringRequired: %s, lastLogoUpdate: %s",
                    this.ownerId,
                    this.name,
                    this.systemCode,
                    this.phone,
                    this.address,
                    this.webUrl,
                    this.inventoryOwner,
                    this.meteringRequired,
                    DateTimeUtils.utcMillisToIso(this.lastLogoUpdate));
        } catch (Exception ex) {
            r = super.toString();
        }
        return r;
    }

    public Boolean getInventoryOwner() {
        return inventoryOwner;
    }

    public long getLastLogoUpdate() {
        return lastLogoUpdate;
    }

    public Boolean getMeteringRequired() {
        return meteringRequired;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getSystemCode() {
        return systemCode;
    }

    public void setInventoryOwner(Boolean inventoryOwner) {
        this.inventoryOwner = inventoryOwner;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcels carry the JSON string built by toJson, and reading one runs fromJson, including
        // its file writes.
        ParcelJsonUtils.writeToParcel(this, dest, flags);
    }

    @Override
    public void readFromParcel(Parcel dest) {
        ParcelJsonUtils.readFromParcel(this, dest);
    }
}
