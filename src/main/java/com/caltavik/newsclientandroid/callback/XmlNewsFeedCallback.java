/*
 * A NewsCallback with no behaviour of its own, used as the callback for XML feed requests.
 */
package com.caltavik.newsclientandroid.callback;

public class XmlNewsFeedCallback<News> extends NewsCallback<News> {

    public XmlNewsFeedCallback() {
    }
}
