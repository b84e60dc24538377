/*
 * Holds one shared news service proxy: the first getInstance call reads the news feature's baseUrl
 * from ConfigManager, builds an XML-decoding Retrofit adapter on it, and getService returns the
 * resulting PacNewsService.
 */
package com.mivimex.mobile.android.pacificorp.service.news;

import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.manager.ConfigManager;
import com.mobprofs.retrofit.converters.SimpleXmlConverter;

import retrofit.RestAdapter;

public class PacNewsServiceManager {

    private static PacNewsServiceManager instance;
    private RestAdapter restAdapter;
    private PacNewsService pacNewsService;


    /**
     * synchronized makes concurrent first calls build only one instance; the base URL is read just
     * once here, so later config changes never reach the adapter.
     */
    public static synchronized PacNewsServiceManager getInstance() {
        if(instance == null) {
            instance = new PacNewsServiceManager();
        }
        return instance;
    }

    private PacNewsServiceManager() {
        String baseUrl = ConfigManager.getInstance((PacificorpApp)PacificorpApp.getContext()).getConfig()
                .getFeatureByName("news").getValueForKey("baseUrl");
        restAdapter = new RestAdapter.Builder()
                .setEndpoint(baseUrl)
                .setConverter(new SimpleXmlConverter())
                .build();
        pacNewsService = restAdapter.create(PacNewsService.class);
    }

    public PacNewsService getService() {
        return pacNewsService;
    }
}
