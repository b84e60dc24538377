package com.dalvito.android.cfgmgr.util;

/**
 * Logging of the configuration manager, under one tag. Info and debug lines are written only while
 * debug is on; errors always are.
 */
public final class Log {

    private static final String TAG = "ConfigurationManager";

    private static boolean isDebug;

    private Log() {
    }

    /**
     * Static, so it affects every ConfigurationManager.
     */
    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    public static void i(String message) {
        if (isDebug) {
            android.util.Log.i(TAG, message);
        }
    }

    public static void d(String message) {
        if (isDebug) {
            android.util.Log.d(TAG, message);
        }
    }

    public static void d(String message, Exception e) {
        if (isDebug) {
            android.util.Log.d(TAG, message, e);
        }
    }

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void e(String message, Exception e) {
        android.util.Log.e(TAG, message, e);
    }
}
