/*
 * Null-tolerant wrappers over JSONObject's opt methods. Each one returns the default for a null
 * object first, then delegates to optInt, optString or optJSONObject with the same key.
 */
package core.android.common.util;

import org.json.JSONObject;

/**
 * Reads fields of a JSONObject that may be null. A null object, a missing key or a JSON null
 * gives the default.
 */
public class JsonUtil {

    public static int getInt(JSONObject object, String key, int def) {
        if (object == null) {
            return def;
        }
        // optInt also converts numeric strings and truncates doubles, so "7" and 7.9 both give 7.
        return object.optInt(key, def);
    }

    public static String getString(JSONObject object, String key, String def) {
        if (object == null) {
            return def;
        }
        return object.optString(key, def);
    }

    /**
     * Returns null when the value is absent.
     */
    public static String getString(JSONObject object, String key) {
        // Passes null as the default, so callers must check the result for null.
        return getString(object, key, null);
    }

    /**
     * Returns null when the value is absent or not an object.
     */
    public static JSONObject getJsonObject(JSONObject object, String key) {
        if (object == null) {
            return null;
        }
        return object.optJSONObject(key);
    }

    /**
     * Same as getJsonObject.
     */
    public static JSONObject getJSONObject(JSONObject object, String key) {
        return getJsonObject(object, key);
    }
}
