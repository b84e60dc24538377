package com.caltavik.sdkcore.ui.widget.carousel.controller;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.caltavik.sdkcore.ui.widget.carousel.Carousel;

/**
 * Handles the gestures of a Carousel: a horizontal swipe longer than the minimum distance shows
 * the next or previous slide, a tap reports the shown slide to the carousel's click listener, and
 * auto flipping shows the next slide every few seconds.
 */
public class CarouselController implements GestureDetector.OnGestureListener {
    private final Carousel carousel;
    private final int swipeMinDistance;
    private final int flipIntervalSeconds;

    public CarouselController(Carousel carousel, int swipeMinDistance, int flipIntervalSeconds) {
        this.carousel = carousel;
        this.swipeMinDistance = swipeMinDistance;
        this.flipIntervalSeconds = flipIntervalSeconds;
    }

    public void startAutoFlipping() {
        carousel.setFlipInterval(flipIntervalSeconds * 1000);
        carousel.startFlipping();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // false makes the carousel's touch listener consume the gesture, so the rest of it arrives.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (carousel.getClickListener() != null) {
            carousel.getClickListener().onSlideClicked(carousel.getDisplayedChild());
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        float distance = e2.getX() - e1.getX();
        if (Math.abs(distance) < swipeMinDistance) {
            return false;
        }
        // A swipe to the left shows the next slide, to the right the previous one. The auto-flip
        // timer restarts from the slide chosen.
        boolean flipping = carousel.isFlipping();
        carousel.stopFlipping();
        if (distance < 0) {
            carousel.showNext();
        } else {
            carousel.showPrevious();
        }
        if (flipping) {
            carousel.startFlipping();
        }
        return true;
    }
}
