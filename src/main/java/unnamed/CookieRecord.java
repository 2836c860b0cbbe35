/*
 * Holds one record built from a binary blob plus descriptive text, ids and coordinates, and moves
 * it between JSON, a database row and a parcel. fillFromBlob derives number, type, serial number,
 * system code and access times from the blob through the static read helpers, and both JSON
 * readers call it for the Data key before setting the other fields. readFromCursor and
 * toContentValues map the same 20 columns of table tr_cookie, and getWhereClause with getWhereArgs
 * select a row by number. The static column lists and migration methods return each table
 * version's schema and the SQL statements that rebuild or extend the table.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.util.Base64;
import android.util.JsonReader;

import com.brivono.fs.trframework.ByteUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class CookieRecord implements DatabaseEntity, ReportableRecord {
	public Integer number;
	public Integer type;
	public byte[] data;
	public Long serialNumber;
	public Long systemCode;
	public Long accessStart;
	public Long accessEnd;
	public String deviceName;
	public String deviceDesc;
	public String accessCategory;
	public String accessCategoryDesc;
	public String ownerName;
	public Long permissionId;
	public String permissionName;
	public String permissionDesc;
	public String cardCategoryName;
	public String cardCategoryDesc;
	public String setId;
	public Double latitude;
	public Double longitude;
	/**
	 * Filled only by setMetaData and the MetaData key of readFromJson; it has no database column,
	 * so readFromCursor, toContentValues and readFromJsonObject leave it untouched, and
	 * getMetaData returns this same map rather than a copy.
	 */
	public final HashMap<String, String> metaData = new HashMap<>();

	public final void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public final void setNumber(Integer number) {
		this.number = number;
	}

	public final void setAccessEnd(Long accessEnd) {
		this.accessEnd = accessEnd;
	}

	public final void setAccessCategory(String accessCategory) {
		this.accessCategory = accessCategory;
	}

	/**
	 * Replaces all entries: a key that appears twice in the list keeps the value of its last
	 * occurrence, and a null list throws NullPointerException after the map has already been
	 * cleared.
	 */
	public final void setMetaData(ArrayList<CookieMetaData> list) {
		this.metaData.clear();
		for (CookieMetaData item : list) {
			this.metaData.put(item.getKey(), item.getValue());
		}
	}

	/**
	 * Stores the blob itself as data, alongside the header fields read from it; the other
	 * descriptive fields are not touched, and a null blob changes nothing at all. Both access
	 * times are cleared first and then set only for type 52 and type 1 blobs, so every other type
	 * leaves them null.
	 */
	public final void fillFromBlob(byte[] blob) {
		if (blob != null) {
			int number = readNumber(blob);
			int type = readType(blob);
			long serialNumber = readSerialNumber(blob);
			long systemCode = readSystemCode(blob);
			this.setNumber(number);
			this.setType(type);
			this.setSerialNumber(serialNumber);
			this.setSystemCode(systemCode);
			this.setData(blob);
			this.setAccessStart(null);
			this.setAccessEnd(null);
			// Access times are counted in 15-minute units from 2000-01-01
			long epoch = DateTimeUtils.toUtcMillis(2000, 1, 1, 0, 0, 0);
			if (type == 52) {
				HeaderParser parser = new HeaderParser();
				parser.parse(blob);
				// The parser's index becomes a shift in the same units that is subtracted from
				// both times; for example, index 4 moves each of them back by 3,600,000 ms.
				long offset = parser.index * 900000L;
				// Without an offset value the start stays null from the clearing above, while the
				// end is computed from counter in every case.
				if (parser.hasOffset) {
					this.setAccessStart(parser.offsetValue * 900000L + epoch - offset);
				}
				this.setAccessEnd(epoch + parser.counter * 900000L - offset);
			} else if (type == 1) {
				// Type 1 keeps the shift as the byte at offset 25 and start and end at offsets 26
				// and 29. Example: shift byte 4 and start 96 give epoch + 86,400,000 − 3,600,000 =
				// epoch + 82,800,000 ms.
				long offset = ByteUtils2.readByte(blob, 25) * 900000L;
				int start = ByteUtils2.readUInt24At(1, blob, 26);
				int end = ByteUtils2.readUInt24At(1, blob, 29);
				this.setAccessStart(start * 900000L + epoch - offset);
				this.setAccessEnd(epoch + end * 900000L - offset);
			}
		}
	}

	public final void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public final void setType(Integer type) {
		this.type = type;
	}

	public final void setAccessStart(Long accessStart) {
		this.accessStart = accessStart;
	}

	public final void setAccessCategoryDesc(String accessCategoryDesc) {
		this.accessCategoryDesc = accessCategoryDesc;
	}

	public final void setPermissionId(Long permissionId) {
		this.permissionId = permissionId;
	}

	public final void setCardCategoryDesc(String cardCategoryDesc) {
		this.cardCategoryDesc = cardCategoryDesc;
	}

	public final void setSerialNumber(Long serialNumber) {
		this.serialNumber = serialNumber;
	}

	public final void setCardCategoryName(String cardCategoryName) {
		this.cardCategoryName = cardCategoryName;
	}

	public final void setSystemCode(Long systemCode) {
		this.systemCode = systemCode;
	}

	public final void setDeviceDesc(String deviceDesc) {
		this.deviceDesc = deviceDesc;
	}

	public final void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public final void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * Clears every field first, so keys missing from the object end up null, and unknown keys are
	 * skipped. Any exception, such as a JSON null where nextString is expected or invalid Base64
	 * under Data, is only logged, leaving the fields read so far and the reader positioned inside
	 * the object.
	 */
	public final void readFromJson(JsonReader reader) {
		try {
			this.reset();
			if (reader != null) {
				reader.beginObject();
				while (reader.hasNext()) {
					switch (reader.nextName()) {
						// Data is the only key that supplies number, type, serial number, system
						// code, data and access times, all through fillFromBlob; without it they
						// stay null after the reset.
						case "Data": {
							String encoded = reader.nextString();
							if (encoded != null) {
								this.fillFromBlob(Base64.decode(encoded, Base64.NO_WRAP));
							}
							break;
						}
						case "DeviceName":
							this.setDeviceName(reader.nextString());
							break;
						case "DeviceNameDescription":
							this.setDeviceDesc(reader.nextString());
							break;
						case "AccessCategoryName":
							this.setAccessCategory(reader.nextString());
							break;
						case "AccessCategoryDescription":
							this.setAccessCategoryDesc(reader.nextString());
							break;
						case "DeviceOwnerName":
							this.setOwnerName(reader.nextString());
							break;
						case "PermissionId":
							this.setPermissionId(reader.nextLong());
							break;
						case "PermissionName":
							this.setPermissionName(reader.nextString());
							break;
						case "PermissionDescription":
							this.setPermissionDesc(reader.nextString());
							break;
						case "CardCategoryName":
							this.setCardCategoryName(reader.nextString());
							break;
						case "CardCategoryDescription":
							this.setCardCategoryDesc(reader.nextString());
							break;
						case "SetID":
							this.setSetId(reader.nextString());
							break;
						case "GPSLatitude":
							this.setLatitude(reader.nextDouble());
							break;
						case "GPSLongitude":
							this.setLongitude(reader.nextDouble());
							break;
						case "MetaData":
							this.readMetaData(reader);
							break;
						default:
							reader.skipValue();
							break;
					}
				}

				reader.endObject();
			}
		} catch (Exception e) {
			AppLogger.debugCause(CookieRecord.class, "fillFromJsonReader", e);
		}

	}

	/**
	 * readFromJson calls this first, so a reused record keeps nothing from its previous contents.
	 */
	public final void reset() {
		this.number = null;
		this.type = null;
		this.data = null;
		this.serialNumber = null;
		this.systemCode = null;
		this.accessStart = null;
		this.accessEnd = null;
		this.deviceName = null;
		this.deviceDesc = null;
		this.accessCategory = null;
		this.accessCategoryDesc = null;
		this.ownerName = null;
		this.permissionId = null;
		this.permissionName = null;
		this.permissionDesc = null;
		this.cardCategoryName = null;
		this.cardCategoryDesc = null;
		this.setId = null;
		this.latitude = null;
		this.longitude = null;
		this.metaData.clear();
	}

	public final void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public final String getAccessCategory() {
		return this.accessCategory;
	}

	/**
	 * Access times, permission id, latitude and longitude go through an isNull check; the other
	 * numeric columns use the plain getters.
	 */
	@Override
	public final void readFromCursor(Cursor cursor) {
		// Each column named here must be in the cursor's projection, because getColumnIndex
		// returns -1 for a missing one.
		this.setNumber(cursor.getInt(cursor.getColumnIndex("number")));
		this.setType(cursor.getInt(cursor.getColumnIndex("type")));
		this.setData(cursor.getBlob(cursor.getColumnIndex("data")));
		this.setSerialNumber(cursor.getLong(cursor.getColumnIndex("serial_number")));
		this.setSystemCode(cursor.getLong(cursor.getColumnIndex("system_code")));
		this.setAccessStart(cursor.isNull(cursor.getColumnIndex("access_start")) ? null : cursor.getLong(cursor.getColumnIndex("access_start")));
		this.setAccessEnd(cursor.isNull(cursor.getColumnIndex("access_end")) ? null : cursor.getLong(cursor.getColumnIndex("access_end")));
		this.setDeviceName(cursor.getString(cursor.getColumnIndex("device_name")));
		this.setDeviceDesc(cursor.getString(cursor.getColumnIndex("device_desc")));
		this.setAccessCategory(cursor.getString(cursor.getColumnIndex("access_category")));
		this.setAccessCategoryDesc(cursor.getString(cursor.getColumnIndex("access_category_desc")));
		this.setOwnerName(cursor.getString(cursor.getColumnIndex("owner_name")));
		this.setPermissionId(cursor.isNull(cursor.getColumnIndex("permission_id")) ? null : cursor.getLong(cursor.getColumnIndex("permission_id")));
		this.setPermissionName(cursor.getString(cursor.getColumnIndex("permission_name")));
		this.setPermissionDesc(cursor.getString(cursor.getColumnIndex("permission_desc")));
		this.setCardCategoryName(cursor.getString(cursor.getColumnIndex("card_category_name")));
		this.setCardCategoryDesc(cursor.getString(cursor.getColumnIndex("card_category_desc")));
		this.setSetId(cursor.getString(cursor.getColumnIndex("set_id")));
		this.setLatitude(this.readOptionalDouble(cursor, "latitude"));
		this.setLongitude(this.readOptionalDouble(cursor, "longitude"));
	}

	public final void setPermissionDesc(String permissionDesc) {
		this.permissionDesc = permissionDesc;
	}

	public final String getAccessCategoryDesc() {
		return this.accessCategoryDesc;
	}

	public final void setPermissionName(String permissionName) {
		this.permissionName = permissionName;
	}

	@Override
	public final ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		ContentValuesHelper.putInteger(values, "number", this.getNumber());
		ContentValuesHelper.putInteger(values, "type", this.getType());
		ContentValuesHelper.putBlob(values, "data", this.getData());
		ContentValuesHelper.putLong(values, "serial_number", this.getSerialNumber());
		ContentValuesHelper.putLong(values, "system_code", this.getSystemCode());
		ContentValuesHelper.putLong(values, "access_start", this.getAccessStart());
		ContentValuesHelper.putLong(values, "access_end", this.getAccessEnd());
		ContentValuesHelper.putString(values, "device_name", this.getDeviceName());
		ContentValuesHelper.putString(values, "device_desc", this.getDeviceDesc());
		ContentValuesHelper.putString(values, "access_category", this.getAccessCategory());
		ContentValuesHelper.putString(values, "access_category_desc", this.getAccessCategoryDesc());
		ContentValuesHelper.putString(values, "owner_name", this.getOwnerName());
		ContentValuesHelper.putLong(values, "permission_id", this.getPermissionId());
		ContentValuesHelper.putString(values, "permission_name", this.getPermissionName());
		ContentValuesHelper.putString(values, "permission_desc", this.getPermissionDesc());
		ContentValuesHelper.putString(values, "card_category_name", this.getCardCategoryName());
		ContentValuesHelper.putString(values, "card_category_desc", this.getCardCategoryDesc());
		ContentValuesHelper.putString(values, "set_id", this.getSetId());
		ContentValuesHelper.putDouble(values, "latitude", this.getLatitude());
		ContentValuesHelper.putDouble(values, "longitude", this.getLongitude());
		return values;
	}

	public final Long getAccessEnd() {
		return this.accessEnd;
	}

	public final void setSetId(String setId) {
		this.setId = setId;
	}

	@Override
	public final void readFromJsonObject(JSONObject object) {
		this.fillFromBlob(JsonUtils2.getBytes(object, "Data"));
		this.setDeviceName(JsonUtils2.getString(object, "DeviceName"));
		this.setDeviceDesc(JsonUtils2.getString(object, "DeviceNameDescription"));
		this.setAccessCategory(JsonUtils2.getString(object, "AccessCategoryName"));
		this.setAccessCategoryDesc(JsonUtils2.getString(object, "AccessCategoryDescription"));
		this.setOwnerName(JsonUtils2.getString(object, "DeviceOwnerName"));
		this.setPermissionId(JsonUtils2.getLong(object, "PermissionId"));
		this.setPermissionName(JsonUtils2.getString(object, "PermissionName"));
		this.setPermissionDesc(JsonUtils2.getString(object, "PermissionDescription"));
		this.setCardCategoryName(JsonUtils2.getString(object, "CardCategoryName"));
		this.setCardCategoryDesc(JsonUtils2.getString(object, "CardCategoryDescription"));
		this.setSetId(JsonUtils2.getString(object, "SetID"));
		Double defaultValue = null;
		this.setLatitude(JsonUtils2.getDouble(object, "GPSLatitude", defaultValue));
		this.setLongitude(JsonUtils2.getDouble(object, "GPSLongitude", defaultValue));
	}

	public final Long getAccessStart() {
		return this.accessStart;
	}

	@Override
	public final String getWhereClause() {
		String clause = String.format("%s = ?", "number");
		return clause;
	}

	public final String getCardCategoryDesc() {
		return this.cardCategoryDesc;
	}

	public final String getCardCategoryName() {
		return this.cardCategoryName;
	}

	public final byte[] getData() {
		return this.data;
	}

	public final Long getSystemCode() {
		return this.systemCode;
	}

	public final String getDeviceDesc() {
		return this.deviceDesc;
	}

	public final Integer getType() {
		return this.type;
	}

	public final String getDeviceName() {
		return this.deviceName;
	}

	public final Double getLatitude() {
		return this.latitude;
	}

	public final Double getLongitude() {
		return this.longitude;
	}

	public final HashMap<String, String> getMetaData() {
		return this.metaData;
	}

	public final Integer getNumber() {
		return this.number;
	}

	public final String getOwnerName() {
		return this.ownerName;
	}

	public final String getPermissionDesc() {
		return this.permissionDesc;
	}

	public final Long getPermissionId() {
		return this.permissionId;
	}

	public final String getPermissionName() {
		return this.permissionName;
	}

	public final Long getSerialNumber() {
		return this.serialNumber;
	}

	@Override
	public String toString() {
		// Any failure, such as a null type or system code, falls back to Object.toString. The type
		// is printed in hex, so type 52 shows as 34.
		try {
			return String.format(Locale.US, "num=%d, type=%s, serial=%d, sys=%s, data=%s", this.number,
					Integer.toHexString(this.type.intValue()), this.serialNumber,
					formatSystemCode(this.systemCode.longValue()), NumberUtils.formatBytes(this.data));
		} catch (Exception e) {
			return super.toString();
		}
	}

	public final String getSetId() {
		return this.setId;
	}

	/**
	 * The record number is the value readUInt16 returns for offset 0.
	 */
	public static int readNumber(byte[] data) {
		return ByteUtils2.readUInt16(1, data, 0);
	}

	/**
	 * The single unsigned byte at offset 2; readSerialNumber and readSystemCode both branch on it.
	 */
	public static int readType(byte[] data) {
		return ByteUtils2.readUnsignedByte(data, 2);
	}

	/**
	 * Types 0, 6, 0x30 and 0x34 carry the serial number as a 32-bit value at offset 4; every other
	 * type yields 0, so type 1 blobs get serial number 0.
	 */
	public static long readSerialNumber(byte[] data) {
		long lo = 0;
		int type = readType(data);
		{
			switch (type)
			{
				case 0:
				case 6:
				case 0x30:
				case 0x34:
					lo = ByteUtils2.readUInt32(1, data, 4);
					break;

				default:
					lo = 0;
					break;
			}
		}
		return lo;
	}

	/**
	 * Type 0 keeps the system code at offset 8, after its serial number at offset 4, while types
	 * 5, 0x31 and 0x33 keep it at offset 4 and every other type yields 0. Type 0x34 (52) therefore
	 * has a serial number but system code 0.
	 */
	public static long readSystemCode(byte[] data) {
		long lo = 0;
		int type = readType(data);
		{
			switch (type)
			{
				case 0:
					lo = ByteUtils2.readUInt32(1, data, 8);
					break;

				case 5:
				case 0x31:
				case 0x33:
					lo = ByteUtils2.readUInt32(1, data, 4);
					break;

				default:
					lo = 0;
					break;
			}
		}
		return lo;
	}

	/**
	 * Checks isNull before reading, so a NULL column yields null rather than a value from
	 * getDouble.
	 */
	public final Double readOptionalDouble(Cursor cursor, String column) {
		int columnIndex = cursor.getColumnIndex(column);
		Double value;
		if (cursor.isNull(columnIndex)) {
			value = null;
		} else {
			value = cursor.getDouble(columnIndex);
		}

		return value;
	}

	/**
	 * Expects an object whose values nextString can read and replaces metaData with its pairs. On
	 * failure the error is only logged, the map keeps the pairs read before it, and the reader is
	 * left inside the object.
	 */
	public final void readMetaData(JsonReader reader) {
		if (reader != null) {
			try {
				this.metaData.clear();
				reader.beginObject();
				while (reader.hasNext()) {
					String key = reader.nextName();
					String value = reader.nextString();
					this.metaData.put(key, value);
				}

				reader.endObject();
			} catch (Exception e) {
				AppLogger.debugCause(CookieRecord.class, "parseMetaData", e);
			}
		}

	}

	/**
	 * Converts the code to lowercase hex, pads it with '0' through NumberUtils.padLeft to 4, then
	 * uppercases it; for example 0x1a2b becomes 1A2B.
	 */
	public static String formatSystemCode(long code) {
		return NumberUtils.padLeft(Long.toHexString(code), '0', 4).toUpperCase();
	}

	/**
	 * Schema of the first table version: the 15 columns of columnNames, without card category, set
	 * id or coordinates. Each call builds a new HashMap, so columnTypesV2 and columnTypesV3 can
	 * add to it.
	 */
	public static Map<String, String> columnTypes() {
		Map<String, String> map = new HashMap<>();
		map.put("number", "INTEGER(4)");
		map.put("type", "INTEGER(4)");
		map.put("data", "BLOB");
		map.put("serial_number", "INTEGER(4)");
		map.put("system_code", "INTEGER(4)");
		map.put("access_start", "INTEGER(8)");
		map.put("access_end", "INTEGER(8)");
		map.put("device_name", "TEXT");
		map.put("device_desc", "TEXT");
		map.put("access_category", "TEXT");
		map.put("access_category_desc", "TEXT");
		map.put("owner_name", "TEXT");
		map.put("permission_id", "INTEGER(4)");
		map.put("permission_name", "TEXT");
		map.put("permission_desc", "TEXT");
		return map;
	}

	public static String[] columnNames() {
		return new String[]{"number", "type", "data", "serial_number", "system_code", "access_start", "access_end", "device_name", "device_desc", "access_category", "access_category_desc", "owner_name", "permission_id", "permission_name", "permission_desc"};
	}

	@Override
	public final String[] getWhereArgs() {
		Integer number = this.getNumber();
		return new String[]{String.valueOf(number)};
	}

	@Override
	public final String getPrimaryKeyColumn() {
		return "number";
	}

	@Override
	public JSONObject toJson() {
		return ParcelJsonUtils.createEmptyJson(this);
	}


	/**
	 * Adds the two card category columns to tr_cookie in place; with columnTypesV2 and
	 * columnNamesV2 it describes the second schema.
	 */
	public static ArrayList<String> cardCategoryMigration() {
		ArrayList<String> list = new ArrayList<>();
		String sql = SqlUtil.addColumn("tr_cookie", "card_category_name", "TEXT");
		list.add(sql);
		sql = SqlUtil.addColumn("tr_cookie", "card_category_desc", "TEXT");
		list.add(sql);
		return list;
	}

	/**
	 * The 15 first-version columns plus card_category_name and card_category_desc, matching
	 * columnNamesV2.
	 */
	public static Map<String, String> columnTypesV2() {
		Map<String, String> map = columnTypes();
		map.put("card_category_name", "TEXT");
		map.put("card_category_desc", "TEXT");
		return map;
	}

	public static String[] columnNamesV2() {
		return new String[]{"number", "type", "data", "serial_number", "system_code", "access_start", "access_end", "device_name", "device_desc", "access_category", "access_category_desc", "owner_name", "permission_id", "permission_name", "permission_desc", "card_category_name", "card_category_desc"};
	}

	/**
	 * Rebuilds tr_cookie by renaming it aside, creating a fresh table with the first-version
	 * types, copying the columnNames columns across and dropping the old copy. The rename must
	 * come first because the new table takes the same name, and only those 15 columns are carried
	 * over.
	 */
	public static ArrayList<String> migrationFromV1() {
		ArrayList<String> list = new ArrayList<>();
		String sql = SqlUtil.renameTable("tr_cookie", "tr_cookie_old");
		list.add(sql);
		String table = "tr_cookie";
		Map<String, String> types = columnTypes();
		sql = SqlUtil.createTable(table, types, null);
		list.add(sql);
		table = "tr_cookie_old";
		sql = "tr_cookie";
		String[] columns = columnNames();
		sql = SqlUtil.copyColumns(table, sql, columns);
		list.add(sql);
		sql = SqlUtil.dropTable("tr_cookie_old");
		list.add(sql);
		return list;
	}

	/**
	 * Adds only set_id, the one column separating the third schema from the second.
	 */
	public static ArrayList<String> setIdMigration() {
		ArrayList<String> list = new ArrayList<>();
		String sql = SqlUtil.addColumn("tr_cookie", "set_id", "TEXT");
		list.add(sql);
		return list;
	}

	public static Map<String, String> columnTypesV3() {
		Map<String, String> map = columnTypesV2();
		map.put("set_id", "TEXT");
		return map;
	}

	public static String[] columnNamesV3() {
		return new String[]{"number", "type", "data", "serial_number", "system_code", "access_start", "access_end", "device_name", "device_desc", "access_category", "access_category_desc", "owner_name", "permission_id", "permission_name", "permission_desc", "card_category_name", "card_category_desc", "set_id"};
	}

	/**
	 * Same rebuild as migrationFromV1, but with the second-version types and columns and the
	 * temporary name tr_cookie_old_v3, distinct from the other migrations' temporary names.
	 */
	public static ArrayList<String> migrationFromV2() {
		ArrayList<String> list = new ArrayList<>();
		String sql = SqlUtil.renameTable("tr_cookie", "tr_cookie_old_v3");
		list.add(sql);
		String table = "tr_cookie";
		Map<String, String> types = columnTypesV2();
		sql = SqlUtil.createTable(table, types, null);
		list.add(sql);
		String oldTable = "tr_cookie_old_v3";
		sql = "tr_cookie";
		String[] columns = columnNamesV2();
		sql = SqlUtil.copyColumns(oldTable, sql, columns);
		list.add(sql);
		sql = SqlUtil.dropTable("tr_cookie_old_v3");
		list.add(sql);
		return list;
	}

	/**
	 * Adds latitude and longitude as REAL, bringing the table to the 20 columns of getColumnNames.
	 */
	public static ArrayList<String> latLonMigration() {
		ArrayList<String> list = new ArrayList<>();
		String sql = SqlUtil.addColumn("tr_cookie", "latitude", "REAL");
		list.add(sql);
		sql = SqlUtil.addColumn("tr_cookie", "longitude", "REAL");
		list.add(sql);
		return list;
	}

	/**
	 * Rebuilds with the third-version schema, so latitude and longitude are not part of the
	 * result; the temporary table is tr_cookie_old_v4.
	 */
	public static ArrayList<String> migrationFromV3() {
		ArrayList<String> list = new ArrayList<>();
		String sql = SqlUtil.renameTable("tr_cookie", "tr_cookie_old_v4");
		list.add(sql);
		String table = "tr_cookie";
		Map<String, String> types = columnTypesV3();
		sql = SqlUtil.createTable(table, types, null);
		list.add(sql);
		String oldTable = "tr_cookie_old_v4";
		sql = "tr_cookie";
		String[] columns = columnNamesV3();
		sql = SqlUtil.copyColumns(oldTable, sql, columns);
		list.add(sql);
		sql = SqlUtil.dropTable("tr_cookie_old_v4");
		list.add(sql);
		return list;
	}

	@Override
	public final String getTableName() {
		return "tr_cookie";
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		ParcelJsonUtils.writeToParcel(this, out, flags);
	}

	@Override
	public void readFromParcel(Parcel in) {
		ParcelJsonUtils.readFromParcel(this, in);
	}

	/**
	 * Must keep the same length and order as getColumnNames: position i here is the SQL type of
	 * column i there. For example, index 2 pairs BLOB with data, and the last two pair REAL with
	 * latitude and longitude.
	 */
	@Override
	public final String[] getColumnTypes() {
		return new String[] { "INTEGER(4)", "INTEGER(4)", "BLOB", "INTEGER(4)", "INTEGER(4)", "INTEGER(8)", "INTEGER(8)", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "INTEGER(4)", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "REAL", "REAL" };
	}

	@Override
	public final String[] getColumnNames() {
		return new String[] { "number", "type", "data", "serial_number", "system_code", "access_start", "access_end", "device_name", "device_desc", "access_category", "access_category_desc", "owner_name", "permission_id", "permission_name", "permission_desc", "card_category_name", "card_category_desc", "set_id", "latitude", "longitude" };
	}
}
