/*
 * Checks that a configuration change reaches the account-details client the app built at startup.
 * The test decodes a copy of the bundled configuration with featureURL pointed at a local server,
 * tells the app, and expects exactly one account-details request there carrying the X-OS header.
 * It then decodes the bundled copy again and tells the app a second time, so a later call goes to
 * the backend and the local server sees nothing more.
 */
package com.mivimex.mobile.android.pacificorp;

import com.caltavik.stitchclientandroid.dto.request.UserAccountDetailsRequest;
import com.dalvito.android.cfgmgr.ConfigurationManager;
import com.dalvito.android.cfgmgr.model.Config;
import com.mivimex.mobile.android.pacificorp.manager.ConfigManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.PacStitchClient;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.UserAccountDetailsCallback;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;
import testsupport.App;
import testsupport.LocalHttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A configuration change reaches the Stitch client the app already built. */
@RunWith(RobolectricTestRunner.class)
public class ConfigChangeTest {

    /**
     * Path the account-details call requests, used both for the local server's record and for the
     * backend lookup.
     */
    private static final String DETAILS = "/1.0.0/account/getUserAccountDetails.json";

    @Test
    public void aNewFeatureUrlMovesTheStitchCallsThere() throws Exception {
        App.backend();
        List<String> moved = new CopyOnWriteArrayList<>();
        HttpServer server = LocalHttp.start(exchange -> {
            moved.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("X-OS"));
            LocalHttp.reply(exchange, 200, "{\"id\":\"jdoe\"}");
        });
        PacificorpApp app = PacificorpApp.getInstance();
        ConfigurationManager manager = ConfigManager.getInstance(app).getManager();
        Config config = manager.getConfiguration();
        // Reads whichever bundled file matches the manager's environment, so the restore below
        // puts back the copy the app started with.
        String bundled = raw(app, manager.isProduction() ? "config_android" : "config_android_test");
        try {
            // What the configuration manager does with a newer download: decode it and tell its
            // listeners, the app among them.
            config.decode(new JSONObject(bundled).put("featureURL", LocalHttp.url(server)));
            // Called directly, as the manager would call its listeners after a download.
            app.onConfigurationChange(manager);
            accountDetails();
            assertEquals(Collections.singletonList(DETAILS + " Android"), moved);
        } finally {
            // Restoring inside finally keeps a failed assertion from leaving the shared app
            // pointed at a server that is about to stop.
            config.decode(new JSONObject(bundled));
            app.onConfigurationChange(manager);
            server.stop(0);
        }
        accountDetails();
        assertNotNull(Backend.lastBody(DETAILS));
        // Still one entry: the call made after the restore did not reach the local server.
        assertEquals(1, moved.size());
    }

    private static void accountDetails() throws Exception {
        UserAccountDetailsRequest request = new UserAccountDetailsRequest();
        request.setUserId("jdoe");
        request.setBrand(PacificorpApp.getOrgId());
        UserAccountDetailsCallback callback = new UserAccountDetailsCallback("ConfigChangeTest");
        ((PacStitchClient) PacificorpStitchManager.getInstance().getService(PacStitchClient.class)).getUserDetails(request, callback);
        // The response code stays null until the reply is handled, so polling for it waits for the
        // call to finish.
        assertTrue(App.await(() -> callback.getResponseCode() != null));
        assertEquals(Integer.valueOf(200), callback.getResponseCode());
    }

    private static String raw(PacificorpApp app, String name) throws Exception {
        // getIdentifier resolves the raw resource by name; try-with-resources closes the stream
        // even when reading fails.
        try (InputStream in = app.getResources().openRawResource(app.getResources().getIdentifier(name, "raw", app.getPackageName()))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
