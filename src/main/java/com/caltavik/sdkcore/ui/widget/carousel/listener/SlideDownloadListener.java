package com.caltavik.sdkcore.ui.widget.carousel.listener;

/**
 * Told by a Carousel when a downloaded slide has been added, or when the slides could not be
 * downloaded.
 */
public interface SlideDownloadListener {
    void onNewSlideDownloaded();

    void onMetadataDownloadFailure();
}
