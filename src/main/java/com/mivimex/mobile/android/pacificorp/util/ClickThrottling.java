/*
 * Rejects any click within 400 ms of the last allowed one, across all callers, because the time is
 * static.
 */
package com.mivimex.mobile.android.pacificorp.util;

import android.os.SystemClock;

public final class ClickThrottling {

    private static final long THRESHOLD = 400;

    private static long mLastClickTime;

    public static boolean allowClick() {
        if (SystemClock.elapsedRealtime() - mLastClickTime < THRESHOLD) {
            return false;
        }
        // Rejected clicks don't restart the window: allowed at 1000, rejected at 1300, allowed
        // again at 1400.
        mLastClickTime = SystemClock.elapsedRealtime();
        return true;
    }
}
