/*
 * Shows slide images one at a time in a ViewFlipper, starting with a centred spinner as its only
 * child. downloadSlides either rebuilds the children from bitmaps the shared SlideManager already
 * holds, or starts a download. That download's callbacks clear the spinner on the first new bitmap
 * and append each bitmap as it arrives, and on failure they replace the children with the optional
 * initialSrc image. Touches go through a GestureDetector driven by the CarouselController, which
 * also runs automatic flipping.
 */
package com.caltavik.sdkcore.ui.widget.carousel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.caltavik.sdkcore.R;
import com.caltavik.sdkcore.ui.widget.carousel.controller.CarouselController;
import com.caltavik.sdkcore.ui.widget.carousel.listener.CarouselClickListener;
import com.caltavik.sdkcore.ui.widget.carousel.listener.SlideDownloadListener;
import com.caltavik.sdkcore.ui.widget.carousel.listener.SlideManagerListener;

import java.util.List;

/**
 * A generic object for flipping between many views (in this case images). Gestures are handled by its
 * controller, and images can be loaded from an external URL. Downloaded slides are kept by the SlideManager
 * and reused, so they are only downloaded when nothing has been cached before.
 */
public class Carousel extends ViewFlipper {

    protected CarouselController controller;
    protected CarouselClickListener clickListener;
    /**
     * Notified when a new image is available
     */
    protected SlideDownloadListener slideDownloadListener;

    /**
     * Drawable resource id from the initialSrc attribute, 0 when absent or when the view is built
     * in code; it is shown only after a failed download.
     */
    private int imageSrc;

    public Carousel(Context context) {
        super(context);
        init(context, null);
    }

    public Carousel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    private void init(Context context, AttributeSet attributeSet) {
        // The controller is also the gesture listener handed to the GestureDetector below, so
        // touch gestures reach it through onTouch.
        controller = new CarouselController(this, 100, 5);
        final GestureDetector gestureDetector = new GestureDetector(context, controller);
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns the inverse of the detector's result: events the detector handled return
                // false and go on to the view's own touch handling, while events it did not handle
                // are consumed here.
                return !gestureDetector.onTouchEvent(event);
            }
        });

        addProgressSpinner(context);
        if(attributeSet != null) {
            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.Carousel);

            try {
                imageSrc = a.getResourceId(R.styleable.Carousel_initialSrc, 0);
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * The spinner is 48dp converted to pixels (96 px at density 2.0), centred in a full-size
     * RelativeLayout and tinted with the progressSpinner colour. It stays the first child until
     * refresh, a first new bitmap or a failure calls removeAllViews.
     */
    private void addProgressSpinner(Context context) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        int spinnerSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams loadingViewLayout = new RelativeLayout.LayoutParams(spinnerSize, spinnerSize);
        loadingViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setLayoutParams(loadingViewLayout);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.progressSpinner), android.graphics.PorterDuff.Mode.SRC_ATOP);

        relativeLayout.addView(progressBar);
        addView(relativeLayout);
    }

    public void setClickListener(CarouselClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public CarouselClickListener getClickListener() {
        return clickListener;
    }

    /**
     * Declares Exception, so each caller shown wraps it in a try block; images fill the flipper
     * and are cropped from the centre to cover it.
     */
    protected void addImage(Bitmap bitmap) throws Exception {
        ImageView imageView = new ImageView(getContext());
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        imageView.setImageBitmap(bitmap);
        addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void addImage(int drawable) {
        ImageView imageView = new ImageView(getContext());
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        imageView.setImageResource(drawable);
        addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Refresh the contents of the carousel for any new images that might have been downloaded
     */
    public void refresh() {
        // Clearing first also removes the spinner; bitmaps come back in the order SlideCache
        // stored them, and a null list leaves the carousel empty.
        removeAllViews();
        List<Bitmap> images = SlideManager.getInstance().getBitmaps();
        if (images != null) {
            for(Bitmap bmp: images) {
                try {
                    addImage(bmp);
                } catch (Exception e) {}
            }
        }
    }

    public void startAutoFlipping() {
        if (this.getChildCount() > 0) {
            controller.startAutoFlipping();
        }
    }

    /**
     * Downloads an array of slide image bitmaps from an external URL.
     * @param url Location of the slide metadata
     * @param append Changes the name with a particular suffix. This lets you load slides that fit the screen's resolution.
     */
    public void downloadSlides(String url, String append, SlideDownloadListener slideDownloadListener) {
        // A null listener keeps the one from an earlier call, so repeat requests can pass null.
        if(slideDownloadListener != null) {
            this.slideDownloadListener = slideDownloadListener;
        }

        // Read from cache
        if(SlideManager.getInstance().hasSlideBitmaps()) {
            refresh();
            startAutoFlipping();
            if (this.slideDownloadListener != null) {
                this.slideDownloadListener.onNewSlideDownloaded();
            }
        } else {
            // The manager calls firstBitmapDownloaded just before the first new bitmap's
            // onDownloadProgress, so the spinner is removed right before that image is added.
            // downloadFromUrl also reports onDownloadFailure at once when a download is already
            // running or coverage is insufficient.
            SlideManager.getInstance().downloadFromUrl(getContext(), url, append, new SlideManagerListener() {
                @Override
                public void onDownloadProgress(Bitmap bitmap) {
                    try {
                        addImage(bitmap);
                        Carousel.this.slideDownloadListener.onNewSlideDownloaded();
                    } catch(Exception e) {

                    }
                }

                @Override
                public void onDownloadFailure() {
                    // Removes every child present, spinner included, then shows the initialSrc
                    // image, or leaves the carousel empty when none was set.
                    removeAllViews();
                    if(imageSrc != 0) {
                        addImage(imageSrc);
                    }
                    if (Carousel.this.slideDownloadListener != null) {
                        Carousel.this.slideDownloadListener.onMetadataDownloadFailure();
                    }

                }

                @Override
                public void firstBitmapDownloaded() {
                    removeAllViews();
                }
            });
        }

    }
}
