/*
 * One firmware set record, moved between a row of tr_firmware_set, a server JSON object and a
 * Parcel. readFromCursor and toContentValues map the seven columns named in getColumnNames.
 * getSelection and getSelectionArgs target one row by firmware_set_id. fromJson also fills the
 * images list, which lives only in memory and has no column. JSON and Parcel output are delegated
 * to ParcelJsonUtils.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class FirmwareSet implements DatabaseEntity, ReportableRecord {
	public Long firmwareSetId;
	public String description;
	public Long modifiedDate;
	public String modifiedBy;
	public String product;
	public Long ownerId;
	public String version;

	/**
	 * Final and shared: fromJson clears and refills this same list, and getImages hands out the
	 * live instance.
	 */
	public final ArrayList<FirmwareImage> images = new ArrayList<>();

	/**
	 * Every column named here must be in the cursor's projection, or getColumnIndex gives -1 for
	 * it.
	 */
	@Override
	public void readFromCursor(Cursor cursor) {
		// firmware_set_id

		setFirmwareSetId(cursor.getLong(cursor.getColumnIndex("firmware_set_id")));

		// desc
		setDescription(cursor.getString(cursor.getColumnIndex("desc")));

		// modified_date
		setModifiedDate(cursor.getLong(cursor.getColumnIndex("modified_date")));

		// modified_by
		setModifiedBy(cursor.getString(cursor.getColumnIndex("modified_by")));

		// product
		setProduct(cursor.getString(cursor.getColumnIndex("product")));

		// version
		setVersion(cursor.getString(cursor.getColumnIndex("version")));

		// owner_id
		setOwnerId(cursor.getLong(cursor.getColumnIndex("owner_id")));
	}

	public void setFirmwareSetId(Long firmwareSetId) {
		this.firmwareSetId = firmwareSetId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // firmware_set_id
        ContentValuesHelper.putLong(cv, "firmware_set_id", getFirmwareSetId());

        // desc
        ContentValuesHelper.putString(cv, "desc", getDescription());

        // modified_date
        ContentValuesHelper.putLong(cv, "modified_date", getModifiedDate());

        // modified_by
        ContentValuesHelper.putString(cv, "modified_by", getModifiedBy());

        // product
        ContentValuesHelper.putString(cv, "product", getProduct());

        // version
        ContentValuesHelper.putString(cv, "version", getVersion());

        // owner_id
        ContentValuesHelper.putLong(cv, "owner_id", getOwnerId());

        return cv;
	}

    /**
     * JSON keys differ from the column names. ownerId is not read here and keeps any earlier
     * value. A missing or null "Images" array leaves images empty, because the list is cleared
     * before parsing.
     */
    @Override
	public final void fromJson(JSONObject json) {
		setFirmwareSetId(JsonUtils2.getLong(json, "FirmwareSet_ID"));
		setDescription(JsonUtils2.getString(json, "Description"));
		setVersion(JsonUtils2.getString(json, "Version"));
		setModifiedBy(JsonUtils2.getString(json, "ModifiedBy"));
		setModifiedDate(JsonUtils2.getDateMillis(json, "ModifedDate"));
		setProduct(JsonUtils2.getString(json, "Product"));
		setVersion(JsonUtils2.getString(json, "Version"));

		images.clear();
		ArrayList<FirmwareImage> imagesList = JsonUtils2.parseList(FirmwareImage.class, JsonUtils2.getJsonArray(json, "Images"));
		if (imagesList != null) {
			images.addAll(imagesList);
		}
	}

    /**
     * Gives "firmware_set_id = ?", whose single placeholder is filled by getSelectionArgs.
     */
    @Override
    public final String getSelection() {
        return String.format("%s = ?", getIdColumnName());
    }

    /**
     * The order must match getColumnTypes index for index. Both list seven entries, in the same
     * order used by readFromCursor and toContentValues.
     */
    @Override
	public String[] getColumnNames() {
		return new String[] {
			"firmware_set_id",
			"desc",
			"modified_date",
			"modified_by",
			"product",
			"version",
			"owner_id"
		};
	}

	public void setModifiedDate(Long modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public void setOwnerId(Long ownerId) {
		this.ownerId = ownerId;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public Long getFirmwareSetId() {
		return firmwareSetId;
	}

	public ArrayList<FirmwareImage> getImages() {
		return images;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public Long getModifiedDate() {
		return modifiedDate;
	}

	public Long getOwnerId() {
		return ownerId;
	}

	public String getProduct() {
		return product;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * A null id or version prints as "null", for example "id: null, version: 1.2".
	 */
	@Override
	public String toString() {
		try {
			return java.lang.String.format(Locale.US, "id: %d, version: %s", firmwareSetId, version);
		}
		catch (Exception e) {
			// fall back to the default representation
		}
		return super.toString();
	}

	/**
	 * Long.SIZE / Byte.SIZE is 64 / 8, so each long column is declared "INTEGER(8)".
	 */
	@Override
	public String[] getColumnTypes() {
		return new String[] {
			"INTEGER(" + Long.SIZE / Byte.SIZE + ")",	// firmware_set_id
			"TEXT",										// desc
			"INTEGER(" + Long.SIZE / Byte.SIZE + ")",	// modified_date
			"TEXT",										// modified_by
			"TEXT",										// product
			"TEXT",										// version
			"INTEGER(" + Long.SIZE / Byte.SIZE + ")"	// owner_id
		};
	}

    /**
     * With a null id this yields the string "null", which matches no numeric id.
     */
    @Override
    public final String[] getSelectionArgs() {
        return new String[] { String.valueOf(getFirmwareSetId()) };
    }

    @Override
    public final String getIdColumnName() {
        return "firmware_set_id";
    }

	@Override
	public JSONObject toJson() {
		return ParcelJsonUtils.toJson(this);
	}

    @Override
    public final String getTableName() {
        return "tr_firmware_set";
    }

	// Parcelable

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		ParcelJsonUtils.writeToParcel(this, parcel, flags);
	}

	@Override
	public void readFromParcel(Parcel in) {
		ParcelJsonUtils.readFromParcel(this, in);
	}
}
