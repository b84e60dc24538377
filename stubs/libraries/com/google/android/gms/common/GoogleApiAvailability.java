/*
 * Stand-in for GoogleApiAvailability of Google Play services (com.google.android.gms:play-services-base).
 * The real class asks the Google Play services app of the device, which this host has not. The
 * services the app checks for are the push services, and those are the on-device stand-in of
 * Firebase Cloud Messaging (stubs/libraries/com/google/firebase/messaging), which is always there:
 * so the check answers SUCCESS. Only the members the app calls; ConnectionResult is the real one
 * (play-services-basement).
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Errors a user can fix by installing, updating or enabling the services.
     */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    /**
     * A plain dialog naming the error; it does not start anything when closed.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (" + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
