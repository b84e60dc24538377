/*
 * Holds one Retrofit service proxy, a path and a session cookie for the whole process. initialize
 * or initializeWithXML builds a RestAdapter over OkHttp, wraps it in ConnectivityAwareUrlClient
 * with the given timeout, creates the proxy for the service interface and stores the path taken
 * from baseUrl. NewsServiceBus reads both the proxy and the path before each request. The JSON
 * variant installs an interceptor that reads the cookie on every request, so a setCookie made
 * after initialization still takes effect. Calling either initializer again replaces the proxy and
 * the path.
 */
package com.caltavik.newsclientandroid.manager;

import android.content.Context;
import android.net.ConnectivityManager;

import com.caltavik.stitchclientandroid.manager.ConnectivityAwareUrlClient;
import com.mobprofs.retrofit.converters.SimpleXmlConverter;
import com.squareup.okhttp.OkHttpClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Header;
import retrofit.client.OkClient;

public class NewsServiceManager<T> {

    private static NewsServiceManager instance = null;

    private T restService;
    /**
     * A null cookie means no session: hasOpenSession() is then false and no Cookie header is sent.
     */
    private String cookie;
    private String path;

    public static synchronized NewsServiceManager getInstance() {
        if (instance == null) {
            instance = new NewsServiceManager();
        }

        return instance;
    }

    private NewsServiceManager() {
    }

    /**
     * Splits baseUrl into an endpoint (protocol, host and port) and the path. Any query or
     * fragment is dropped.
     */
    public void initialize(Context appContext, Class<T> servicedef, String baseUrl, int timeout) {

        // Fallback endpoint used when baseUrl is malformed. In that case the path is not set and
        // keeps its previous value, which is null on first use.
        String url = "http://www.google.com";

        try {
            URL urlObj = new URL(baseUrl);
            url = urlObj.getProtocol() + "://" + urlObj.getHost() + (urlObj.getPort() == -1 ? "" : ":" + urlObj.getPort());
            // The service's paths start with "/" already.
            setPath(urlObj.getPath().replaceFirst("^/", ""));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Runs for every request sent through this adapter, so the headers reflect the cookie as
        // it is at send time.
        RequestInterceptor acceptedApplication = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade requestFacade) {
                requestFacade.addHeader("Accept", "application/json");
                requestFacade.addHeader("Content-Type", "application/json");
                requestFacade.addHeader("Cache-Control", "no-cache");

                if (cookie != null) {
                    requestFacade.addHeader("Cookie", cookie);
                }
            }
        };

        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        OkHttpClient okHttpClient = new OkHttpClient();
        // Both timeouts are in seconds. A timeout of 30 allows 30 s to connect and another 30 s
        // between reads.
        okHttpClient.setReadTimeout(timeout, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(timeout, TimeUnit.SECONDS);

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(url)
                .setClient(new ConnectivityAwareUrlClient(new OkClient(okHttpClient), connectivityManager))
                .setRequestInterceptor(acceptedApplication)
                .build();

        restService = restAdapter.create(servicedef);
    }

    /**
     * Splits endpoint and path the same way as initialize, but parses responses with
     * SimpleXmlConverter and sets no interceptor, so no JSON headers and no Cookie header are
     * sent.
     */
    public void initializeWithXML(Context appContext, Class<T> servicedef, String baseUrl, int timeout) {

        String url = "http://www.google.com";

        try {
            URL urlObj = new URL(baseUrl);
            url = urlObj.getProtocol() + "://" + urlObj.getHost() + (urlObj.getPort() == -1 ? "" : ":" + urlObj.getPort());
            // The service's paths start with "/" already.
            setPath(urlObj.getPath().replaceFirst("^/", ""));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(timeout, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(timeout, TimeUnit.SECONDS);
        SimpleXmlConverter simpleXmlConverter = new SimpleXmlConverter();

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(url)
                .setConverter(simpleXmlConverter)
                .setClient(new ConnectivityAwareUrlClient(new OkClient(okHttpClient), connectivityManager))
                .build();

        restService = restAdapter.create(servicedef);
    }

    public T getService() {
        return restService;
    }

    public void clearCookie() {
        setCookie(null);
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * True whenever a cookie string is stored. Nothing here checks it against the server.
     */
    public boolean hasOpenSession() {
        return cookie != null;
    }

    /**
     * The name comparison is case-sensitive, and if several Set-Cookie headers appear, the last
     * one is kept. Any exception, for example from a null list, is swallowed and leaves the cookie
     * as it stood at that point.
     */
    public void setCookieFromAuthHeaders(List<Header> authHeaders) {
        try {
            for (Header header : authHeaders) {
                if (header.getName().equals("Set-Cookie")) {
                    setCookie(header.getValue());
                }
            }
        } catch (Exception ignored) {
        }
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
