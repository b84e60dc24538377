package com.dalvito.android.cfgmgr.service;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a text file with an HTTP GET on a background thread. The etag of the copy already
 * held is sent as If-None-Match, so an unchanged file comes back as 304 without a body. The
 * listener is called on the main thread.
 */
public class Downloader {

    private static final int TIMEOUT_MILLIS = 30000;

    public interface DownloadListener {
        /**
         * A 200 reply with its body and its ETag header (null when the server sends none).
         */
        void success(String response, String etag);

        /**
         * A 304 reply: the copy held is current.
         */
        void unmodified();

        void failure(String printableException, Exception exception);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * An empty or null etag sends no If-None-Match.
     */
    public void download(final String url, final String etag, final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MILLIS);
                    connection.setReadTimeout(TIMEOUT_MILLIS);
                    connection.setUseCaches(false);
                    if (etag != null && etag.length() > 0) {
                        connection.setRequestProperty("If-None-Match", etag);
                    }
                    try {
                        int code = connection.getResponseCode();
                        if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                            deliverUnmodified(listener);
                        } else if (code == HttpURLConnection.HTTP_OK) {
                            deliverSuccess(listener, read(connection.getInputStream()), connection.getHeaderField("ETag"));
                        } else {
                            deliverFailure(listener, new IOException("HTTP " + code + " for " + url));
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    deliverFailure(listener, e);
                }
            }
        }, "ConfigDownloader").start();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private void deliverSuccess(final DownloadListener listener, final String body, final String etag) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.success(body, etag);
            }
        });
    }

    private void deliverUnmodified(final DownloadListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.unmodified();
            }
        });
    }

    private void deliverFailure(final DownloadListener listener, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.failure(String.valueOf(e), e);
            }
        });
    }
}
