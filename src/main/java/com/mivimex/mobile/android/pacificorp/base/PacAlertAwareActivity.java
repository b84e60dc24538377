/*
 * Tracks which activities are started and sends incoming alerts to the unread-notification
 * handling, guarded by one shared popup flag. onStart adds the activity to a static list and
 * onStop removes it, so isAppInForeground is true while at least one activity sits between those
 * calls.
 */
package com.mivimex.mobile.android.pacificorp.base;

import android.app.Activity;

import com.mivimex.mobile.android.pacificorp.manager.NotificationsManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Activity class which tracks the activities in the foreground and handles incoming alerts.
 */
public abstract class PacAlertAwareActivity extends PacBaseActivity {
    protected static ArrayList<Activity> activitiesInForeground = new ArrayList<>();

    /**
     * This flag is static and shared by all activities. Once it is true, later calls to
     * showUnreadNotificationsAlert return early.
     */
    public static AtomicBoolean hasOpenPopupMessage = new AtomicBoolean(false);


    @Override
    protected void onStart() {
        super.onStart();
        activitiesInForeground.add(this);
    }

    public static boolean isAppInForeground() {
        return activitiesInForeground.size() > 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
        activitiesInForeground.remove(this);
    }

    public void onAlert(String message) {
        showUnreadNotificationsAlert(message);
    }

    /**
     * Clears the unread alert unless a popup message is already open.
     */
    public void showUnreadNotificationsAlert(String message) {
        // getAndSet reads and sets the flag in one atomic step. Of two concurrent callers, only
        // the one that saw false goes on to clear the alert.
        boolean blockForSameType = hasOpenPopupMessage.getAndSet(true);
        if(blockForSameType) return;

        NotificationsManager.clearUnreadAlert();
    }
}
