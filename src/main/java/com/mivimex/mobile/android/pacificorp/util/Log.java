/*
 * Wraps android.util.Log so that debug, error, warning and info messages are written only when the
 * is_release boolean resource is false; in release builds they are dropped without output.
 */
package com.mivimex.mobile.android.pacificorp.util;

import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.R;

public final class Log {
    /**
     * Passed by other helpers as the log tag for their failure messages.
     */
    public static final String debugString = "ifdebug";
    public static final int VERBOSE = android.util.Log.VERBOSE;

    /**
     * Read once when the class is first loaded, so PacificorpApp's context must already exist at
     * that moment.
     */
    private static final boolean isDebug = !PacificorpApp.getContext().getResources()
            .getBoolean(R.bool.is_release);

    public static void d(String TAG, String msg) {
        if (isDebug) {
            android.util.Log.d(TAG, msg);
        }
    }

    public static void d(String TAG, String msg, Exception e) {
        if (isDebug) {
            android.util.Log.d(TAG, msg, e);
        }
    }

    public static void e(String TAG, String msg) {
        if (isDebug) {
            android.util.Log.e(TAG, msg);
        }
    }

    public static void e(String TAG, String msg, Throwable tr) {
        if (isDebug) {
            android.util.Log.e(TAG, msg, tr);
        }
    }

    public static void w(String TAG, String msg) {
        if (isDebug) {
            android.util.Log.w(TAG, msg);
        }
    }

    public static void i(String TAG, String msg) {
        if (isDebug) {
            android.util.Log.i(TAG, msg);
        }
    }
}
