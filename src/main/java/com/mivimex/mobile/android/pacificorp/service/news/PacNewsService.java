/*
 * Declares two asynchronous GETs to a caller-given feed path, differing only in whether the reply
 * converts to a PacNewsItem list or a Feed.
 */
package com.mivimex.mobile.android.pacificorp.service.news;

import com.mivimex.mobile.android.pacificorp.model.news.PacNewsItem;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface PacNewsService {

    /**
     * encode = false leaves the path value unescaped, so a value like feeds/news.xml keeps its
     * slash.
     */
    @GET("/{newsfeedPath}")
    void fetchNewsItems(@Path(value = "newsfeedPath", encode = false) String newsfeedPath, Callback<List<PacNewsItem>> callback);

    @GET("/{newsfeedPath}")
    void fetchCarouselItems(@Path(value = "newsfeedPath", encode = false) String newsfeedPath, Callback<Feed> callback);

}
