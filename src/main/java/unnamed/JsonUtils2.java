/*
 * Stateless helpers around org.json. Every reader starts from the private get, so a missing key, a
 * JSON null, a null object and a null key all look the same. The typed readers build on one
 * another: getInt on getLong, the defaulting forms on the nullable ones, and getTimestamp on
 * getString. Writers go through put, and records cross in both directions through
 * ReportableRecord: toJson on the way out, and on the way in a fresh instance filled by fromJson.
 */
package unnamed;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON helpers of the TR framework: readers give null for a missing or null key, writers take
 * String or enum keys and write a ReportableRecord value as its toJson.
 */
public final class JsonUtils2 {

    /**
     * The key is written as String.valueOf(key), so an enum constant becomes its toString text and
     * a null key becomes the text "null". When org.json refuses the pair, the failure is logged
     * and the object is left without that key.
     */
    public static void put(JSONObject json, Object key, Object value) {
        try {
            json.put(String.valueOf(key), value instanceof ReportableRecord ? ((ReportableRecord) value).toJson() : value);
        } catch (JSONException ex) {
            AppLogger.infoCause(JsonUtils2.class, "put", ex);
        }
    }

    public static void putValue(JSONObject json, Object key, Object value) { put(json, key, value); }

    public static void putList(JSONObject json, Object key, List<JSONObject> list) { put(json, key, new JSONArray(list)); }

    private static Object get(JSONObject json, String key) {
        // isNull is true both for an absent key and for JSONObject.NULL, so neither case reaches
        // the typed readers.
        return json == null || key == null || json.isNull(key) ? null : json.opt(key);
    }

    public static String getString(JSONObject json, String key) {
        Object v = get(json, key);
        // Any value is turned into text: the number 5 gives "5" and a nested object gives its JSON
        // text.
        return v == null ? null : v.toString();
    }

    public static String optString(JSONObject json, String key) { return getString(json, key); }

    public static Long getLong(JSONObject json, String key) {
        Object v = get(json, key);
        try {
            // Numbers are cut to whole values (3.9 gives 3). Text is parsed with Long.valueOf, so
            // "12" gives 12, while "1.5" or "abc" falls to the catch and gives null.
            return v instanceof Number ? ((Number) v).longValue() : v == null ? null : Long.valueOf(v.toString());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    public static long getLongOrDefault(JSONObject json, String key, long defaultValue) {
        Long v = getLong(json, key);
        return v == null ? defaultValue : v;
    }

    public static Integer getInt(JSONObject json, String key) {
        Long v = getLong(json, key);
        // intValue keeps only the low 32 bits, so a long beyond the int range wraps instead of
        // failing.
        return v == null ? null : v.intValue();
    }

    public static Double getDouble(JSONObject json, String key, Double defaultValue) {
        Object v = get(json, key);
        try {
            return v instanceof Number ? ((Number) v).doubleValue() : v == null ? defaultValue : Double.valueOf(v.toString());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public static Boolean getBoolean(JSONObject json, String key) {
        Object v = get(json, key);
        // Text other than a Boolean goes through Boolean.valueOf, so only "true" in any letter
        // case gives true; "1" or "yes" gives false, not null.
        return v instanceof Boolean ? (Boolean) v : v == null ? null : Boolean.valueOf(v.toString());
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        Boolean v = getBoolean(json, key);
        return v == null ? defaultValue : v;
    }

    /** Base64 text as bytes. */
    public static byte[] getBytes(JSONObject json, String key) {
        String v = getString(json, key);
        // Text that is not valid Base64 makes decode throw IllegalArgumentException, which passes
        // on to the caller.
        return v == null ? null : Base64.decode(v, Base64.DEFAULT);
    }

    public static byte[] optBytes(JSONObject json, String key) { return getBytes(json, key); }

    /** A server date ("2021-02-23T14:09:08.458Z", longer fractions allowed) as UTC millis. */
    public static Long getTimestamp(JSONObject json, String key) {
        String v = getString(json, key);
        // The text is passed through sanitizeServerDate before parsing, and a null from parseUtc
        // gives null here too.
        Date d = v == null ? null : DateTimeUtils.parseUtc(DateTimeUtils.sanitizeServerDate(v));
        return d == null ? null : d.getTime();
    }

    public static long getDateMillis(JSONObject json, String key) {
        Long v = getTimestamp(json, key);
        // A missing or unparsable date gives 0, the epoch.
        return v == null ? 0 : v;
    }

    public static long optTimestamp(JSONObject json, String key) { return getDateMillis(json, key); }

    public static JSONObject getJsonObject(JSONObject json, String key) { return getObject(JSONObject.class, json, key); }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        Object v = get(json, key);
        return v instanceof JSONArray ? (JSONArray) v : null;
    }

    /** A JSONObject, or a ReportableRecord of the given type filled through fromJson. */
    @SuppressWarnings("unchecked")
    public static <T> T getObject(Class<T> type, JSONObject json, String key) {
        Object v = get(json, key);
        if (!(v instanceof JSONObject)) {
            return null;
        }
        // When type is JSONObject, or a supertype of it, the nested object is returned as is;
        // otherwise a record is built from it.
        if (type.isInstance(v)) {
            return (T) v;
        }
        return fromJson(type, (JSONObject) v);
    }

    @SuppressWarnings("unchecked")
    private static <T> T fromJson(Class<T> type, JSONObject json) {
        try {
            // newInstance needs an accessible no-argument constructor. A missing one, a type that
            // is not a ReportableRecord (the cast fails) or an exception in fromJson is logged and
            // gives null.
            T record = type.newInstance();
            ((ReportableRecord) record).fromJson(json);
            return record;
        } catch (Exception ex) {
            AppLogger.infoCause(JsonUtils2.class, "fromJson", ex);
            return null;
        }
    }

    public static <T> ArrayList<T> parseList(Class<T> type, JSONArray array) {
        // Non-object elements are dropped here, and records that fail to build are skipped below,
        // so the result can be shorter than the array. An empty array gives an empty list.
        ArrayList<JSONObject> objects = toJsonObjectList(array);
        if (objects == null) {
            return null;
        }
        ArrayList<T> list = new ArrayList<>();
        for (JSONObject o : objects) {
            T item = fromJson(type, o);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    public static ArrayList<JSONObject> toJsonObjectList(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for an element that is not an object, and such elements are
            // skipped, so positions in the list need not match the array.
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                list.add(o);
            }
        }
        return list;
    }

    public static JSONObject parseJsonObject(String text) {
        try {
            return text == null ? null : new JSONObject(text);
        } catch (JSONException ex) {
            return null;
        }
    }

    public static JSONObject parseObject(String text) { return parseJsonObject(text); }

    public static JSONArray parseJsonArray(String text) {
        try {
            return text == null ? null : new JSONArray(text);
        } catch (JSONException ex) {
            return null;
        }
    }

    public static JSONObject mapToJson(Map<String, String> map) {
        return map == null ? null : new JSONObject(map);
    }

    public static HashMap<String, String> jsonToMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String k = it.next();
            // Values go through getString, so numbers become text and JSON nulls become null map
            // values.
            map.put(k, getString(json, k));
        }
        return map;
    }

    public static String toJson(Map<String, Object> map) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            // Each entry goes through put, so record values become nested objects and an entry
            // that org.json rejects is left out.
            put(json, e.getKey(), e.getValue());
        }
        return json.toString();
    }
}
