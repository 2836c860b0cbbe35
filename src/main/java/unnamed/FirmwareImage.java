/*
 * Holds one firmware image record and moves it between a database row, content values, JSON input
 * and a parcel. The table name, key column and the matching column name and type arrays describe
 * the row layout that readFromCursor reads and toContentValues writes. readFromJson fills the
 * fields from the server's key names, takes the component from the name, and then derives major
 * and minor numbers from the version string through parseVersion. JSON output and parceling are
 * handed to ParcelJsonUtils.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import java.util.Locale;

import org.json.JSONObject;

import com.brivono.fs.trframework.DeviceType;

/**
 * Data representation of a firmware image.
 *
 */
public class FirmwareImage implements DatabaseEntity, ReportableRecord {

	/**
	 * Primary key value; getPrimaryKeyValues turns it into the single argument bound to the key
	 * where clause.
	 */
	public Long firmwareImageId;
	public Long firmwareSetId;
	public String image;
	public Long modifiedDate;
	public String modifiedBy;
	public String name;
	public String version;
	/**
	 * Stored as its integer code in firmware_component and turned back into a DeviceType with
	 * DeviceType.fromCode.
	 */
	public DeviceType firmwareComponent;
	public Long ownerId;
	/**
	 * Set only by parseVersion when the version has the form major.minor, so after readFromJson it
	 * stays null for any other version.
	 */
	public Integer versionMajor;
	public Integer versionMinor;

	@Override
	public final String getTableName() {
		return "tr_firmware_image";
	}

	@Override
	public final String getPrimaryKeyColumn() {
		return "firmware_image_id";
	}

	@Override
	public final String getPrimaryKeyWhereClause() {
		// Yields "firmware_image_id = ?", whose placeholder is filled from getPrimaryKeyValues.
		return String.format("%s = ?", this.getPrimaryKeyColumn());
	}

	@Override
	public final String[] getPrimaryKeyValues() {
		return new String[] { String.valueOf(this.getFirmwareImageId()) };
	}

	@Override
	public String[] getColumnNames() {
		// Matched by position with getColumnTypes: the name at each index pairs with the type at
		// the same index, so both arrays must change together.
		return new String[] { "firmware_image_id", "firmware_set_id", "image", "modified_date", "modified_by", "name",
				"version", "firmware_component", "owner_id", "version_major", "version_minor" };
	}

	@Override
	public String[] getColumnTypes() {
		return new String[] { "INTEGER(8)", "INTEGER(8)", "TEXT", "INTEGER(8)", "TEXT", "TEXT", "TEXT", "INTEGER(1)",
				"INTEGER(8)", "INTEGER(4)", "INTEGER(4)" };
	}

	@Override
	public void readFromCursor(Cursor cursor) {
		// Each column is found by name, so the cursor's column order does not matter, but every
		// listed column must be in the cursor.
		this.setFirmwareImageId(cursor.getLong(cursor.getColumnIndex("firmware_image_id")));
		this.setFirmwareSetId(cursor.getLong(cursor.getColumnIndex("firmware_set_id")));
		this.setImage(cursor.getString(cursor.getColumnIndex("image")));
		this.setModifiedDate(cursor.getLong(cursor.getColumnIndex("modified_date")));
		this.setModifiedBy(cursor.getString(cursor.getColumnIndex("modified_by")));
		this.setName(cursor.getString(cursor.getColumnIndex("name")));
		this.setVersion(cursor.getString(cursor.getColumnIndex("version")));
		this.setFirmwareComponent(DeviceType.fromCode(cursor.getInt(cursor.getColumnIndex("firmware_component"))));
		this.setOwnerId(Long.valueOf(cursor.getLong(cursor.getColumnIndex("owner_id"))));
		this.setVersionMajor(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("version_major"))));
		this.setVersionMinor(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("version_minor"))));
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();

		// The keys match getColumnNames one to one, so these values fill one row of the table.
		ContentValuesHelper.putLong(values, "firmware_image_id", this.getFirmwareImageId());
		ContentValuesHelper.putLong(values, "firmware_set_id", this.getFirmwareSetId());
		ContentValuesHelper.putString(values, "image", this.getImage());
		ContentValuesHelper.putLong(values, "modified_date", this.getModifiedDate());
		ContentValuesHelper.putString(values, "modified_by", this.getModifiedBy());
		ContentValuesHelper.putString(values, "name", this.getName());
		ContentValuesHelper.putString(values, "version", this.getVersion());
		ContentValuesHelper.putInt(values, "firmware_component", this.getFirmwareComponent().getCode());
		ContentValuesHelper.putLong(values, "owner_id", this.getOwnerId());
		ContentValuesHelper.putInt(values, "version_major", this.getVersionMajor());
		ContentValuesHelper.putInt(values, "version_minor", this.getVersionMinor());

		return values;
	}

	@Override
	public final void readFromJson(JSONObject object) {
		// Server field names differ from the column names; owner id is not read here and keeps its
		// previous value.
		this.setFirmwareImageId(JsonUtils2.getLong(object, "FirmwareImage_ID"));
		this.setFirmwareSetId(JsonUtils2.getLong(object, "FirmwareSet_ID"));
		this.setName(JsonUtils2.getString(object, "Name"));
		this.setVersion(JsonUtils2.getString(object, "Version"));
		this.setModifiedBy(JsonUtils2.getString(object, "ModifiedBy"));
		this.setModifiedDate(JsonUtils2.getTimestamp(object, "ModifedDate"));
		this.setImage(JsonUtils2.getString(object, "Image"));
		// The component is chosen from the label in the name, not from a separate JSON field.
		this.setFirmwareComponent(DeviceType.fromLabel(this.getName()));
		// Major and minor are cleared first, so a version that does not parse leaves them null
		// instead of keeping older numbers.
		this.setVersionMajor(null);
		this.setVersionMinor(null);
		this.parseVersion();
	}

	@Override
	public JSONObject toJson() {
		return ParcelJsonUtils.createEmptyJson(this);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelJsonUtils.writeToParcel(this, dest, flags);
	}

	@Override
	public void readFromParcel(Parcel source) {
		ParcelJsonUtils.readFromParcel(this, source);
	}

	/**
	 * Splits the version on dots and stores the parts as base-10 major and minor only when there
	 * are exactly two; "3.14" gives 3 and 14, while "3" or "3.14.1" changes nothing. A non-numeric
	 * part throws inside the try and is logged; with "5.a" the major is already set to 5 when the
	 * minor fails.
	 */
	public final void parseVersion() {
		try {
			String version = this.getVersion();
			if (version != null && version.length() > 0) {
				String[] splitVersion = version.split("\\.");
				if (splitVersion.length == 2) {
					this.setVersionMajor(Integer.valueOf(splitVersion[0], 10));
					this.setVersionMinor(Integer.valueOf(splitVersion[1], 10));
				}
			}
		} catch (Exception ex) {
			ErrorLogger.error(FirmwareImage.class, "parseVersion", ex);
		}
	}

	public Long getFirmwareImageId() {
		return this.firmwareImageId;
	}

	public void setFirmwareImageId(Long firmwareImageId) {
		this.firmwareImageId = firmwareImageId;
	}

	public Long getFirmwareSetId() {
		return this.firmwareSetId;
	}

	public void setFirmwareSetId(Long firmwareSetId) {
		this.firmwareSetId = firmwareSetId;
	}

	public String getImage() {
		return this.image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getModifiedBy() {
		return this.modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public Long getModifiedDate() {
		return this.modifiedDate;
	}

	public void setModifiedDate(Long modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DeviceType getFirmwareComponent() {
		return this.firmwareComponent;
	}

	public void setFirmwareComponent(DeviceType firmwareComponent) {
		this.firmwareComponent = firmwareComponent;
	}

	public Long getOwnerId() {
		return this.ownerId;
	}

	public void setOwnerId(Long ownerId) {
		this.ownerId = ownerId;
	}

	public Integer getVersionMajor() {
		return this.versionMajor;
	}

	public void setVersionMajor(Integer versionMajor) {
		this.versionMajor = versionMajor;
	}

	public Integer getVersionMinor() {
		return this.versionMinor;
	}

	public void setVersionMinor(Integer versionMinor) {
		this.versionMinor = versionMinor;
	}

	@Override
	public String toString() {
		// Formats with Locale.US and falls back to the default Object string if formatting throws.
		try {
			return String.format(Locale.US, "id: %d, setId: %d, name: %s, version: %s", this.firmwareImageId,
					this.firmwareSetId, this.name, this.version);
		} catch (Exception ex) {
			return super.toString();
		}
	}
}
