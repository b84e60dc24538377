/*
 * Fetches the carousel feed through the news service and downloads each article's image on its own
 * AsyncTask. It keeps the decoded bitmaps keyed by URL, plus a list of slides pairing image URL
 * with link. A per-round counter tracks outstanding downloads. When the counter reaches zero, the
 * listener hears success if any bitmap is cached, otherwise an error. One shared instance lets
 * Carousel read the same slides by index, and isDownloading keeps a second round from starting
 * while one runs.
 */
package com.mivimex.mobile.android.pacificorp.carousel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.mivimex.mobile.android.pacificorp.manager.ConfigurationManagerAdapter;
import com.mivimex.mobile.android.pacificorp.manager.StitchClientRequestFactory;
import com.mivimex.mobile.android.pacificorp.model.news.PacSlide;
import com.mivimex.mobile.android.pacificorp.service.error.ServiceRequestErrorHandler;
import com.mivimex.mobile.android.pacificorp.service.news.Article;
import com.mivimex.mobile.android.pacificorp.service.news.Feed;
import com.mivimex.mobile.android.pacificorp.service.news.PacNewsServiceManager;
import com.mivimex.mobile.android.pacificorp.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SlideCache {

    /**
     * Replaced on every downloadImages call, even one that returns early, so the latest subscriber
     * gets the result of a round already running.
     */
    private OnImageDownloadListener listener;
    private HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    private List<PacSlide> slides = new ArrayList<>();
    /**
     * Set per round to the feed's article count and counted down once per image, whether or not it
     * succeeded.
     */
    private AtomicInteger remainingDownloads;
    private AtomicBoolean isDownloading = new AtomicBoolean(false);

    private static SlideCache singleton;

    public static synchronized SlideCache getInstance() {
        if (singleton == null) {
            singleton = new SlideCache();
        }

        return singleton;
    }

    private SlideCache() { }

    private void finalizeDownloads() {
        // Cleared before the listener runs, so the listener may start a new round at once.
        isDownloading.set(false);

        if(listener == null)
        {
            return;
        }

        // Judged on the whole cache, which still holds bitmaps from earlier rounds unless
        // clearCache has run.
        if(bitmapCache.size() > 0) {
            listener.onImagesDownloaded();
        } else {
            listener.onImageDownloadError();
        }
    }

    private void downloadBitmap(String strURL, String clickableUrl) {
        // The trimmed URL is both the cache key and the slide's image value that
        // fillImageViewBySlide looks up.
        strURL = strURL.trim();
        Bitmap img = bitmapCache.get(strURL);
        if (img == null) {
            new ImageDownloader().execute(strURL, clickableUrl);
        } else {
            // A URL already cached is not fetched again; it counts toward the round but adds no
            // new slide.
            signalDownloadConclusion(strURL, clickableUrl, false);
        }
    }

    /**
     * Synchronized so conclusions add slides and count down one at a time; slides land in the
     * order downloads finish, not feed order.
     */
    private synchronized void signalDownloadConclusion(String url, String clickableUrl, boolean isSuccessful) {
        if (isSuccessful) {
            PacSlide slide = new PacSlide();
            slide.setImage(url);
            slide.setLink(clickableUrl);
            slides.add(slide);
        }

        // Example: three articles start the count at 3, and only the third conclusion, success or
        // not, reaches 0 and finalizes.
        if(remainingDownloads.decrementAndGet() == 0){
            finalizeDownloads();
        }
    }

    /**
     * Recycles every cached bitmap, so no ImageView may still draw one afterwards; the downloading
     * flag and listener stay as they are.
     */
    public void clearCache() {
        for (Bitmap bm : bitmapCache.values()) {
            if (bm != null) {
                bm.recycle();
            }
        }

        bitmapCache.clear();
        slides.clear();
    }

    public void downloadImages(OnImageDownloadListener subscribeListener) {
        listener = subscribeListener;

        // getAndSet checks and claims the flag in one step, so only one caller starts the request.
        if (isDownloading.getAndSet(true)) {
            return;
        }

        final String slidesRequest = StitchClientRequestFactory.makeSlidesRequest();
        PacNewsServiceManager
                .getInstance()
                .getService()
                .fetchCarouselItems(slidesRequest, new Callback<Feed>() {
                    @Override
                    public void success(Feed feed, Response response) {
                        try {
                            remainingDownloads = new AtomicInteger(feed.getArticleList().size());
                            // An empty feed has no download to finish, so it finalizes here.
                            if (feed.getArticleList().isEmpty()) {
                                finalizeDownloads();
                            }
                            for (Article article : feed.getArticleList()) {
                                downloadBitmap(ConfigurationManagerAdapter.getAbsoluteCarouselImageUrl(article.getImage()), article.getLink());
                            }
                        } catch (Exception se) {
                            Log.e("ifdebug", "Failed to get slide info");
                            finalizeDownloads();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        try {
                            new ServiceRequestErrorHandler("fetchCarouselItems", null, error, null).show();
                        } catch (Exception e) {
                            Log.e("ifdebug", "Failed to display error dialog");
                        }
                        // Runs whatever the dialog did, so a failed request still ends the round
                        // and frees the flag.
                        finalizeDownloads();
                    }
                });
    }

    /**
     * The live list, not a copy; clearCache and later rounds change what callers hold.
     */
    public List<PacSlide> getSlides() {
        return slides;
    }

    public void fillImageViewBySlide(PacSlide slide, ImageView img, int targetWidth, int targetHeight) {
        try {
            String url = slide.getImage();
            // A URL missing from the cache yields null, which clears the image view.
            img.setImageBitmap(bitmapCache.get(url));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ifdebug", "Bitmap is corrupted!");
        }
    }

    /**
     * Scales to targetWidth keeping the aspect ratio, then keeps the top targetHeight rows; note
     * height comes before width in the parameters. Example: 1000 x 800 into 500 x 300 gives ratio
     * 2, a 500 x 400 scale, then a 500 x 300 crop.
     */
    private Bitmap scaleBitmap(Bitmap bm, int targetHeight, int targetWidth) {
        float ratio = (float) bm.getWidth() / (float) targetWidth;

        if(ratio != 1) {
            bm = Bitmap.createScaledBitmap(bm, targetWidth, (int) (bm.getHeight() / ratio), true);
        }

        if(bm.getHeight() > targetHeight) {
            // The image is too high, crop off the bottom so it fits the target height
            bm = Bitmap.createBitmap(bm, 0, 0, targetWidth, targetHeight);
        }

        return bm;
    }

    public String getClickableLink(int index) {
        if(index < 0 || index >= slides.size()) {
            return null;
        }

        PacSlide slide = slides.get(index);

        if(slide == null) {
            return null;
        }

        return slide.getLink();
    }

    private class ImageDownloader extends AsyncTask<String, String, String> {
        private String imageUrl = null;
        private String linkUrl = null;
        private Bitmap bitmap = null;

        @Override
        protected String doInBackground(String... param) {
            // With the wrong parameter count imageUrl stays null, but onPostExecute still
            // concludes, so the round's count still reaches zero.
            if (param.length != 2) {
                return "no images to download";
            }

            imageUrl = param[0];
            linkUrl = param[1];
            URL url;
            try {
                url = new URL(imageUrl);
                try {
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    try {
                        conn.setDoInput(true);
                        conn.connect();
                        InputStream in = conn.getInputStream();
                        try {
                            // decodeStream returns null for data it cannot decode, which
                            // onPostExecute treats as a failed download.
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    // Connection and read errors are only logged: bitmap stays null and the task
                    // still returns "success", since onPostExecute judges by bitmap, not by this
                    // result.
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "malformed url";
            }

            return "success";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // An image that failed to download or decode adds no slide; the counted conclusion
                // finalizes once, on the main thread.
                if (bitmap == null) {
                    signalDownloadConclusion(imageUrl, linkUrl, false);
                    return;
                }
                bitmapCache.put(imageUrl, bitmap);
                signalDownloadConclusion(imageUrl, linkUrl, true);
            } catch (Exception ex) {
                ex.printStackTrace();
                signalDownloadConclusion(imageUrl, linkUrl, false);
            }
        }
    }
}
