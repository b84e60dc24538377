/*
 * Creates one ConfigurationManager on first use, with its environment taken from the is_production
 * resource and config URLs for both PRODUCTION and TEST. Callers reach the loaded Config or the
 * manager itself through this shared instance.
 */
package com.mivimex.mobile.android.pacificorp.manager;

import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.R;
import com.dalvito.android.cfgmgr.ConfigurationManager;
import com.dalvito.android.cfgmgr.model.Config;

import java.util.HashMap;
import java.util.Map;

public class ConfigManager {

    private static ConfigManager instance;

    private ConfigurationManager manager;

    /**
     * The app argument matters only on the first call; later calls return the existing instance
     * and ignore it.
     */
    public static ConfigManager getInstance(PacificorpApp app) {
        if (instance == null) {
            instance = new ConfigManager(app);
        }
        return instance;
    }

    private String getConfigUrl(PacificorpApp app, String environment) {
        return app.getString(R.string.config_url, ConfigurationManager.getConfigFileNameForEnv(app, environment));
    }

    private ConfigManager(PacificorpApp app) {

        final boolean IS_PRODUCTION_APP = app.getResources().getBoolean(R.bool.is_production);
        final boolean IS_RELEASE = app.getResources().getBoolean(R.bool.is_release);

        String environment = IS_PRODUCTION_APP ? "PRODUCTION" : "TEST";

        Map<String, String> configUrls = new HashMap<>();
        configUrls.put("PRODUCTION", getConfigUrl(app, "PRODUCTION"));
        // This URL is resolved with the lowercase name "test", while its map key and the selected
        // environment use "TEST".
        configUrls.put("TEST", getConfigUrl(app, "test"));

        // The second argument is true for every non-release build.
        manager = new ConfigurationManager(app,
                !IS_RELEASE,
                configUrls,
                environment,
                (baseUrl, user) -> {
                    // No authorization prompt is shown
                });
    }

    public Config getConfig() {
        return manager.getConfiguration();
    }

    public ConfigurationManager getManager() {
        return manager;
    }
}
