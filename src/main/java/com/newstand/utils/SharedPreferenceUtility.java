/*
 * Thin wrapper over one private preferences file for ints, strings and booleans. Each write opens
 * its own editor and calls apply, so the value goes to disk asynchronously, while reads in the
 * same process see it at once.
 */
package com.newstand.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtility {

    private final SharedPreferences preferences;

    private SharedPreferenceUtility(Context context) {
        preferences = context.getSharedPreferences("evrorex_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Returns a new wrapper on each call. The wrapper takes the application context, so it never
     * holds on to an activity.
     */
    public static SharedPreferenceUtility getInstance(Context context) {
        return new SharedPreferenceUtility(context.getApplicationContext());
    }

    /**
     * A missing key reads as 0, so a stored 0 cannot be told apart from no value at all.
     */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
