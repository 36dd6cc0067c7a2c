/*
 * Thin wrapper over the private TickSoundPref preferences file for boolean flags; a key that was
 * never written reads as false.
 */
package com.talralix.hardapps.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags kept across launches in the app's SharedPreferences.
 */
public class SessionManagerUtil {
    private static final String PREF_NAME = "TickSoundPref";
    private SharedPreferences sharedPreferences;

    public SessionManagerUtil(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBooleanDetail(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public void setBooleanDetail(String key, boolean value) {
        // apply() writes to disk asynchronously but updates the in-memory values at once, so a
        // following get already sees the new value.
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
}
