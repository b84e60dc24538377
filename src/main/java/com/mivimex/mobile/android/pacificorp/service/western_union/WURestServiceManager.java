/*
 * Builds and holds one Retrofit client for the payments endpoint. The constructor chooses
 * Basic-auth credentials by whether the configuration reports production, and Base64-encodes them
 * once. An interceptor then attaches them, with a JSON content type, to every request. The base
 * URL comes from the "payments" feature of the loaded configuration, so that configuration must be
 * available before first use. recreateService replaces the singleton, so later getInstance calls
 * see the rebuilt client.
 */
package com.mivimex.mobile.android.pacificorp.service.western_union;

import android.util.Base64;

import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.manager.ConfigManager;
import com.mivimex.mobile.android.pacificorp.manager.PaymentsProxyAuthMgr;
import com.squareup.okhttp.OkHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class WURestServiceManager {
    private RestAdapter restAdapter;
    private WURestService wuRestService;

    private static WURestServiceManager instance = null;

    public static synchronized WURestServiceManager getInstance() {
        if (instance == null) {
            instance = new WURestServiceManager();
        }
        return instance;
    }

    private WURestServiceManager() {
        String usrpass;

        // For production, the auth manager is initialised before its key is read into the
        // credentials.
        if (ConfigManager.getInstance((PacificorpApp) PacificorpApp.getContext()).getManager().isProduction()) {
            PaymentsProxyAuthMgr.init(PacificorpApp.getContext());
            usrpass = "pac-pay-prod:" + PaymentsProxyAuthMgr.authKey();
        } else {
            usrpass = "pac-pay-test:TEST_PASSWORD_PLACEHOLDER";
        }

        byte[] bytes = new byte[0];
        // If encoding throws, the exception is only printed and construction continues.
        try {
            bytes = usrpass.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // NO_WRAP keeps the encoded value on one line, because a line break inside it would split
        // the Authorization header.
        final String encodedUserInfo = Base64.encodeToString(bytes, Base64.NO_WRAP);

        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("Content-Type", "application/json");
                request.addHeader("Authorization", String.format("Basic %s", encodedUserInfo));
            }
        };

        // Full request and response logging is on only when the is_release resource flag is false.
        boolean isRelease = PacificorpApp.getContext().getResources().getBoolean(R.bool.is_release);

        String baseUrl = ConfigManager.getInstance((PacificorpApp) PacificorpApp.getContext()).getConfig().getFeatureByName("payments").getUrl();

        OkHttpClient client = new OkHttpClient();
        client.setReadTimeout(125, TimeUnit.SECONDS);
        client.setConnectTimeout(125, TimeUnit.SECONDS);

        restAdapter = new RestAdapter.Builder()
                .setEndpoint(baseUrl)
                .setLogLevel(isRelease ? RestAdapter.LogLevel.NONE : RestAdapter.LogLevel.FULL)
                .setRequestInterceptor(requestInterceptor)
                .setClient(new OkClient(client))
                .build();

        wuRestService = restAdapter.create(WURestService.class);
    }

    public WURestService getWuRestService() {
        return wuRestService;
    }

    /**
     * Replaces the instance outright; callers that already hold the old service keep using the old
     * adapter.
     */
    public static void recreateService() {
        instance = new WURestServiceManager();
    }
}
