/*
 * Main-thread callback that receives the download's success or failure flag.
 */
package com.mivimex.mobile.android.pacificorp.pdfdwnldtask;

public interface PdfDownloadTaskListener {
    void onPdfDownloadComplete(Boolean result);
}
