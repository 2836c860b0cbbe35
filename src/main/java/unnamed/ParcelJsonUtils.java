/*
 * Helpers that move a record through a Parcel as a single JSON string, using the record's own
 * toJson and fromJson.
 */
package unnamed;

import android.os.Parcel;

import org.json.JSONObject;

public final class ParcelJsonUtils {

    public static JSONObject createEmptyJson(ReportableRecord owner) {
        return new JSONObject();
    }

    /** Records without a JSON form of their own report an empty object. */
    public static JSONObject toJson(ReportableRecord owner) {
        return createEmptyJson(owner);
    }

    public static void fillFromJson(ReportableRecord owner, JSONObject jsonObject) {

    }

    public static void readFromParcel(ReportableRecord owner, Parcel dest) {
        // Any failure, including a null or unreadable string, is logged and swallowed, leaving the
        // record unchanged or only partly filled.
        try {
            String tmp = dest.readString();
            JSONObject json = new JSONObject(tmp);
            owner.fromJson(json);
        } catch (Exception e) {
            ErrorLogger.logException(owner.getClass(), "fillFromParcel", e);
        }
    }

    public static void writeToParcel(ReportableRecord owner, Parcel dest, int flags) {
        String json = owner.toJson().toString();
        dest.writeString(json);
    }
}
