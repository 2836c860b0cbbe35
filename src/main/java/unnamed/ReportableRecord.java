package unnamed;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * A record that is reported as JSON and parcelled as the text of that JSON. The implementers
 * name the reader differently; each default hands on to the next name.
 */
public interface ReportableRecord {
    JSONObject toJson();

    default void fromJson(JSONObject json) { readFromJsonObject(json); }
    default void readFromJsonObject(JSONObject json) { readFromJson(json); }
    default void readFromJson(JSONObject json) { readJson(json); }
    default void readJson(JSONObject json) { fillFromJson(json); }
    default void fillFromJson(JSONObject json) { }

    default void writeToParcel(Parcel dest, int flags) { ParcelJsonUtils.writeToParcel(this, dest, flags); }
    default void readFromParcel(Parcel in) { ParcelJsonUtils.readFromParcel(this, in); }
    default void writeParcel(Parcel dest, int flags) { ParcelJsonUtils.writeToParcel(this, dest, flags); }
    default void readParcel(Parcel in) { ParcelJsonUtils.readFromParcel(this, in); }
}
