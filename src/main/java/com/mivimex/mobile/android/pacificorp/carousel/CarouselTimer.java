/*
 * Calls carousel.swipeRight on a Handler once per interval until stop. ignoreNextEvent lets one
 * tick pass without a swipe.
 */
package com.mivimex.mobile.android.pacificorp.carousel;

import android.os.Handler;

public class CarouselTimer {

    private int milliseconds;
    private Carousel carousel;
    private Handler handler;
    private Runnable runnable;
    private boolean ignoreNextEventFlag = false;

    public CarouselTimer(Carousel carousel, int seconds) {
        this.carousel = carousel;
        milliseconds = seconds * 1000;

        stop();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so start must run on a thread that has
     * one.
     */
    public void start() {
        runnable = new Runnable() {
            public void run() {
                // A skipped tick still reposts, so after a tap the next automatic swipe comes one
                // to two intervals later.
                if(ignoreNextEventFlag) {
                    ignoreNextEventFlag = false;
                } else {
                    carousel.swipeRight();
                }

                handler.postDelayed(this, milliseconds);
            }
        };

        handler = new Handler();
        handler.postDelayed(runnable, milliseconds);
    }

    public void ignoreNextEvent(){
        ignoreNextEventFlag = true;
    }

    public void stop() {
        if(handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        handler = null;
        runnable = null;
    }
}
