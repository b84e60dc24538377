/*
 * Tracks one logged-in session with an inactivity timeout. login stores the timeout and starts a
 * delayed logout runnable, and each resetTimer records the current time and pushes that runnable
 * back by the full interval. Callers can poll isLoginExpired against the last recorded time or
 * wait for the runnable to fire; firing does not clear loggedIn, only logout does.
 */
package com.caltavik.sdkcore.manager;

import android.os.Handler;

import java.sql.Timestamp;
import java.util.Date;

public class LoginManager {

    private static final int MILLISECONDS_PER_MINUTE = 1000*60;
    private static LoginManager instance;

    private long interval;
    private Timestamp timeStamp;
    private boolean loggedIn;


    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }


    public void login (int logoutTimer) {
        // Converts minutes to milliseconds; the product is computed in int before widening, e.g. 5
        // gives 300000.
        interval = logoutTimer * MILLISECONDS_PER_MINUTE;
        loggedIn = true;
        resetTimer();
    }

    Handler handler = new Handler();
    Runnable runnable;

    private void setupHandler() {
        // Removing the callback first leaves at most one pending logout, so each reset restarts
        // the whole countdown.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, interval);
    }

    public void logout() {
        loggedIn = false;
        handler.removeCallbacks(runnable);
    }

    public void resetTimer() {
        Date date = new Date();
        this.timeStamp = new Timestamp(date.getTime());

        if (isLoggedIn()) {
            setupHandler();
        }
    }

    public boolean isLoggedInAndResetTimer() {
        //No point in running this method if we weren't thought of as logged in
        if (isLoggedIn()) {
            resetTimer();
        }

        return loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isLoginExpired() {
        Date date = new Date();
        // True once the last reset is older than now minus interval, e.g. a reset 6 minutes ago
        // with a 5-minute interval.
        return timeStamp.before(new Timestamp(date.getTime() - interval));
    }

    public void setLogoutRunnable(Runnable runnable) {
        this.runnable = runnable;
    }
}
