/*
 * Simple XML mapping in which every item child of the element, with no wrapper, fills items.
 * strict=false ignores any other elements.
 */
package com.caltavik.newsclientandroid.model_xml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Channel {
    @ElementList(name = "item", inline = true, required = true)
    private List<NewsItem> items;

    public List<NewsItem> getItems() {
        return items;
    }
}
