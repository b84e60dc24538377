package com.dalvito.android.cfgmgr.storage;

import android.content.SharedPreferences;

/**
 * Key/value text storage kept in SharedPreferences, so it outlives the process.
 */
public class Storage {

    private final SharedPreferences preferences;

    public Storage(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
