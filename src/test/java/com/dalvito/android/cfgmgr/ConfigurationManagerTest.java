/*
 * Checks where a configuration manager reads its configuration and how it refreshes it from a
 * local server. The server records each If-None-Match value it gets, replies 304 with an empty
 * body when that value is "v2", and otherwise sends CLOUD together with ETag "v2". Each test
 * builds its own manager, which maps the PRODUCTION environment to a file on that server, and
 * seeds the same shared preferences file the manager reads and writes. Seeding happens before the
 * manager is asked for anything, so the stored values decide which path is taken.
 */
package com.dalvito.android.cfgmgr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testsupport.LocalHttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The configuration from storage or the bundled raw resource, its refresh from a local server with
 * ETag / 304, the change broadcast and the initial dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationManagerTest {

    /**
     * Its featureURL differs from the bundled one, so an assertion on it shows whether the
     * downloaded copy is in use.
     */
    private static final String CLOUD = "{\"featureURL\":\"http://localhost:18089/cloud\","
            + "\"features\":{\"news\":{\"url\":\"http://localhost:18089/news\",\"baseUrl\":\"http://localhost:18089\"}}}";

    private final List<String> etagsSent = new CopyOnWriteArrayList<>();
    private final List<ConfigurationManager> changes = new CopyOnWriteArrayList<>();
    private Application app;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LocalHttp.start(exchange -> {
            String etag = exchange.getRequestHeaders().getFirst("If-None-Match");
            // String.valueOf turns a missing header into "null", so a list entry exists for every
            // request.
            etagsSent.add(String.valueOf(etag));
            if ("\"v2\"".equals(etag)) {
                LocalHttp.reply(exchange, 304, "");
            } else {
                exchange.getResponseHeaders().add("ETag", "\"v2\"");
                LocalHttp.reply(exchange, 200, CLOUD);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Subscribe
    public void onConfigurationChange(ConfigurationManager manager) {
        changes.add(manager);
    }

    private ConfigurationManager manager() {
        // The listener does nothing.
        return new ConfigurationManager(app, true,
                Collections.singletonMap("PRODUCTION", LocalHttp.url(server) + "/config/config_android_5_0_0.json"),
                "PRODUCTION", (feature, message) -> { });
    }

    private SharedPreferences preferences() {
        return app.getSharedPreferences("com.dalvito.android.cfgmgr", Context.MODE_PRIVATE);
    }

    private void store(String key, String value) {
        // commit writes synchronously, so the value is in storage before the manager next reads
        // it.
        preferences().edit().putString(key, value).commit();
    }

    private String stored(String key) {
        return preferences().getString(key, null);
    }

    @Test
    public void configurationComesFromStorageElseFromTheBundledResource() {
        // Nothing is stored yet, so this value comes from the bundled resource.
        assertEquals("http://localhost:18089", manager().getConfiguration().getFeatureURL());

        ConfigurationManager manager = manager();
        store(manager.getCacheKey(), "{\"featureURL\":\"http://localhost:18089/stored\"}");
        // The key is the environment name followed by the version part of the file name in the
        // URL: "PRODUCTION" plus "5_0_0".
        assertEquals("PRODUCTION5_0_0", manager.getCacheKey());
        assertEquals("http://localhost:18089/stored", manager.getConfiguration().getFeatureURL());
    }

    @Test
    public void refreshStoresANewCopyAndKeepsItOnNotModified() throws Exception {
        ConfigurationManager manager = manager();
        // getCachedEtag returns a key name; storing "v1" under it makes the first download send
        // "v1", which the server answers with 200.
        store(manager.getCachedEtag(), "\"v1\"");
        manager.registerForConfigurationChange(this);

        // This read still returns the bundled copy; the downloaded one replaces it only after the
        // change event arrives.
        assertEquals("http://localhost:18089", manager.getConfiguration().getFeatureURL());
        assertTrue(LocalHttp.await(() -> changes.size() == 1));
        assertSame(manager, changes.get(0));
        assertEquals("\"v1\"", etagsSent.get(0));
        assertEquals("http://localhost:18089/cloud", manager.getConfiguration().getFeatureURL());
        assertEquals("http://localhost:18089", manager.getConfiguration().getFeatureByName("news").getValueForKey("baseUrl"));
        // The raw downloaded text is stored under the cache key exactly as received.
        assertEquals(CLOUD, stored(manager.getCacheKey()));

        Object loaded = manager.getConfiguration();
        manager.refreshConfiguration();
        assertTrue(LocalHttp.await(() -> etagsSent.size() == 2));
        // A condition that is never true, used only as a 300 ms pause so any late handling of the
        // 304 can finish.
        LocalHttp.await(() -> false, 300);
        assertEquals("\"v2\"", etagsSent.get(1));
        // On 304 the manager keeps the very same configuration object, stores nothing new and
        // posts no second change.
        assertSame(loaded, manager.getConfiguration());
        assertEquals(CLOUD, stored(manager.getCacheKey()));
        assertEquals(1, changes.size());
    }

    /**
     * Passed as the only class in the exclusion list of the dialog test.
     */
    public static class SplashLikeActivity extends Activity {
    }

    @Test
    public void initialDialogShowsOnAStartedActivityUnlessExcluded() {
        ConfigurationManager manager = manager();
        store(manager.getCacheKey(), "{\"initialDialog\":\"Informational\",\"initialDialogMessage\":\"Planned maintenance tonight\"}");
        // Storing "v2" means any refresh gets a 304, so the stored configuration with its dialog
        // stays in effect.
        store(manager.getCachedEtag(), "\"v2\"");
        manager.registerForInitialDialogCheck(app, Collections.<Class>singletonList(SplashLikeActivity.class));

        // setup takes the activity through create, start and resume; this class is excluded, so no
        // dialog appears.
        Robolectric.buildActivity(SplashLikeActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Robolectric.buildActivity(Activity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's text comes from the stored initialDialogMessage.
        assertEquals("Planned maintenance tonight", shadowOf(dialog).getMessage().toString());
    }
}
