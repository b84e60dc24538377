package com.mivimex.mobile.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.util.Log;
import com.mivimex.mobile.gcm.model.GcmRegistration;

/**
 * Utility class.
 */
public final class CommonUtilities {

    /**
     * Log Cat tag.
     */
    private static final String TAG = "ifactor-gcm";

    /**
     * Extra message.
     */
    private static final String GCM_EXTRA_MESSAGE = "message";

    /**
     * Extra for the contact id.
     */
    public static final String CONTACT_ID_KEY = "contact_id";

    /**
     * Alerts downloaded intent.
     */
    public static final String ALERTS_DOWNLOADED_INTENT = "alerts-downloaded";
    /**
     * Request code for requesting installation of Google Play Services.
     */
    public static final int GCM_PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Property for the registration id.
     */
    private static final String GCM_PROPERTY_REG_ID = "registration_id";

    /**
     * Property for application version.
     */
    private static final String GCM_PROPERTY_APP_VERSION = "appVersion";
    /**
     * Holds registration id and app version.
     */
    private static final String GCM_PREFS = "GCM-ES-PREFS";

    /**
     * Intent we dispatch messages on.
     */
    private static final String DISPLAY_MESSAGE_ACTION =
            "com.mivimex.mobile.gcm.DISPLAY_MESSAGE";

    /**
     * GCM Sender Id.
     */
    private static String SENDER_ID;

    /**
     * Gets the GCM sender id.
     *
     * @return the sender id.
     */
    public static String getSenderId() {
        // Read from resources on first use and kept for the process lifetime; this needs the
        // application context to be available.
        if (SENDER_ID == null) {
            SENDER_ID = PacificorpApp.getContext().
                            getResources().getString(R.string.gcm_id);
        }
        Log.d(TAG, "SENDER_ID: " + SENDER_ID);
        return SENDER_ID;
    }

    /**
     * Dispatch a message.
     *
     * @param context This can be an application or activity context.
     * @param message message to send.
     */
    public static void displayMessage(final Context context, final String message) {
        // Receivers must listen for DISPLAY_MESSAGE_ACTION and read the text from the "message"
        // extra.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(GCM_EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

    /**
     * Gets the registration id.
     *
     * @param context This can be an application or activity context.
     * @return the registration id.
     */
    public static GcmRegistration getRegistrationId(final Context context) {
        SharedPreferences prefs = getGCMPreferences(context);
        // An empty string stands for no stored registration.
        String registrationId = prefs.getString(GCM_PROPERTY_REG_ID, "");

        GcmRegistration reg = new GcmRegistration();

        // Returns a registration with no id set, so callers must register again.
        if (registrationId.isEmpty()) {
            Log.i(TAG, "GCM Registration not found.");

            return reg;
        }
        // MIN_VALUE as the default keeps a missing version from matching any real version code.
        int registeredVersion = prefs.getInt(GCM_PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // After an app update the stored id is treated as absent, but it is not removed from
        // preferences.
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");

            return reg;
        }

        Log.i(TAG, "RegitrationId: " + registrationId);
        reg.setRegId(registrationId);

        return reg;
    }

    /**
     * Stored the registration id and the app version in the shared preferences.
     *
     * @param context This can be an application or activity context.
     * @param registrationId registrationId to save.
     */
    public static void storeRegistrationId(final Context context, final String registrationId) {
        SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);

        // Id and version are written in one edit so they stay paired. commit() writes
        // synchronously and blocks the calling thread.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(GCM_PROPERTY_REG_ID, registrationId);
        editor.putInt(GCM_PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * Gets the shared preferences.
     *
     * @param context This can be an application or activity context.
     * @return the shared preferences.
     */
    private static SharedPreferences getGCMPreferences(Context context) {

        return context.getSharedPreferences(GCM_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Gets the application version.
     *
     * @param context This can be an application or activity context.
     * @return the application version.
     */
    private static int getAppVersion(Context context) {
        int result = 0;
        try {
            PackageManager pkgManager = context.getPackageManager();
            PackageInfo packageInfo = pkgManager.getPackageInfo(context.getPackageName(), 0);
            // Example: a versionCode of 12 is stored alongside the id and compared on the next
            // read.
            result = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package being missing is treated as unrecoverable, so the initial 0 is
            // never returned.
            throw new RuntimeException("Could not get package name: " + e);
        }

        return result;
    }

    /**
     * Converts an object to JSON string.
     *
     * @param obj The object to convert to JSON.
     * @return JSON string representation of obj.
     */
    public static String toJSON(final Object obj) {
        ObjectMapper mapper = new ObjectMapper();
        // ALWAYS writes null fields as JSON null instead of leaving them out.
        mapper.setSerializationInclusion(JsonInclude.Include.ALWAYS);
        String json = null;
        try {
            // Returns null when serialization fails; only the exception message is logged.
            json = mapper.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            Log.d(TAG, e.getMessage());
        }

        return json;
    }

    /**
     * Gets the log tag.
     *
     * @return the TAG.
     */
    public static String getTag() {
        return TAG;
    }

    /**
     * Gets the gcm property id.
     *
     * @return the GCM_PROPERTY_REG_ID.
     */
    public static String getGcmPropertyRegId() {
        return GCM_PROPERTY_REG_ID;
    }

    /**
     * Gets the GCM extra message.
     *
     * @return the GCM_EXTRA_MESSAGE.
     */
    public static String getGcmExtraMessage() {
        return GCM_EXTRA_MESSAGE;
    }
}
