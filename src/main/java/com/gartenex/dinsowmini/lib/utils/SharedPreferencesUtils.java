package com.gartenex.dinsowmini.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every method opens the named preferences file in MODE_PRIVATE. Names and keys are used exactly
 * as given.
 */
public class SharedPreferencesUtils {

    /***
     * Check if a key in preferences is existed
     * @param key The name of the pref to fetch
     * @return true if contains the key, otherwise false
     */
    public static boolean isKeyExist(Context context,
                                     final String name,
                                     final String key) {
        SharedPreferences sPref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sPref.contains(key);
    }

    /**
     * Read a string value by name
     * @param context The context of the app
     * @param name The name of preference
     * @param key The key of preference
     * @return The result or an empty string
     */
    public static String readString(Context context,
                                    final String name,
                                    final String key) {
        SharedPreferences sPref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (sPref.contains(key)) {
            // contains() only guards against a missing key. getString still throws
            // ClassCastException if the key holds a non-string value.
            String str = sPref.getString(key, "");
            return str;
        }
        return "";
    }

    /**
     * Write a string value by name
     * @param context The context of the app
     * @param name The name of preference
     * @param key The key of preference
     */
    public static void writeString(Context context,
                                   final String name,
                                   final String key,
                                   final String value) {
        SharedPreferences sPref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putString(key, value);
        // apply() updates memory at once and writes to disk asynchronously, so an immediate read
        // sees the new value. A null value removes the key.
        editor.apply();
    }

    /**
     * Read a Integer value by name
     * @param context The context of the app
     * @param name The name of preference
     * @param key The key of preference
     * @return The result or 0
     */
    public static int readInt(Context context,
                              final String name,
                              final String key) {
        SharedPreferences sPref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (sPref.contains(key)) {
            // A stored 0 and a missing key both return 0, so use isKeyExist to tell them apart. A
            // non-int value under this key makes getInt throw ClassCastException.
            int value = sPref.getInt(key, 0);
            return value;
        }
        return 0;
    }

    /**
     * Write a Integer value by name
     * @param context The context of the app
     * @param name The name of preference
     * @param key The key of preference
     * @param value The value of the key
     */
    public static void writeInt(Context context,
                                final String name,
                                final String key,
                                final int value) {
        SharedPreferences sPref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * A missing key is a no-op. No editor is opened or applied in that case.
     */
    public static void removeKey(Context context,
                                final String name,
                                final String key) {
        SharedPreferences sPref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (sPref.contains(key)) {
            SharedPreferences.Editor editor = sPref.edit();
            editor.remove(key);
            editor.apply();
        }
    }
}
