/*
 * Runs a change-password call end to end against a local HTTP server and checks what reaches the
 * server and what comes back on the bus. The server handler records each request's headers and a
 * "method URI body" line, can hold the reply on a latch, then answers with a session cookie plus
 * the status and body held in fields that tests change before calling. setUp builds the manager
 * against that server with a basic-auth user, one extra header and a callback that flags a
 * response-code event, then registers the test on the bus so every posted callback lands in
 * events. Replies arrive on another thread, so tests poll events before asserting.
 */
package com.caltavik.stitchclientandroid;

import android.content.Context;
import android.util.Base64;

import com.caltavik.stitchclientandroid.callbacks.ChangePasswordCallback;
import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.caltavik.stitchclientandroid.dto.Credentials;
import com.caltavik.stitchclientandroid.dto.request.ChangePasswordRequest;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import testsupport.LocalHttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A CommonService call made through StitchServiceManager against a local server: headers, the
 * callback on StitchServiceBus, error replies, 401 and cancelling.
 */
@RunWith(RobolectricTestRunner.class)
public class StitchClientTest {

    private final List<Headers> requestHeaders = new CopyOnWriteArrayList<>();
    private final List<String> requestLines = new CopyOnWriteArrayList<>();
    private final List<StitchCallback> events = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the server handler reads it on its own thread while the test thread sets
     * it.
     */
    private volatile int status = 200;
    private volatile String replyBody = "{\"changed\":true}";
    /**
     * A latch with count zero makes the handler's await return at once; only the cancel test swaps
     * in a count-one latch to keep a reply pending.
     */
    private volatile CountDownLatch release = new CountDownLatch(0);
    /**
     * Counted down after each reply is written, so a wait on it succeeds once the first reply has
     * gone out.
     */
    private volatile CountDownLatch replied = new CountDownLatch(1);
    /**
     * Set by the response-code callback given to the builder; the 401 test expects true and the
     * 500 test expects false.
     */
    private boolean unauthorized;
    private HttpServer server;
    private StitchServiceManager manager;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = LocalHttp.start(exchange -> {
            requestHeaders.add(exchange.getRequestHeaders());
            requestLines.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + LocalHttp.body(exchange));
            try {
                // Bounded wait, so a latch that is never released delays a reply by at most five
                // seconds instead of hanging the server thread.
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            // The cookie goes on every reply, which lets the first test check that a later request
            // sends it back.
            exchange.getResponseHeaders().add("Set-Cookie", "session=abc");
            LocalHttp.reply(exchange, status, replyBody);
            replied.countDown();
        });
        context = RuntimeEnvironment.getApplication();
        Map<String, String> headers = new HashMap<>();
        headers.put("X-OS", "Android");
        // The base URL points at the local server, and "appuser" turns up later as the basic-auth
        // user with an empty password.
        manager = new StitchServiceManager.Builder(context, LocalHttp.url(server), "appuser", new int[]{3, 7}, 10)
                .optionalHeaders(headers)
                .setResponseCodeCallback(() -> unauthorized = true)
                .build();
        // The bus is a shared singleton, so registering here and unregistering in tearDown keeps
        // one test's events out of another test's list.
        StitchServiceBus.getInstance().register(this);
    }

    @After
    public void tearDown() {
        StitchServiceBus.getInstance().unregister(this);
        server.stop(0);
    }

    @Subscribe
    public void onStitchEvent(StitchCallback callback) {
        events.add(callback);
    }

    /**
     * Starts the call first, then registers the callback under its tag so isServiceRequestRunning
     * and cancelServiceRequest can find it by that tag.
     */
    private ChangePasswordCallback changePassword(String tag) {
        Credentials credentials = new Credentials();
        credentials.setUserId("jdoe");
        ChangePasswordRequest request = new ChangePasswordRequest();
        request.setCredentials(credentials);
        request.setNewPassword("n3w-Secret");
        ChangePasswordCallback callback = new ChangePasswordCallback(manager, tag);
        manager.getCommonService().changePassword(request, callback);
        manager.addActiveRequest(callback);
        return callback;
    }

    @Test
    public void callCarriesHeadersAndArrivesOnBusWithTheReply() throws Exception {
        ChangePasswordCallback callback = changePassword("change");
        assertTrue(LocalHttp.await(() -> events.size() == 1));

        // The expected line is exact: the serialised body puts newPassword before credentials, so
        // a change in field order fails this test.
        assertEquals(Collections.singletonList("POST /1.0.0/user/changePassword.json "
                + "{\"newPassword\":\"n3w-Secret\",\"credentials\":{\"userId\":\"jdoe\"}}"), requestLines);
        Headers sent = requestHeaders.get(0);
        // "appuser:" is the user name with an empty password; NO_WRAP keeps Base64 from adding a
        // line break, so the header matches character for character.
        String basic = Base64.encodeToString("appuser:".getBytes("UTF-8"), Base64.NO_WRAP);
        assertEquals("Basic " + basic, sent.getFirst("Authorization"));
        assertEquals("no-cache", sent.getFirst("Cache-Control"));
        assertEquals("Android", sent.getFirst("X-OS"));
        // The first request carries no Cookie header because no reply has set one yet.
        assertEquals(null, sent.getFirst("Cookie"));

        // Identity check: the object posted on the bus is the callback passed to the call, not a
        // copy.
        assertTrue(events.get(0) == callback);
        assertFalse(callback.hasError());
        assertEquals(Integer.valueOf(200), callback.getResponseCode());
        assertEquals(true, ((Map) callback.getResponse()).get("changed"));
        // Once the reply is delivered, the tag is no longer listed as running.
        assertFalse(manager.isServiceRequestRunning("change"));

        // The session cookie of the reply goes out with the next call.
        changePassword("again");
        assertTrue(LocalHttp.await(() -> events.size() == 2));
        assertEquals("session=abc", requestHeaders.get(1).getFirst("Cookie"));
    }

    @Test
    public void serverErrorArrivesWithItsMessageElseTheDefault() throws Exception {
        status = 500;
        replyBody = "{\"errorMessage\":\"Password too short\",\"errorTitle\":\"Not changed\"}";
        ChangePasswordCallback withMessage = changePassword("one");
        assertTrue(LocalHttp.await(() -> events.size() == 1));
        assertTrue(withMessage.hasError());
        assertEquals(Integer.valueOf(500), withMessage.getResponseCode());
        assertEquals("Password too short", withMessage.getErrorMessage());
        assertEquals("Not changed", withMessage.getErrorTitle());

        // With an empty body there is no message to read, so the callback falls back to the
        // default string resource.
        replyBody = "";
        ChangePasswordCallback plain = changePassword("two");
        assertTrue(LocalHttp.await(() -> events.size() == 2));
        assertTrue(plain.hasError());
        assertEquals(context.getString(R.string.stitch_default_error_message), plain.getErrorMessage());
        // A 500 does not reach the response-code callback; only the 401 test sees it fire.
        assertFalse(unauthorized);
    }

    @Test
    public void unauthorizedReplyReachesTheResponseCodeCallback() throws Exception {
        status = 401;
        ChangePasswordCallback callback = changePassword("denied");
        assertTrue(LocalHttp.await(() -> events.size() == 1));
        assertTrue(callback.hasError());
        assertEquals(Integer.valueOf(401), callback.getResponseCode());
        assertTrue(unauthorized);
    }

    @Test
    public void cancelledRequestDropsItsLateReply() throws Exception {
        // Holds the server's reply so the request is still in flight when it is cancelled.
        release = new CountDownLatch(1);
        ChangePasswordCallback callback = changePassword("slow");
        assertTrue(manager.isServiceRequestRunning("slow"));
        manager.cancelServiceRequest("slow");
        assertFalse(manager.isServiceRequestRunning("slow"));

        release.countDown();
        // Waits until the server has actually written the late reply, so the next check covers its
        // arrival.
        assertTrue(replied.await(5, TimeUnit.SECONDS));
        // Waits the full 500 ms expecting the condition to stay false, proving the cancelled call
        // posted nothing.
        assertFalse(LocalHttp.await(() -> !events.isEmpty(), 500));
        assertEquals(null, callback.getResponse());
    }
}
