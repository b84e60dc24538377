/*
 * Downloads a file from a URL to a local path on a background thread, sending a Basic
 * authorization header taken from the user manager. doInBackground receives the URL and the
 * destination path, streams the response body to the file and returns false on any exception.
 * onPostExecute then hands that flag to the listener, which must be set before the task finishes.
 */
package com.mivimex.mobile.android.pacificorp.pdfdwnldtask;

import android.os.AsyncTask;

import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.util.Log;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PdfDownloadTask extends AsyncTask<String, Void, Boolean> {

    private PdfDownloadTaskListener pdfDownloadTaskListener;

    public PdfDownloadTaskListener getPdfDownloadTaskListener() {
        return pdfDownloadTaskListener;
    }

    public void setPdfDownloadTaskListener(PdfDownloadTaskListener pdfDownloadTaskListener) {
        this.pdfDownloadTaskListener = pdfDownloadTaskListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Downloads the URL in params[0] to the file path in params[1].
     */
    @Override
    protected Boolean doInBackground(String... params) {
        // Start as null so the finally block closes only what was opened.
        InputStream is = null;
        FileOutputStream outstream = null;
        Response response = null;
        Boolean destFileResult = true;

        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(params[0])
                    .addHeader("Accept", "application/json")
                    .addHeader("Cache-Control", "no-cache")
                    .addHeader("Authorization", "Basic " + UserManager.getInstance().getEncodedAuthToken())
                    .build();
            response = client.newCall(request).execute();
            // A refusal (an error page instead of the statement) fails the download.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }

            File file = new File(params[1]);
            // Returns false when the file exists; the output stream below truncates it anyway.
            file.createNewFile();

            // Copies in 1 MiB chunks.
            int bufferlength = 1024 * 1024;
            byte[] buffer = new byte[bufferlength];

            is = response.body().byteStream();
            outstream = new FileOutputStream(file);

            int byteCount = 0;
            // read returns -1 at end of stream, ending the loop.
            while ((byteCount = is.read(buffer)) > 0) {
                outstream.write(buffer, 0, byteCount);
            }
        } catch (Exception e) {
            Log.d("PDF Downloader", "Download failed");
            destFileResult = false;
            e.printStackTrace();
        } finally {
            // Each close has its own try so a failure on one still closes the other.
            try {
                if (outstream != null) {
                    outstream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (response != null) {
                    response.body().close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return destFileResult;
    }

    @Override
    protected void onPostExecute(Boolean destFileResult) {
        super.onPostExecute(destFileResult);
        // Called on the main thread without a null check, so a listener must be set before
        // execution.
        pdfDownloadTaskListener.onPdfDownloadComplete(destFileResult);
    }
}
