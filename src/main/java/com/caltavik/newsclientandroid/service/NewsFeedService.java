/*
 * Retrofit interface with two asynchronous GETs on the same relative path. encode=false keeps
 * slashes in path, so "feeds/top" requests /feeds/top. Which converter parses the response is set
 * by the adapter.
 */
package com.caltavik.newsclientandroid.service;

import com.caltavik.newsclientandroid.callback.NewsFeedCallback;
import com.caltavik.newsclientandroid.callback.XmlNewsFeedCallback;
import com.caltavik.newsclientandroid.model_xml.News;

import retrofit.http.GET;
import retrofit.http.Path;

public interface NewsFeedService {
    @GET("/{path}")
    void getNewsFeed(@Path(value = "path", encode = false) String path, NewsFeedCallback callback);

    @GET("/{path}")
    void getXmlNewsFeed(@Path(value = "path", encode = false) String path, XmlNewsFeedCallback<News> response);
}
