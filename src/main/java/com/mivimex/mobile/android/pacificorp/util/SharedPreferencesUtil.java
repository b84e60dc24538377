/*
 * Reads and writes single values in the app's private SharedPreferences file, named by
 * PacificorpApp.getAppPrefs(). Every call looks the file up again through the application context,
 * and each write or removal is committed on its own.
 */
package com.mivimex.mobile.android.pacificorp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivimex.mobile.android.pacificorp.PacificorpApp;

/**
 * @purpose To easily handle getting and storing data in cache.
 */
public class SharedPreferencesUtil {

    public static SharedPreferences getSharedPreferences() {
        Context context = PacificorpApp.getContext();
        return context.getApplicationContext()
            .getSharedPreferences(PacificorpApp.getAppPrefs(), Context.MODE_PRIVATE);
    }

    public static void uncache(String key) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove(key);
        // commit writes synchronously on the calling thread and its boolean result is ignored; the
        // put methods below do the same.
        editor.commit();
    }

    /**
     * A value stored under the key with a different type makes the getter throw ClassCastException
     * instead of returning the default; this holds for every getter here.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static String getString(String key, String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static long getLong(String key, long defaultValue) {
        return getSharedPreferences().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong(key, value);
        editor.commit();
    }
}
