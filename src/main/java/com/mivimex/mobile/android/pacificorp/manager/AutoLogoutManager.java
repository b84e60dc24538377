/*
 * Counts down an idle session and reports expiry through the isSessionExpired LiveData. init
 * stores the timeout, and enterView restarts a CountDownTimer while the user is logged in. Ticks
 * record the seconds left, and at zero startLogout sets the flag to true. saveSessionTimeStamp and
 * resumeWithExpiredSession measure time spent away against those seconds.
 */
package com.mivimex.mobile.android.pacificorp.manager;

import android.os.CountDownTimer;

import androidx.lifecycle.MutableLiveData;

import com.mivimex.mobile.android.pacificorp.util.SharedPreferencesUtil;

import java.util.Date;

public class AutoLogoutManager {
    /**
     * Created on the first restart and reused afterwards, so init has to run before that restart;
     * a later init doesn't change the timer's length.
     */
    private static CountDownTimer timer;
    private static AutoLogoutManager singleton;
    private static int sessionTimeoutInSeconds;
    public MutableLiveData<Boolean> isSessionExpired;
    /**
     * Stays 0 until the first tick.
     */
    private long secondsLeft;
    private final String SESSION_TIMESTAMP_KEY = "SessionTimestamp";

    private AutoLogoutManager() {
        // Singleton; use getInstance()
        isSessionExpired = new MutableLiveData<>();
        isSessionExpired.setValue(false);
    }

    public static synchronized AutoLogoutManager getInstance() {
        if (singleton == null)
            singleton = new AutoLogoutManager();

        return singleton;
    }

    private CountDownTimer makeTimer(int secondsToEnd) {
        return new CountDownTimer(secondsToEnd * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 4,999 ms left records 4 seconds.
                secondsLeft = millisUntilFinished / 1000;
            }

            @Override
            public void onFinish() {
                startLogout();
            }
        };
    }

    public void startLogout() {
        isSessionExpired.setValue(true);
    }

    private synchronized void restartCounter() {
        // Any running count is cancelled before start, so the countdown begins again from the full
        // timeout.
        stopCounter();
        if (timer == null)
            timer = makeTimer(sessionTimeoutInSeconds);
        timer.start();
    }

    private synchronized void stopCounter() {
        if (timer != null)
            timer.cancel();
    }

    public synchronized void init(int secondsToEnd) {
        sessionTimeoutInSeconds = secondsToEnd;
    }

    public synchronized void finishLogOut() {
        stopCounter();
        isSessionExpired.setValue(false);
    }

    public synchronized void enterView() {
        if (UserManager.getInstance().isLoggedIn())
            AutoLogoutManager.getInstance().restartCounter();
    }

    private long getCurrentTimeInSeconds() {
        return new Date().getTime() / 1000;
    }

    public void saveSessionTimeStamp() {
        if (UserManager.getInstance().isLoggedIn()) {
            // If user is logged in, cache the current time
            SharedPreferencesUtil.putLong(SESSION_TIMESTAMP_KEY, getCurrentTimeInSeconds());
        } else {
            // Remove any time stamp that may have previously been saved
            SharedPreferencesUtil.uncache(SESSION_TIMESTAMP_KEY);
        }
    }

    public boolean resumeWithExpiredSession() {
        // Returns whether the time since the saved timestamp exceeds the remaining session time.
        long timestamp = SharedPreferencesUtil.getLong(SESSION_TIMESTAMP_KEY, 0);
        // A timestamp of 0 means none was saved
        if (timestamp == 0)
            return false;
        // Example: a timestamp saved at 1,000 s and a resume at 1,130 s with 120 s left give 130 >
        // 120, so the session counts as expired. The key is then removed, so a second call returns
        // false.
        long secondsAway = getCurrentTimeInSeconds() - timestamp;
        SharedPreferencesUtil.uncache(SESSION_TIMESTAMP_KEY);

        return secondsAway > secondsLeft;
    }
}
