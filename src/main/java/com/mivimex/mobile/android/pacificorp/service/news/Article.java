package com.mivimex.mobile.android.pacificorp.service.news;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One carousel entry of the news feed: the relative path of its image and the page a tap opens.
 * Unmapped child elements are ignored.
 */
@Root(name = "article", strict = false)
public class Article {
    @Element(name = "image", required = false)
    private String image;

    @Element(name = "link", required = false)
    private String link;

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
