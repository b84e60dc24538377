package com.mivimex.mobile.android.pacificorp.model.news;

import com.mivimex.mobile.core.model.news.NewsItem;

/**
 * The app's name for a news entry (title, publication date, link...).
 */
public class PacNewsItem extends NewsItem {
}
