package com.caltavik.newsclientandroid.model_xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Root of an RSS feed: the rss element and its one channel. Other elements are ignored.
 */
@Root(name = "rss", strict = false)
public class News {
    @Element(name = "channel")
    private Channel channel;

    public Channel getChannel() {
        return channel;
    }
}
