/*
 * Thin wrapper over PrefUtils for string values that ignores empty keys, and on saving also
 * ignores empty values.
 */
package com.melnodex.child.story.base.network;

import com.melnodex.base.utils.PrefUtils;
import core.android.common.util.StringUtils;

public class LocalPrefs {
    public static void saveString(String key, String value) {
        // An empty value is dropped rather than stored, so clearing a key needs removeString.
        if(StringUtils.isEmpty(key) || StringUtils.isEmpty(value)) {
            return;
        }
        PrefUtils.putString(key, value);
    }

    public static String loadString(String key) {
        return PrefUtils.getString(key);
    }

    public static void removeString(String key) {
        if(StringUtils.isEmpty(key)) {
            return;
        }
        PrefUtils.remove(key);
    }
}
