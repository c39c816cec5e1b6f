package com.prisanex.wallpaperzedge.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small settings store on SharedPreferences: the night-mode flag and plain string values.
 */
public class SharedPref {

    private final SharedPreferences sharedPreferences;

    public SharedPref(Context context) {
        // Every instance reads the same private "setting" file.
        sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    public boolean isNightMode() {
        return sharedPreferences.getBoolean("night_mode", false);
    }

    public void setNightMode(boolean nightMode) {
        // apply() writes to disk in the background, and the new value is readable at once in this
        // process.
        sharedPreferences.edit().putBoolean("night_mode", nightMode).apply();
    }

    // A missing key gives "", so callers can compare without a null check.
    public String getString(String key) {
        return sharedPreferences.getString(key, "");
    }

    public void setString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

}
