/*
 * A single process-wide Otto bus that also starts news-feed requests, one at a time. startService
 * and startXmlService store the callback as the running request, read the service and path from
 * NewsServiceManager again, and pass the request to the Retrofit service. When the request
 * finishes, the callback calls serviceCompleted and then posts itself on this bus, so subscribers
 * receive the finished callback. While a callback is stored, any further start is ignored.
 */
package com.caltavik.newsclientandroid;

import com.caltavik.newsclientandroid.callback.NewsCallback;
import com.caltavik.newsclientandroid.callback.NewsFeedCallback;
import com.caltavik.newsclientandroid.callback.XmlNewsFeedCallback;
import com.caltavik.newsclientandroid.manager.NewsServiceManager;
import com.caltavik.newsclientandroid.service.NewsFeedService;
import com.squareup.otto.Bus;

public final class NewsServiceBus extends Bus {

    private static NewsServiceBus instance = null;

    /**
     * Non-null while a request is in flight. It is the only state that the start methods,
     * cancelService and isServiceRunning check.
     */
    private NewsCallback newsFeedCallback;
    private NewsFeedService restService;
    private String path;

    /**
     * Reads the service and path from NewsServiceManager, so that manager must be initialized
     * before the first getInstance(). Each start reads them again, so a later initialization is
     * picked up.
     */
    protected NewsServiceBus() {
        readManager();
    }

    private void readManager() {
        restService = (NewsFeedService) NewsServiceManager.getInstance().getService();
        path = NewsServiceManager.getInstance().getPath();
    }

    /**
     * Synchronized so that two threads making the first call at the same time still create only
     * one bus.
     */
    public static synchronized NewsServiceBus getInstance() {
        if (instance == null) {
            instance = new NewsServiceBus();
        }

        return instance;
    }

    public void startService(NewsFeedCallback callback) {
        // A start made while another request is running is dropped without notice, and the
        // callback passed in is never invoked.
        if (newsFeedCallback == null) {
            newsFeedCallback = callback;
            readManager();
            restService.getNewsFeed(path, callback);
        }
    }

    public void startXmlService(XmlNewsFeedCallback callback) {
        if (newsFeedCallback == null) {
            newsFeedCallback = callback;
            readManager();
            restService.getXmlNewsFeed(path, callback);
        }
    }

    /**
     * The callbacks call this before they post themselves, so a subscriber that starts a new
     * request from its handler is not turned away.
     */
    public void serviceCompleted() {
        newsFeedCallback = null;
    }

    /**
     * The canceled callback still receives Retrofit's result, but its isCanceled check makes it
     * post nothing. Clearing the field lets a new request start at once.
     */
    public void cancelService() {
        if (newsFeedCallback != null) {
            newsFeedCallback.Cancel();
            newsFeedCallback = null;
        }
    }

    public boolean isServiceRunning(){
        return newsFeedCallback != null;
    }
}
