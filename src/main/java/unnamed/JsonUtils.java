package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities and convenience methods for working with JSONObjects.
 *
 */
public class JsonUtils {
    /**
     * Returns the value mapped by name if it exists, coercing it if necessary, or returns null
     * if no such mapping exists or the value is null.
     */
    public static String optStringOrNull(JSONObject jsonObject, String key) throws JSONException {
        // isNull also matches an explicit JSON null, so that value yields null rather than text.
        return !jsonObject.has(key) || jsonObject.isNull(key) ? null : jsonObject.getString(key);
    }
}
