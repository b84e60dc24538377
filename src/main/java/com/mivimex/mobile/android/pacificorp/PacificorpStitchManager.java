/*
 * Holds one lazily built StitchServiceManager for PacStitchClient, configured from the current
 * Config and app resources. getInstance builds it on the first call. reload keeps the same object
 * but recreates its services from a fresh builder, so new feature URLs, positions or timeouts take
 * effect. Both methods synchronize on the class, so a reload cannot run while the first build is
 * in progress.
 */
package com.mivimex.mobile.android.pacificorp;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.mivimex.mobile.android.pacificorp.manager.AutoLogoutManager;
import com.mivimex.mobile.android.pacificorp.manager.ConfigManager;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.PacStitchClient;
import com.dalvito.android.cfgmgr.model.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PacificorpStitchManager {

    /**
     * Raw type; stays null until the first getInstance call.
     */
    private static StitchServiceManager instance = null;

    public synchronized static StitchServiceManager<PacStitchClient> getInstance() {
        if(instance == null){
            // Depends on PacificorpApp.getInstance() already being set, which onCreate does before
            // any init step runs.
            instance = createBuilder(PacificorpApp.getInstance()).build();
        }
        return instance;
    }

    public synchronized static void reload(){
        // A reload before the first getInstance does nothing; the later build reads the current
        // config anyway.
        if(instance != null) {
            instance.createServices(createBuilder(PacificorpApp.getInstance()));
        }
    }

    private static StitchServiceManager.Builder createBuilder(PacificorpApp base){
        Config config = ConfigManager.getInstance(base).getConfig();
        String stitchAppId = base.getResources().getString(R.string.app_username);
        String stitchFeatureURL = config.getFeatureURL();
        int[] featurePositions = config.getFeaturePositions();
        int timeout = config.getWebServiceTimeoutSeconds();
        // Request logging is turned on only when the is_release resource is false.
        boolean isReleased = PacificorpApp.getContext().getResources().getBoolean(R.bool.is_release);

        List<Class<?>> services = new ArrayList<>();
        services.add(PacStitchClient.class);

        // Sent with requests. With the current BuildConfig these are "Android", "5.0.0" and "161".
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-OS", "Android");
        headers.put("X-Version", BuildConfig.VERSION_NAME);
        headers.put("X-Build-Number", Integer.toString(BuildConfig.VERSION_CODE));

        return new StitchServiceManager.Builder<>(base, stitchFeatureURL, stitchAppId, featurePositions, timeout)
                .setResponseCodeCallback(() -> {
					UserManager.getInstance().expireAuthorization();
					if (UserManager.getInstance().isLoggedIn()) {
						AutoLogoutManager.getInstance().isSessionExpired.setValue(true);
					}
				})
                .loggingEnabled(!isReleased)
                .optionalServices(services)
                .optionalHeaders(headers);
    }

}
