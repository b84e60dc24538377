/*
 * Part of the Goldfinger stand-in (co.infinum:goldfinger, not served): the device's fingerprint
 * reader. Its settings (is there a reader, is a finger enrolled) live in the app's private
 * preferences and are both on until changed, as a person would change them in the device's
 * settings; touch() is a finger on the reader. Callbacks arrive on the main thread.
 */
package co.infinum.goldfinger;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class FingerprintReader {

    private static final String SETTINGS = "co.infinum.goldfinger.reader";
    private static final String HARDWARE = "hardware";
    private static final String ENROLLED = "enrolled";

    private static Goldfinger.Authentication waiting;

    private FingerprintReader() {
    }

    public static boolean isHardwarePresent(Context context) {
        return settings(context).getBoolean(HARDWARE, true);
    }

    public static void setHardwarePresent(Context context, boolean present) {
        settings(context).edit().putBoolean(HARDWARE, present).commit();
    }

    public static boolean isFingerEnrolled(Context context) {
        return settings(context).getBoolean(ENROLLED, true);
    }

    /**
     * Removing the enrolled fingers drops every key made while they were enrolled.
     */
    public static void setFingerEnrolled(Context context, boolean enrolled) {
        settings(context).edit().putBoolean(ENROLLED, enrolled).commit();
        if (!enrolled) {
            context.getSharedPreferences(Goldfinger.KEYS, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    /**
     * An enrolled finger touches the reader: the waiting call, if any, runs and reports. Returns
     * whether a call was waiting.
     */
    public static synchronized boolean touch() {
        Goldfinger.Authentication authentication = waiting;
        if (authentication == null) {
            return false;
        }
        waiting = null;
        String result = authentication.owner.run(authentication);
        deliver(authentication, result);
        return true;
    }

    static synchronized void authenticate(Context context, Goldfinger.Authentication authentication) {
        if (!isHardwarePresent(context) || !isFingerEnrolled(context) || authentication.value == null) {
            deliver(authentication, null);
            return;
        }
        // One reader: a new call replaces the one waiting.
        waiting = authentication;
    }

    static synchronized void cancel(Goldfinger owner) {
        if (waiting != null && waiting.owner == owner) {
            waiting = null;
        }
    }

    private static void deliver(final Goldfinger.Authentication authentication, final String result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    authentication.callback.onSuccess(result);
                } else {
                    authentication.callback.onError(authentication.failure());
                }
            }
        });
    }

    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }
}
