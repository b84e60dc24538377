package com.caltavik.newsclientandroid.model_xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One item of the channel: its title and the link of the article. Other elements are ignored.
 */
@Root(name = "item", strict = false)
public class NewsItem {
    @Element(name = "title", required = false)
    private String title;

    @Element(name = "link", required = false)
    private String link;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
