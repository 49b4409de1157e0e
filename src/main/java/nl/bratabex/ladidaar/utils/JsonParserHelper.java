/*
 * Static readers that let parsing code read JSON values without catching JSONException or checking
 * for null. Callers test results against the fixed defaults instead, so a value that really is -99
 * cannot be told apart from a missing one.
 */
package nl.bratabex.ladidaar.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads values from JSON answers; an absent value gives "", -99, 0 or an empty object or array.
 */
public abstract class JsonParserHelper {

    public static String returnStringForKey(String key, JSONObject json) {
        // isNull is true both for a missing key and for JSON null, so both give "" rather than the
        // text "null". Numbers and booleans are returned in their string form.
        return json.isNull(key) ? "" : json.optString(key);
    }

    public static int returnIntForKey(String key, JSONObject json) {
        // optInt also converts numeric strings and truncates decimals, so "12" and 12.7 both give
        // 12; text that is not a number gives -99.
        return json.isNull(key) ? -99 : json.optInt(key, -99);
    }

    public static int returnIntForKey(JSONArray json, int index) {
        // An index past the end, or an entry that is not numeric, gives -99.
        return json.optInt(index, -99);
    }

    public static long returnLongForKey(String key, JSONObject json) {
        return json.isNull(key) ? -99 : json.optLong(key, -99);
    }

    public static float returnFloatForKey(String key, JSONObject json) {
        // The value is read as a double and then narrowed to float, losing precision; a missing
        // key gives 0.
        return (float) returnDoubleForKey(key, json);
    }

    public static double returnDoubleForKey(String key, JSONObject json) {
        // optDouble already returns the fallback 0 for a missing key or a JSON null, so a missing
        // coordinate reads as 0 with no isNull check.
        return json.optDouble(key, 0);
    }

    public static JSONObject returnJSONObjectFrom(JSONObject json, String key) {
        JSONObject value = json.optJSONObject(key);
        // A fresh empty object is returned each time, so chained reads need no null checks;
        // anything written to that object is not kept in the source JSON.
        return value == null ? new JSONObject() : value;
    }

    public static JSONObject returnJSONObjectFrom(JSONArray json, int index) {
        JSONObject value = json.optJSONObject(index);
        return value == null ? new JSONObject() : value;
    }

    public static JSONArray returnJSONArrayFrom(JSONObject json, String key) {
        JSONArray value = json.optJSONArray(key);
        // An empty array makes loops over the result run zero times.
        return value == null ? new JSONArray() : value;
    }
}
