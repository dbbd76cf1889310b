/*
 * Thin wrapper over one private SharedPreferences file named after the package. getInstance builds
 * a new wrapper on every call, so wrappers share data only through that file. Reads return null, 0
 * or the given default for a missing key. add converts its text value by type and saves with
 * apply.
 */
package com.telriza.rakulpreetsingh.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences. Values are handed in as text with their type: "string", "boolean" or
 * "int".
 */
public class MySharedPreferences {
    private final SharedPreferences preferences;

    private MySharedPreferences(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static MySharedPreferences getInstance(Context context) {
        return new MySharedPreferences(context);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key) {
        // SharedPreferences throws ClassCastException if the key holds a value of another type.
        return preferences.getInt(key, 0);
    }

    public void add(String key, String value, String type) {
        SharedPreferences.Editor editor = preferences.edit();
        // Switching on a null type throws NullPointerException. Any type other than "boolean" or
        // "int" stores the text as a string.
        switch (type) {
            case "boolean":
                // parseBoolean gives true only for "true" in any case; any other text, null
                // included, stores false.
                editor.putBoolean(key, Boolean.parseBoolean(value));
                break;
            case "int":
                // parseInt throws NumberFormatException on text such as "" or "1.5", and then the
                // edit is never applied.
                editor.putInt(key, Integer.parseInt(value));
                break;
            default:
                editor.putString(key, value);
                break;
        }
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        editor.apply();
    }
}
