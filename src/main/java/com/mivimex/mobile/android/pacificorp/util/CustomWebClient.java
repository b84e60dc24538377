/*
 * Ties a WebView page load to a progress bar: when a page finishes or fails, the bar fades out and
 * the WebView fades in. Load errors replace the content with a locally rendered error page, while
 * every requested URL, HTTP error body and SSL error is written to the log.
 */
package com.mivimex.mobile.android.pacificorp.util;

import android.content.res.Resources;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.mivimex.mobile.android.pacificorp.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;

public class CustomWebClient extends WebViewClient {

    private ProgressBar progressBar;
    private Resources resources;

    public CustomWebClient(ProgressBar progressBar, Resources resources) {
        this.progressBar = progressBar;
        this.resources = resources;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        AnimationUtils.fadeOut(progressBar);
        AnimationUtils.fadeIn(view);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        int background = this.resources.getColor(R.color.cream);
        int text = this.resources.getColor(R.color.black);
        new NewsItemRenderer();
        // Loads the error page as inline HTML in place of the failed page, in the app's cream and
        // black colors.
        view.loadData(NewsItemRenderer.getErrorPage(background,text,"An error occurred. Please verify your internet connection and try again."), "text/html", "utf-8");

        AnimationUtils.fadeOut(progressBar);
        AnimationUtils.fadeIn(view);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Log.e("TAG", url);
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);

        // Reads the whole error body into memory and logs it as UTF-8; a missing body or a read
        // failure is silently ignored.
        try (BufferedInputStream reader = new BufferedInputStream(errorResponse.getData())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int ch = reader.read();
            while (ch != -1) {
                out.write((byte) ch);
                ch = reader.read();
            }

            String responseData = out.toString("UTF-8");
            Log.e("TAG", responseData);
        } catch (Exception e) {
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The default WebViewClient handling cancels the request, so the page stops loading; the
        // error is only logged here.
        super.onReceivedSslError(view, handler, error);
        Log.e("TAG", error.toString());
    }
}
