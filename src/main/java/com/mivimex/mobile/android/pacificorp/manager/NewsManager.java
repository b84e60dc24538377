/*
 * Keeps the news articles in one shared list behind a singleton. A null list means none has been
 * set, while an empty list still counts as having news, with a count of 0.
 */
package com.mivimex.mobile.android.pacificorp.manager;

import com.mivimex.mobile.android.pacificorp.model.news.PacNewsItem;

import java.util.ArrayList;
import java.util.List;

public class NewsManager {
    private static NewsManager instance;
    private static ArrayList<PacNewsItem> newsItems;

    public static synchronized NewsManager getInstance() {
        if (instance == null)
            instance = new NewsManager();
        return instance;
    }

    private NewsManager() {
        // Singleton; use getInstance()
    }

    public void setNewsList(List<PacNewsItem> articles) {
        // The given list is copied, so later changes to the caller's list don't show here.
        newsItems = new ArrayList<PacNewsItem>(articles);
        // Receives list of PacNewsItems and sets data source
    }
    public ArrayList<PacNewsItem> getNewsItems() {
        return newsItems;
    }
    public void clearNewsItems() { newsItems = null; }

    public int getArticleCount() {
        int count = 0;
        if (hasNews())
            count = newsItems.size();
        return count;
    }

    public boolean hasNews() {
        return newsItems != null;
    }

    /**
     * Returns null instead of throwing when no list is set or the position falls outside 0 to
     * size-1.
     */
    public PacNewsItem getArticle(int position) {
        if (newsItems==null)
            return null;
        if (position < 0 || position >= newsItems.size())
            return null;
        return newsItems.get(position);
    }
}
