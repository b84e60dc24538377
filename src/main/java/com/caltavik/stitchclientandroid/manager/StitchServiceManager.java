/*
 * Builds and holds the Retrofit 1 stack for one remote service. A Builder collects the endpoint,
 * username, timeout and options, and the private constructor hands it to createServices.
 * createServices wires a RestAdapter with a header-adding interceptor, an HTTP client and a Gson
 * converter for Joda dates. The interceptor reads the token, cookie and optionalHeaders fields on
 * every request, so setToken, setCookie, setCookieFromAuthHeaders and addOptionalHeaders affect
 * later calls without a rebuild. Callers take the generated CommonService, or an extra interface
 * by its class, and track running calls by their callback tag so they can cancel them.
 */
package com.caltavik.stitchclientandroid.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.caltavik.stitchclientandroid.R;
import com.caltavik.stitchclientandroid.TestClient;
import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.caltavik.stitchclientandroid.service.CommonService;
import com.squareup.okhttp.OkHttpClient;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class StitchServiceManager<T> {
    private CommonService commonService;
    private Map<Class<T>, T> customServices;
    private String defaultErrorMessage;
    private Map<String, String> optionalHeaders;
    /**
     * Keyed by StitchCallback.getTag(), with at most one callback per tag; each single map call is
     * synchronized.
     */
    private Map<String, StitchCallback> activeRequests = Collections.synchronizedMap(new HashMap<String, StitchCallback>());
    /**
     * Both are read at request time by the interceptor; while null, the matching header is left
     * out.
     */
    private String token;
    private String cookie;
    private ResponseCodeCallback responseCodeCallback;
    /**
     * Read only inside createServices, and the constructor runs that before any setter can be
     * called, so setTestMode takes effect only on a later createServices call.
     */
    private boolean testMode;
    private int testModeDelay;

    private StitchServiceManager(Builder builder) {
        createServices(builder);
    }

    /**
     * Public, so it can be called again to rebuild: commonService and optionalHeaders are
     * replaced, customServices only when optional services are given, and token and cookie keep
     * their values.
     */
    public void createServices(Builder builder) {
        this.responseCodeCallback = builder.responseCodeCallback;
        this.optionalHeaders = builder.optionalHeaders;
        final Context context = builder.context;
        final String defaultPass = new ProxyAuthDelegate(builder.context, builder.featurePositions).authKey();
        // Basic credentials are the username, a colon and the key from ProxyAuthDelegate; username
        // "ann" and key "k" give "ann:k". That text is Base64-encoded once here and reused on
        // every request.
        final String authKey = builder.username + ":" + defaultPass;
        byte[] userPassBytes = new byte[0];

        try {
            // UTF-8 is a charset every Java platform must support, so this catch does not fire in
            // practice.
            userPassBytes = authKey.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // NO_WRAP keeps the result on one line; the default flags add line breaks, which cannot
        // appear inside an HTTP header value.
        final String encodedUserPass = Base64.encodeToString(userPassBytes, Base64.NO_WRAP);

        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade requestFacade) {
                if (token != null) {
                    requestFacade.addHeader("UserAuthToken", token);
                }

                requestFacade.addHeader("Cache-Control", "no-cache");
                requestFacade.addHeader("Authorization", "Basic " + encodedUserPass);
                if (cookie != null) {
                    requestFacade.addHeader("Cookie", cookie);
                }

                // The interceptor iterates whatever map the field holds at request time, including
                // entries added later through addOptionalHeaders.
                if (optionalHeaders != null) {
                    for (Map.Entry<String, String> entry : optionalHeaders.entrySet()) {
                        requestFacade.addHeader(entry.getKey(), entry.getValue());
                    }
                }
            }
        };

        // Context must be non-null; it also supplies the fallback error message below.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        OkHttpClient okHttpClient = new OkHttpClient();
        // The same builder value, in seconds, limits both reading and connecting; in OkHttp a
        // value of 0 means no timeout.
        okHttpClient.setReadTimeout(builder.timeout, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(builder.timeout, TimeUnit.SECONDS);

        Client client;
        // In test mode TestClient serves requests. Otherwise OkHttp is wrapped in the connectivity
        // check, so an offline request fails with IOException before any connection attempt.
        if (testMode) {
            client = new TestClient(context, testModeDelay);
        } else {
            client = new ConnectivityAwareUrlClient(new OkClient(okHttpClient), cm);
        }

        // FULL writes each call's headers and bodies to the Android log under the tag
        // StitchServiceManager.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(builder.loggingEnabled ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setLog(new AndroidLog("StitchServiceManager"))
                .setEndpoint(builder.serviceUrl)
                .setClient(client)
                .setRequestInterceptor(requestInterceptor)
                .setConverter(new GsonConverter(createGsonConverter()))
                .build();

        commonService = restAdapter.create(CommonService.class);
        // Extra interfaces come from the same adapter, so they share its interceptor, client and
        // converter; with a null or empty list customServices is not touched.
        if (builder.optionalServices != null && builder.optionalServices.size() > 0) {
            customServices = new HashMap<>();
            for (int i = 0; i < builder.optionalServices.size(); i++) {
                customServices.put((Class<T>) builder.optionalServices.get(i), restAdapter.create((Class<T>) builder.optionalServices.get(i)));
            }
        }

        // This local shadows the field; a null or empty builder message falls back to the string
        // resource.
        String defaultErrorMessage = builder.defaultErrorMessage;
        if (defaultErrorMessage == null || defaultErrorMessage.length() == 0) {
            defaultErrorMessage = context.getString(R.string.stitch_default_error_message);
        }

        setDefaultErrorMessage(defaultErrorMessage);
    }

    public void setDefaultErrorMessage(String defaultErrorMessage) {
        this.defaultErrorMessage = defaultErrorMessage;
    }
    /**
     * The first call stores the caller's map itself, not a copy. Later calls putAll into the
     * stored map, which may be the builder's map, so that map must be mutable, and a duplicate key
     * takes the new value.
     */
    public void addOptionalHeaders(Map<String, String> optionalHeaders){
        if(this.optionalHeaders == null)
            this.optionalHeaders = optionalHeaders;
        else
            this.optionalHeaders.putAll(optionalHeaders);
    }

    public String getDefaultErrorMessage() {
        return defaultErrorMessage;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void setTestMode(boolean testMode, int delay) {
        this.testMode = testMode;
        this.testModeDelay = delay;
    }

    public CommonService getCommonService() {
        return commonService;
    }

    /**
     * customServices is created only when the builder listed optional services; without them this
     * call throws NullPointerException.
     */
    public T getService(Class<T> key) {
        return customServices.get(key);
    }

    public void clearCookie() {
        setCookie(null);
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * True once any non-null cookie is set, until clearCookie or setCookie(null).
     */
    public boolean hasOpenSession() {
        return cookie != null;
    }

    /**
     * Every Set-Cookie header replaces the cookie, so with several the last one wins; a
     * UserAuthToken header (the sign-in reply's) becomes the token. Header names are matched in
     * any case, as HTTP defines them. A null list or any other exception is
     * swallowed, leaving the cookie as last set.
     */
    public void setCookieFromAuthHeaders(List<Header> headers) {
        try {
            for (Header header : headers) {
                if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                    setCookie(header.getValue());
                } else if ("UserAuthToken".equalsIgnoreCase(header.getName())) {
                    setToken(header.getValue());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * If the tag is already present the first callback is kept and this one is not tracked.
     */
    public void addActiveRequest(StitchCallback requester) {
        String requestId = requester.getTag();
        if (!activeRequests.containsKey(requestId)) {
            activeRequests.put(requestId, requester);
        }
    }

    public void serviceRequestCompleted(String requestId) {
        activeRequests.remove(requestId);
    }

    /**
     * Calls the callback's cancel before removing its entry; an unknown id is ignored.
     */
    public void cancelServiceRequest(String requestId) {
        StitchCallback requester = activeRequests.get(requestId);
        if (requester != null) {
            requester.cancel();
            activeRequests.remove(requestId);
        }
    }

    /**
     * An entry stays until serviceRequestCompleted or cancelServiceRequest removes it, so this
     * reports true until one of them runs.
     */
    public boolean isServiceRequestRunning(String requestId) {
        return activeRequests.containsKey(requestId);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Does nothing when no ResponseCodeCallback was given to the builder.
     */
    public void requestUnauthorized() {
        if (responseCodeCallback != null) {
            responseCodeCallback.unAuthorized();
        }
    }

    /**
     * Callback used to notify upon responses by status code
     */
    public static interface ResponseCodeCallback {
        void unAuthorized();

    }

    /**
     * Only deserializers are registered, so writing LocalDate or DateTime into a request body uses
     * Gson's default handling.
     */
    private Gson createGsonConverter() {
        GsonBuilder builder = new GsonBuilder();

        builder.registerTypeAdapter(LocalDate.class, new JsonDeserializer<LocalDate>() {
            @Override
            public LocalDate deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
                // A non-string primitive such as 5 throws IllegalArgumentException("5 is not a
                // date string"). For an object or array, getAsJsonPrimitive throws before this
                // check.
                if (!json.getAsJsonPrimitive().isString()) {
                    throw new IllegalArgumentException(json + " is not a date string");
                }
                // Parses ISO text through Joda, which throws IllegalArgumentException for a
                // malformed string.
                return LocalDate.parse(json.getAsString());
            }
        });

        builder.registerTypeAdapter(DateTime.class, new JsonDeserializer<DateTime>() {
            @Override
            public DateTime deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
                if (!json.getAsJsonPrimitive().isString()) {
                    throw new IllegalArgumentException(json + " is not a date string");
                }
                return DateTime.parse(json.getAsString());
            }
        });

        return builder.create();

    }

    /**
     * The constructor takes every value needed for a working manager; the chained setters return
     * the raw Builder, so T is lost after the first one.
     */
    public static class Builder<T> {
        private Context context;
        private List<Class<T>> optionalServices;
        private String serviceUrl;
        private String username;
        private String defaultErrorMessage;
        private Map<String, String> optionalHeaders;
        ResponseCodeCallback responseCodeCallback;
        boolean loggingEnabled;
        int[] featurePositions;
        int timeout;

        public Builder(Context context, String serviceUrl, String username, int[] featurePositions, int timeout) {
            this.context = context;
            this.serviceUrl = serviceUrl;
            this.username = username;
            this.featurePositions = featurePositions;
            this.timeout = timeout;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder optionalServices(List<Class<T>> optionalServices) {
            this.optionalServices = optionalServices;
            return this;
        }
        public Builder optionalHeaders(Map<String, String> optionalHeaders){
            this.optionalHeaders = optionalHeaders;
            return this;
        }
        public Builder serviceUrl(String serviceUrl) {
            this.serviceUrl = serviceUrl;
            return this;
        }

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder featurePositions(int[] featurePositions) {
            this.featurePositions = featurePositions;
            return this;
        }

        public Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder loggingEnabled(boolean loggingEnabled) {
            this.loggingEnabled = loggingEnabled;
            return this;
        }

        public Builder setResponseCodeCallback(ResponseCodeCallback responseCodeCallback) {
            this.responseCodeCallback = responseCodeCallback;
            return this;
        }

        public Builder setDefaultErrorMessage(String errorMessage) {
            this.defaultErrorMessage = errorMessage;
            return this;
        }

        /**
         * Each call makes a new manager with its own token, cookie and active-request map.
         */
        public StitchServiceManager build() {
            StitchServiceManager commonServiceManager = new StitchServiceManager(this);
            return commonServiceManager;
        }
    }
}
