package com.caltavik.sdkcore.ui.widget.carousel.listener;

/**
 * Told when the user taps the carousel. The position is that of the slide shown, which also
 * indexes SlideManager.getSlideEntry for slides loaded from metadata.
 */
public interface CarouselClickListener {
    void onSlideClicked(int position);
}
