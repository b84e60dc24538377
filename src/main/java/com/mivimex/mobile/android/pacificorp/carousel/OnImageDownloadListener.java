/*
 * Receives the end of a SlideCache round: some images ready, or none.
 */
package com.mivimex.mobile.android.pacificorp.carousel;

public interface OnImageDownloadListener {
    void onImagesDownloaded();
    void onImageDownloadError();
}
