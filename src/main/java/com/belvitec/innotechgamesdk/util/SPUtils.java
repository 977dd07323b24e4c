/*
 * Reads and writes one private preferences file, choosing the typed getter or setter from the
 * runtime type of the default or of the value put.
 */
package com.belvitec.innotechgamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's SharedPreferences; a value's type follows the default given or the value put.
 */
public class SPUtils {
    private static final String FILE_NAME = "innotech_sdk";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = preferences(context);
        // The default decides what is read: 0 reads an int, false a boolean and 0L a long;
        // anything else, null included, reads a String.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return sp.getString(key, (String) defaultObject);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other value, a Float or null included, is stored as its String.valueOf text, so
            // null becomes "null".
            editor.putString(key, String.valueOf(object));
        }
        // apply writes to disk in the background, but a following get sees the new value at once.
        editor.apply();
    }
}
