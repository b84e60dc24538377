package com.caltavik.sdkcore.ui.widget.carousel.listener;

import android.graphics.Bitmap;

/**
 * Told by SlideManager, on the UI thread, about each slide bitmap, the first new one, and a
 * failed download.
 */
public interface SlideManagerListener {
    void onDownloadProgress(Bitmap bitmap);

    void onDownloadFailure();

    void firstBitmapDownloaded();
}
