/*
 * Shows slide views in a ViewFlipper and moves forward or back with sliding animations when the
 * user flings, when CarouselTimer fires, or when swipeRight and swipeLeft are called. Each move
 * updates the attached BreadCrumbs. A single tap opens the displayed slide's link from SlideCache
 * in the web view fragment through the NavController. createFromSlides adds one child per cached
 * slide in list order, so a child's index is also its slide index. setBreadCrumbs must come before
 * any child is added, and setNavController before a tap can navigate.
 */
package com.mivimex.mobile.android.pacificorp.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.navigation.NavController;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacBaseActivity;
import com.mivimex.mobile.android.pacificorp.fragment.WebViewFragment;
import com.mivimex.mobile.android.pacificorp.model.news.PacSlide;
import com.mivimex.mobile.android.pacificorp.util.ClickThrottling;

import java.util.ArrayList;
import java.util.List;

public class Carousel extends ViewFlipper {
    private BreadCrumbs breadCrumbs;
    private CarouselTimer carouselTimer;
    private Context context;
    private Animation mInFromRight;
    private Animation mInFromLeft;
    private Animation mOutToRight;
    private Animation mOutToLeft;
    /**
     * Links in the order their views were added, so index i belongs to child i.
     */
    private List<String> childOnClickUrls;
    private NavController navController;

    /**
     * Distances are in pixels and velocities in pixels per second, as GestureDetector reports
     * them.
     */
    private class CustomGestureDetector implements GestureDetector.OnGestureListener {

        private final int SWIPE_MIN_DISTANCE = 120;
        private final int SWIPE_MAX_OFF_PATH = 250;
        private final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onDown(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling that drifts more than 250 px vertically changes nothing.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                return false;
            }

            // A finger moving left advances to the next slide. Example: from x=400 to x=200 at
            // -1500 px/s, the distance 200 beats 120 and the speed beats 200, so swipeRight runs.
            // Both branches first make the timer skip its next tick.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                ignoreAutoSwipe();
                swipeRight();
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                ignoreAutoSwipe();
                swipeLeft();
            }

            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {
        }

        @Override
        public boolean onScroll(MotionEvent event, MotionEvent event2, float x, float y) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // Done before the throttle check, so even a throttled tap makes the timer skip its
            // next swipe.
            ignoreAutoSwipe();

            if (!ClickThrottling.allowClick()) {
                return true;
            }

            // The displayed child index is used as a SlideCache index, which matches only while
            // the children were built from that list in order.
            String link = SlideCache.getInstance().getClickableLink(getDisplayedChild());
            String flurryEventName = context.getString(R.string.flurry_event_view_carousel_news_item);
            if(link != null) {
                navController.navigate(R.id.webViewFragment, WebViewFragment.newInstanceBundle(link, flurryEventName, ""));
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent event) { }
    }

    public Carousel(Context context) {
        super(context);
        init(context);
    }

    public Carousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        // Offsets are fractions of the parent's width: +1.0 starts one full width to the right, so
        // the incoming view slides in from off screen.
        mInFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

        mInFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

        mOutToRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

        mOutToLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

        // Integer division: an animation_time of 900 gives 300 ms per transition.
        int duration = this.getResources().getInteger(R.integer.animation_time)/3;
        mInFromRight.setDuration(duration);
        mInFromLeft.setDuration(duration);
        mOutToRight.setDuration(duration);
        mOutToLeft.setDuration(duration);

        AccelerateInterpolator ai = new AccelerateInterpolator();
        mInFromRight.setInterpolator(ai);
        mInFromLeft.setInterpolator(ai);
        mOutToRight.setInterpolator(ai);
        mOutToLeft.setInterpolator(ai);

        final GestureDetector gestureDetector = new GestureDetector(context, new Carousel.CustomGestureDetector());

        // Returns the opposite of the detector's answer, so events the callbacks report as
        // unhandled, including the initial down, are consumed here and the carousel keeps
        // receiving the rest of the gesture.
        View.OnTouchListener gestureListener = (v, event) -> {
            if (gestureDetector.onTouchEvent(event)) {
                return false;
            } else {
                return true;
            }
        };

        setOnTouchListener(gestureListener);
    }

    public void setBreadCrumbs(BreadCrumbs bc) {
        breadCrumbs = bc;
    }

    private void ignoreAutoSwipe(){
        if (carouselTimer != null) {
            carouselTimer.ignoreNextEvent();
        }
    }

    /**
     * Named for the finger's direction in onFling: the new slide enters from the right and the old
     * one leaves left, and ViewFlipper wraps from the last child to the first.
     */
    public void swipeRight() {
        setInAnimation(mInFromRight);
        setOutAnimation(mOutToLeft);
        showNext();
        updateBreadCrumbs();
    }

    /**
     * Mirror of swipeRight, moving to the previous child and wrapping from the first to the last.
     */
    public void swipeLeft() {
        setInAnimation(mInFromLeft);
        setOutAnimation(mOutToRight);
        showPrevious();
        updateBreadCrumbs();
    }

    private void updateBreadCrumbs() {
        if (breadCrumbs != null) breadCrumbs.setSelectedItem(this.getDisplayedChild());
    }

    /**
     * Keeps the crumbs shown or hidden together with the carousel.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (breadCrumbs != null) breadCrumbs.setVisibility(visibility);
    }

    /**
     * Every added child resets the display to the first slide and resizes the crumb row to the new
     * child count, which needs breadCrumbs already set.
     */
    @Override
    public void addView(View view, ViewGroup.LayoutParams params) {
        super.addView(view, params);
        int total = this.getChildCount();
        if (total > 0) {
            setDisplayedChild(0);
            breadCrumbs.setCrumbCount(total);
            breadCrumbs.setSelectedItem(0);
        }
    }

    public void addView(View view, String link) {
        if(childOnClickUrls == null) {
            childOnClickUrls = new ArrayList<>();
        }

        // The link is stored before the view is added so both stay aligned; a null link keeps its
        // place, and getCurrentViewUrl returns null for that slide.
        childOnClickUrls.add(link);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public String getCurrentViewUrl(){
        final int currentIndex = this.getDisplayedChild();
        // The list is created only by addView(View, String), so this needs at least one such call
        // first.
        if(currentIndex >=0 && currentIndex < childOnClickUrls.size()) {
            return childOnClickUrls.get(currentIndex);
        } else {
            return null;
        }
    }

    public void createFromSlides(PacBaseActivity activity, int width, int height) {

        // Builds once: a carousel that already has children is left as is, even if the cache has
        // changed since.
        if (this.getChildCount() > 0) return;
        if (activity == null) return;

        List<PacSlide> slides = SlideCache.getInstance().getSlides();

        for(PacSlide slide : slides) {
            View childView = activity.getLayoutInflater().inflate(R.layout.clickable_carousel_image, null);
            ImageView imgView = (ImageView)childView.findViewById(R.id.image);
            SlideCache.getInstance().fillImageViewBySlide(slide, imgView, width, height);
            // Goes through addView(View, String), so each slide's link is recorded and the crumbs
            // are resized on every iteration.
            addView(childView, slide.getLink());
        }
    }

    public void startAutoFlipping() {
        int secondsBetweenSwipes = this.getResources().getInteger(R.integer.seconds_between_view_flips);
        carouselTimer = new CarouselTimer(this, secondsBetweenSwipes);
        carouselTimer.start();
    }

    public NavController getNavController() {
        return navController;
    }

    public void setNavController(NavController navController) {
        this.navController = navController;
    }
}
