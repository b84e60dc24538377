package com.mivimex.mobile.android.pacificorp.service.news;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The carousel feed: its article elements sit directly under the root, with no wrapper element.
 * A feed with no article gives an empty list.
 */
@Root(name = "feed", strict = false)
public class Feed {
    @ElementList(name = "article", inline = true, required = false)
    private List<Article> articleList = new ArrayList<>();

    public List<Article> getArticleList() {
        return articleList;
    }
}
