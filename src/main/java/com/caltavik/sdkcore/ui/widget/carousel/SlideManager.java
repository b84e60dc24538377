package com.caltavik.sdkcore.ui.widget.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mivimex.mobile.core.util.networking.ConnectivityStatus;
import com.caltavik.sdkcore.ui.widget.carousel.listener.SlideManagerListener;
import com.caltavik.sdkcore.ui.widget.carousel.model.SlideEntries;
import com.caltavik.sdkcore.ui.widget.carousel.model.SlideEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A global manager for the Carousel. This utilizes an AsyncTask to download slide metadata stored as JSON,
 * followed by each individual slide, providing feedback to the UI as each slide is completed.
 *
 * Metadata is stored as SlideEntries.
 *
 * Carousels send a downloadSlides request to the slide manager, in which they provide a callback handler
 * for when a new slide is decoded and added to the Carousel view. This handler is called from onProgressUpdate()
 * before onPostExecute is eventually called.
 *
 * It's possible for a Carousel to request a slide download after slides have already been loaded in a previous Activity. This
 * condition is checked with hasSlideBitmaps in SlideCache.
 */
public class SlideManager {

    private static SlideManager instance;
    protected ObjectMapper mapper;

    protected SlideCache slideCache;
    protected String appension;
    protected SlideManagerListener listener;
    protected AtomicBoolean isDownloading;

    private boolean error;

    private SlideManager() {
        slideCache = new SlideCache();
        isDownloading = new AtomicBoolean(false);
        mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    public static synchronized SlideManager getInstance() {
        if(instance == null) {
            instance = new SlideManager();
        }

        return instance;
    }

    public synchronized boolean hasSlideBitmaps() {
        return slideCache.hasSlideBitmaps();
    }

    /**
     * Instantiates SlideBatchDownloader to download slide metadata as JSON. This then updates to retrieve individual images.
     * @param url Location of the slide metadata
     * @param appension Suffix inserted before each image's file extension
     * @param listener Receives the download callbacks
     */
    public void downloadFromUrl(Context context, String url, String appension, SlideManagerListener listener) {
        //Setting active slide listener
        if(appension != null) {
            this.appension = appension;
        }

        if(listener != null) {
            this.listener = listener;
        }

        // A download already in progress or insufficient coverage is reported as a failure
        boolean downloading = isDownloading.getAndSet(true);
        if(!downloading && ConnectivityStatus.isCoverageSufficient(context)) {
            error = true;

            SlideBatchDownloader downloadTask = new SlideBatchDownloader();
            downloadTask.execute(url);
        } else {
            isDownloading.set(downloading);
            this.listener.onDownloadFailure();
        }
    }

    public synchronized List<Bitmap> getBitmaps() {
        return slideCache.getBitmaps();
    }

    public SlideEntry getSlideEntry(int i) {
        if(i >= 0 && slideCache != null && slideCache.getMetadata() != null && i < slideCache.getMetadata().size()) {
            return slideCache.getMetadata().get(i);
        }

        return null;
    }

    class SlideBatchDownloader extends AsyncTask<String, Bitmap, Boolean> {
        // Set when a bitmap is added to a cache that had none yet
        private boolean initialImageDownloaded;

        protected String downloadMetadata(String downloadUrl) {
            try {
                URL url = new URL(downloadUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = null;
                try {
                    connection.setDoInput(true);
                    connection.connect();

                    String line;
                    StringBuilder jsonString = new StringBuilder("");

                    inputStream = connection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    while((line = bufferedReader.readLine()) != null) {
                        jsonString.append(line);
                    }

                    return jsonString.toString();
                } finally {
                    if(inputStream != null) {
                        inputStream.close();
                    }
                    connection.disconnect();
                }
            } catch(Exception e) {
                return null;
            }
        }

        protected Bitmap downloadBitmap(String downloadUrl) {
            try {
                URL url = new URL(downloadUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                InputStream inputStream = null;
                try {
                    connection.setDoInput(true);
                    connection.connect();

                    inputStream = connection.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    return bitmap;
                } finally {
                    if(inputStream != null) {
                        inputStream.close();
                    }
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Downloads the slide metadata, then each slide bitmap, reusing bitmaps that are already cached
         * in case somebody left the page and came back. Every bitmap is published as progress.
         * @param strings the metadata URL as the first element
         */
        @Override
        protected Boolean doInBackground(String... strings) {
            //grab the metadata associated with the slideshow
            String metadata = downloadMetadata(strings[0]);
            if(metadata == null) {
                return false;
            }

            SlideEntries entries = null;
            try {
                entries = mapper.readValue(metadata, SlideEntries.class);
            } catch (IOException e) {
                // unparseable metadata leaves entries null
            }
            Bitmap bmp;

            if(entries != null) {
                for (SlideEntry entry : entries) {
                    if(appension != null) {
                        int lastDot = entry.getImage().lastIndexOf('.');

                        //update filename with a resolution-specific endtag (like _hdpi.jpg).
                        entry.setImage(new StringBuilder(entry.getImage()).insert(lastDot, appension).toString());
                    }
                    // reuse the cached bitmap if it exists already
                    if(slideCache.hasSlideBitmap(entry)) {
                        bmp = slideCache.getSlideBitmap(entry);
                    } else {
                        bmp = downloadBitmap(entry.getImage());

                        if(bmp != null) {
                            if(!slideCache.hasSlideBitmaps()) {
                                initialImageDownloaded = true;
                            }

                            slideCache.addSlide(entry, bmp);
                        }
                    }

                    this.publishProgress(bmp);
                }
            }

            return true;
        }

        /**
         * The image may occasionally be null if a URL of an inaccessible website is provided. Also notifies the
         * listener when the initial image is downloaded.
         */
        @Override
        protected void onProgressUpdate(Bitmap... fractions) {
            super.onProgressUpdate(fractions);

            Bitmap bitmap = fractions[0];

            if(bitmap != null) {
                if(initialImageDownloaded) {
                    error = false;
                    listener.firstBitmapDownloaded();
                    initialImageDownloaded = false;
                }

                listener.onDownloadProgress(bitmap);
            }
        }

        /**
         * Runs on the UI thread, where the Carousel is informed of a failure if the metadata could not be
         * downloaded or no new slide bitmap arrived.
         *
         * @param result whether the metadata was downloaded
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if(!result || error) {
                listener.onDownloadFailure();
            }

            isDownloading.set(false);
        }
    }
}
