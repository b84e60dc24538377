package com.mivimex.mobile.core.util.networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivimex.mobile.android.pacificorp.util.Log;

/**
 * Provides methods to obtain connectivity status.
 */
public final class ConnectivityStatus {

    /**
     * Determines whether data coverage is sufficient by examining the
     * current network status via {@link ConnectivityManager}.
     *
     * @param context Application context.
     *
     * @return true if any network is connected; false otherwise.
     */
    public static boolean isCoverageSufficient(Context context) {
        // Any exception, such as a null context or a null network list, is logged and reported as
        // no coverage.
        try {
            ConnectivityManager cm =
                    (ConnectivityManager)context.getSystemService(
                            Context.CONNECTIVITY_SERVICE
                    );
            NetworkInfo[] infoList = cm.getAllNetworkInfo();
            // Returns on the first connected network; an empty list falls through to false.
            for (NetworkInfo info : infoList) {
                if (info.isConnected()) {
                    return true;
                }
            }
        } catch(Exception e) {
            Log.e(
                    "ConnectivityStatus#isCoverageSufficient",
                    "Could not determine network coverage.",
                    e);
        }
        return false;
    }
}
