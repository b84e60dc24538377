/*
 * Tests the XML news feed end to end against an in-process HTTP server. setUp starts the server,
 * points NewsServiceManager at the server's feed URL and registers the test on NewsServiceBus.
 * Each test then starts the XML service and waits until the bus delivers exactly one callback, and
 * tearDown unregisters the test and stops the server. The handler records every request path and
 * answers with FEED, or with a short error body when status is not 200, so one test checks the
 * parsed feed and the other checks the error callback.
 */
package com.caltavik.newsclientandroid;

import com.caltavik.newsclientandroid.callback.XmlNewsFeedCallback;
import com.caltavik.newsclientandroid.manager.NewsServiceManager;
import com.caltavik.newsclientandroid.model_xml.News;
import com.caltavik.newsclientandroid.model_xml.NewsItem;
import com.caltavik.newsclientandroid.service.NewsFeedService;
import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testsupport.LocalHttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The XML news feed fetched through NewsServiceManager and NewsServiceBus from a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsClientTest {

    /**
     * Two items in document order; only the first has a pubDate. The assertions check the item
     * count, the first title and the second link, which shows that order is kept.
     */
    private static final String FEED = "<rss version=\"2.0\"><channel><title>Ways to save</title>"
            + "<item><title>Seal the drafts</title><link>http://localhost/a1</link><pubDate>Mon</pubDate></item>"
            + "<item><title>Wash cold</title><link>http://localhost/a2</link></item>"
            + "</channel></rss>";

    /**
     * Both lists are written on other threads (the server handler, and whichever thread the bus
     * posts on) and read by the test thread, so they use copy-on-write lists.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();
    private final List<XmlNewsFeedCallback<News>> received = new CopyOnWriteArrayList<>();
    /**
     * The handler thread reads this value after the test thread sets it, so it is volatile. 200
     * selects FEED; any other code is sent with the body "down".
     */
    private volatile int status = 200;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalHttp.start(exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            LocalHttp.reply(exchange, status, status == 200 ? FEED : "down");
        });
        // The feed URL puts the path under the local server so the test can assert the exact path
        // requested. The trailing 10 is passed through as given.
        NewsServiceManager.getInstance().initializeWithXML(RuntimeEnvironment.getApplication(),
                NewsFeedService.class, LocalHttp.url(server) + "/feeds/ways_to_save.xml", 10);
        // Registering on the bus is what lets onNewsReceived hear the posted callback. Because the
        // bus is a shared instance, tearDown must unregister this test before the next one
        // registers.
        NewsServiceBus.getInstance().register(this);
    }

    @After
    public void tearDown() {
        NewsServiceBus.getInstance().unregister(this);
        server.stop(0);
    }

    @Subscribe
    public void onNewsReceived(XmlNewsFeedCallback<News> callback) {
        received.add(callback);
    }

    @Test
    public void feedIsFetchedParsedAndPosted() throws Exception {
        NewsServiceBus.getInstance().startXmlService(new XmlNewsFeedCallback<>());
        // Polls until the subscriber has recorded one callback; the assertion fails if none
        // arrives within LocalHttp's wait.
        assertTrue(LocalHttp.await(() -> received.size() == 1));

        assertEquals("/feeds/ways_to_save.xml", paths.get(0));
        assertFalse(received.get(0).hasError());
        List<NewsItem> items = received.get(0).getResponse().getChannel().getItems();
        assertEquals(2, items.size());
        assertEquals("Seal the drafts", items.get(0).getTitle());
        assertEquals("http://localhost/a2", items.get(1).getLink());
        // Once the callback has been posted, the service is expected to have stopped.
        assertFalse(NewsServiceBus.getInstance().isServiceRunning());
    }

    @Test
    public void failurePostsTheError() throws Exception {
        // Set before the service starts, so the handler's first and only reply is the 503 error
        // body.
        status = 503;
        NewsServiceBus.getInstance().startXmlService(new XmlNewsFeedCallback<>());
        assertTrue(LocalHttp.await(() -> received.size() == 1));

        assertTrue(received.get(0).hasError());
        assertEquals("Get News Request Failed", received.get(0).getErrorTitle());
        assertFalse(NewsServiceBus.getInstance().isServiceRunning());
    }
}
