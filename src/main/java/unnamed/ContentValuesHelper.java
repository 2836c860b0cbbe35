/*
 * Static wrappers that put nullable boxed values into ContentValues with one call shape per type.
 * Each passes the value straight to ContentValues.put.
 */
package unnamed;

import android.content.ContentValues;

/**
 * Puts boxed values into ContentValues; a null value is stored as SQL NULL.
 */
public final class ContentValuesHelper {
    public static void putString(ContentValues cv, String key, String v) { cv.put(key, v); }
    public static void putLong(ContentValues cv, String key, Long v) { cv.put(key, v); }
    public static void putInt(ContentValues cv, String key, Integer v) { cv.put(key, v); }
    public static void putInteger(ContentValues cv, String key, Integer v) { cv.put(key, v); }
    public static void putDouble(ContentValues cv, String key, Double v) { cv.put(key, v); }
    public static void putBlob(ContentValues cv, String key, byte[] v) { cv.put(key, v); }
    public static void putBytes(ContentValues cv, String key, byte[] v) { cv.put(key, v); }
    /**
     * A Boolean becomes the integer 1 or 0, so true is stored as 1, and null stays null.
     */
    public static void putBoolean(ContentValues cv, String key, Boolean v) { cv.put(key, v == null ? null : (v ? 1 : 0)); }
}
