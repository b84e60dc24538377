/*
 * Tests Carousel's slide download, its shared slide store, auto-flipping, swipes and tap reporting
 * against a local HTTP server. The server returns a two-entry JSON list for /slides.json, a PNG
 * for any path ending in "_hdpi.png" and 404 for anything else. metadataGate holds back the JSON
 * reply so that repeated downloadSlides calls arrive while one download is still running. The test
 * then checks the order of listener calls, that each path is requested only once, the flips and
 * clicks, and that a second Carousel reuses the slides already kept.
 */
package com.caltavik.sdkcore.ui.widget.carousel;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.caltavik.sdkcore.R;
import com.caltavik.sdkcore.ui.widget.carousel.listener.SlideDownloadListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import testsupport.LocalHttp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarouselTest {

    /**
     * requests is appended to on server threads, so the handler writes it under its own lock.
     */
    private final List<String> requests = new ArrayList<>();
    private final List<String> heard = new ArrayList<>();
    /**
     * One count: the JSON reply waits here until the test has made all three overlapping calls,
     * for up to 10 seconds.
     */
    private final CountDownLatch metadataGate = new CountDownLatch(1);

    private final SlideDownloadListener listener = new SlideDownloadListener() {
        @Override
        public void onNewSlideDownloaded() {
            heard.add("slide");
        }

        @Override
        public void onMetadataDownloadFailure() {
            heard.add("failure");
        }
    };

    /**
     * A real 4×2 PNG, so the downloaded bytes decode as an image.
     */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * A full gesture of down, a move to the midpoint and up, all at y = 50 and 10 ms apart. Equal
     * fromX and toX makes a tap. Idling the looper then runs any flip or click the gesture posted.
     */
    private static void touch(Carousel carousel, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        carousel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        carousel.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
        carousel.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, toX, 50, 0));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void downloadsKeepsFlipsAndReportsClicks() throws Exception {
        byte[] image = png();
        HttpServer server = LocalHttp.start(exchange -> {
            String path = exchange.getRequestURI().getPath();
            synchronized (requests) {
                requests.add(path);
            }
            // The JSON image URLs carry no suffix, such as /one.png. The carousel is expected to
            // request them with the suffix, such as /one_hdpi.png, which the next branch serves.
            if (path.equals("/slides.json")) {
                try {
                    metadataGate.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // URLs are built from the port the request arrived on, so they point back to this
                // server.
                String base = "http://localhost:" + exchange.getLocalAddress().getPort();
                LocalHttp.reply(exchange, 200, "[{\"image\":\"" + base + "/one.png\",\"link\":\"a\"},"
                        + "{\"image\":\"" + base + "/two.png\"}]");
            } else if (path.endsWith("_hdpi.png")) {
                exchange.sendResponseHeaders(200, image.length);
                exchange.getResponseBody().write(image);
                exchange.close();
            } else {
                // Covers /missing.json and any image path without the suffix.
                LocalHttp.reply(exchange, 404, "none");
            }
        });
        try {
            Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().visible().get();
            // The window manager shows the app's window (ViewFlipper flips only in a shown window).
            ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                    "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
            // initialSrc gives the image the carousel shows before any slides are loaded.
            Carousel carousel = new Carousel(activity, Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.initialSrc, "@drawable/tab_home").build());
            activity.setContentView(carousel);
            String url = LocalHttp.url(server);

            // No metadata: the initial image and a failure.
            carousel.downloadSlides(url + "/missing.json", "_hdpi", listener);
            // A 404 for the metadata leaves only the initial ImageView and reports a failure.
            assertTrue(LocalHttp.await(() -> heard.contains("failure")));
            assertEquals(1, carousel.getChildCount());
            assertTrue(carousel.getChildAt(0) instanceof ImageView);

            // Asked again while the download runs, it fails each time and starts no second one.
            heard.clear();
            // These calls pass no listener; the failures and slides heard come from the listener
            // already supplied.
            carousel.downloadSlides(url + "/slides.json", "_hdpi", null);
            carousel.downloadSlides(url + "/slides.json", "_hdpi", null);
            carousel.downloadSlides(url + "/slides.json", "_hdpi", null);
            metadataGate.countDown();
            // Expected four calls: the two calls made while the download ran each fail, and the
            // two images each report a slide.
            assertTrue(LocalHttp.await(() -> heard.size() == 4));
            // Gives any extra callback time to arrive, so the exact list below would show it.
            Thread.sleep(200);
            shadowOf(getMainLooper()).idle();
            assertEquals("[failure, failure, slide, slide]", heard.toString());
            // Three calls produce one metadata request.
            assertEquals(1, requests.stream().filter("/slides.json"::equals).count());
            assertEquals(2, carousel.getChildCount());
            assertTrue(requests.contains("/one_hdpi.png") && requests.contains("/two_hdpi.png"));
            // Entry 1 holds the suffixed URL of the second image.
            assertTrue(SlideManager.getInstance().getSlideEntry(1).getImage().endsWith("/two_hdpi.png"));

            // It flips by itself, by a swipe either way, and a tap reports the slide shown.
            List<Integer> clicks = new ArrayList<>();
            carousel.setClickListener(clicks::add);
            carousel.startAutoFlipping();
            assertEquals(0, carousel.getDisplayedChild());
            // Five seconds of looper time is enough for one automatic flip from child 0 to 1.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(1, carousel.getDisplayedChild());
            // A tap with no horizontal travel reports the index of the shown child, 1.
            touch(carousel, 100, 100);
            assertEquals(1, (int) clicks.get(0));
            // A 240 px swipe to the right goes back to child 0, and a swipe to the left goes
            // forward to child 1.
            touch(carousel, 20, 260);
            assertEquals(0, carousel.getDisplayedChild());
            touch(carousel, 260, 20);
            assertEquals(1, carousel.getDisplayedChild());

            // Another carousel takes the kept slides without asking the server again.
            int asked = requests.size();
            // Built without attributes, so any children it shows come from the kept slides.
            Carousel second = new Carousel(activity);
            second.downloadSlides(url + "/slides.json", "_hdpi", listener);
            assertEquals(2, second.getChildCount());
            // The request count is unchanged, so the server was not asked again.
            assertEquals(asked, requests.size());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop(0);
        }
    }
}
