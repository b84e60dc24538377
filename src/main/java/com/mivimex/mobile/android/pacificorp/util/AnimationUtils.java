/*
 * Fades views in and out and schedules delayed work, using two static durations that the setters
 * change for every later call. Each fade ends with a visibility change posted through a Handler on
 * the calling thread's looper, so these methods must run on a looper thread such as the main
 * thread.
 */
package com.mivimex.mobile.android.pacificorp.util;

import android.os.Handler;
import android.view.View;

public class AnimationUtils {
    private static int longAnimationTime = 500;
    private static int shortAnimationTime = 200;

    private static Handler handler;

    public static void setShortAnimationTime(int time){
        shortAnimationTime = time;
    }

    public static void setLongAnimationTime(int time){
        longAnimationTime = time;
    }

    private static void updateVisibility(final View view, int time, final int visibility) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.setVisibility(visibility);
                }
            }
        }, time);
    }

    public static void fadeIn(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1).setDuration(shortAnimationTime);
            updateVisibility(view, shortAnimationTime, View.VISIBLE);
        }
    }

    public static void fadeOut(View view) {
        if (view != null) {
            view.animate().alpha(0).setDuration(shortAnimationTime);
            // Alpha 0 alone leaves the view taking layout space and touches, so it is set GONE
            // once the fade has run.
            updateVisibility(view, shortAnimationTime, View.GONE);
        }
    }

    /**
     * Runs the runnable after longAnimationTime on one lazily created shared Handler; a null
     * runnable is ignored.
     */
    public static void postAnimation(Runnable runnable){
        if(handler == null){
            handler = new Handler();
        }
        if(runnable != null){
            handler.postDelayed(runnable, longAnimationTime);
        }
    }
}
