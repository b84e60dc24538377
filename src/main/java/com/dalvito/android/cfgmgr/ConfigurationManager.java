package com.dalvito.android.cfgmgr;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dalvito.android.cfgmgr.helper.ConfigurationRefresher;
import com.dalvito.android.cfgmgr.injection.ConfigComponentWrapper;
import com.dalvito.android.cfgmgr.model.AdditionalFeature;
import com.dalvito.android.cfgmgr.model.Config;
import com.dalvito.android.cfgmgr.service.Downloader;
import com.dalvito.android.cfgmgr.storage.Storage;
import com.dalvito.android.cfgmgr.util.FileReader;
import com.dalvito.android.cfgmgr.util.Log;
import com.squareup.otto.Bus;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Centralized location from which to obtain configuration for a specified
 * environment.  Environments are defined by the calling application
 * (each environment uses its own config resource file, e.g. stage config is called config_android_stage.json).
 * The environments are registered in the constructor of ConfigurationManager as a Map using
 * the environment name as the key and the URL to download the config file as the value,
 * together with the environment initially used by the app.
 * If no config for the environment has been downloaded and cached, the packaged config
 * associated with the environment will be used.
 */
public final class ConfigurationManager{

    /**
     * Default application version.
     */
    private String appVersion = "1_0_0";

    /**
     * Loaded configuration.
     */
    private Config configuration;

    /**
     * Resource id of the bundled configuration.
     */
    private int bundledConfigResourceId;

    /**
     * Download utillity.
     */
    @Inject
    Downloader downloader;

    /**
     * Key/Value pair storage utility.
     */
    @Inject
    Storage storage;

    /**
     * The Application context.
     */
    private Context context;

    /**
     * Current environment name.
     */
    private String environment;

    /**
     * Map environment name to corresponding URL Map.
     */
    private Map<String, String> environmentToUrl;

    /**
     * Features added to the configuration once it is loaded.
     */
    private List<AdditionalFeature> additionalFeatureList;

    /**
     * Interace for handling the app specific error logic.
     */
    private ErrorHandler errorHandler;

    /**
     * bus for registered listeners for configuration events.
     */
    private Bus bus;

    /**
     * shows if the saved config is a bundled file.
     */
    private boolean usingBundled;

    /**
     * Checks for initial dialogs after config updates.
     */
    private InitialDialogChecker initialDialogChecker;

    /**
     * Constructs a new fully-initialized ConfigurationManager.
     *
     * @param app application instance.
     * @param debug whether debug logging is enabled.
     * @param environmentToUrlMap environment names mapped to their config URLs.
     * @param initialEnvironment environment used initially.
     * @param errorHandler handler for app specific errors; must not be null.
     */
    public ConfigurationManager(Application app, boolean debug, Map<String, String> environmentToUrlMap,
                                String initialEnvironment, ErrorHandler errorHandler) {
        //Take care of dependency injection here
        ConfigComponentWrapper.getComponent(app).inject(this);

        //Set context
        setContext(app);

        //Set errorHandler
        setErrorHandler(errorHandler);

        //Set environmentToUrl Map
        setEnvironmentToUrlMap(environmentToUrlMap);

        //Set environment
        setEnvironment(initialEnvironment);

        //Turns debugging on, this is static and hence affects all Config Manager
        Log.setIsDebug(debug);

        //Register related activities in ActivityLifecycleCallbacks of app instance
        app.registerActivityLifecycleCallbacks(new ConfigurationRefresher(this));

        // Runs after the environment is set. If the package lookup throws, appVersion keeps
        // "1_0_0". Example: a versionName of "2.3.1" becomes "2_3_1".
        try {//Get the app version
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            appVersion = info.versionName;

            //replace dots with underscores
            appVersion = appVersion.replace(".", "_");

        } catch (Exception e) {
            Log.e("Failed to find app version", e);
            Log.e("Without an app version specified a new app version will use the previous version of the app's cached config until a new one is retrieved");
        }
    }

    protected Context getContext() {
        return context;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    protected void setConfiguration(Config configuration) {
        this.configuration = configuration;
    }

    protected Map<String, String> getEnvironmentToUrlMap() {
        return environmentToUrl;
    }

    private void setEnvironmentToUrlMap(Map<String, String> environmentToUrl) {
        //check if all URLs in Map are valid
        for (String urlString : environmentToUrl.values()) {
            try {
                new URL(urlString);
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException("One or more URLs in environmentToUrlMap Map are malformed.");
            }
        }
        this.environmentToUrl = environmentToUrl;
    }

    protected String getUrlFromEnvironment(String environment) {
        return environmentToUrl.get(environment);
    }

    /**
     * Order follows the key iteration order of the map supplied by the caller.
     */
    protected String[] getEnvironmentNames() {
        String[] envNames = new String[environmentToUrl.size()];
        return environmentToUrl.keySet().toArray(envNames);
    }

    private void setBundledConfigResourceId() {
        // getIdentifier returns 0 when no raw resource has that name; this only fails later, when
        // loadBundledConfig reads it.
        this.bundledConfigResourceId = this.context.getResources().getIdentifier(getFallbackResourceName(environment), "raw", this.context.getPackageName());
    }

    protected static String getFallbackResourceName(String environment) {
        // Example: "PROD" gives "config_android" and "Stage" gives "config_android_stage".
        return "config_android" + (isProduction(environment) ? "" : "_" + environment.toLowerCase());
    }

    public boolean isProduction() {
        return isProduction(environment);
    }

    protected static boolean isProduction(String environment) {
        // Case-insensitive, and only "prod" or "production" count.
        return environment.toLowerCase().equals("prod") || environment.toLowerCase().equals("production");
    }

    protected List<AdditionalFeature> getAdditionalFeatureList() {
        return additionalFeatureList;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getCacheKey() {
        // Example: "stage" with version "2_3_1" gives "stage2_3_1". Each app version has its own
        // cache, so after an update the bundled config is used until a download succeeds.
        return environment + appVersion;
    }

    public String getCachedEtag() {
        // Example: "stage2_3_1Etag", which keeps the etag alongside its cached config.
        return getCacheKey() + "Etag";
    }

    protected void setEnvironment(String newEnvironment) {
        // The map must be set first. An unknown name throws and leaves the current environment and
        // resource id unchanged.
        if (!environmentToUrl.containsKey(newEnvironment)) {
            throw new IllegalArgumentException("environmentToUrl Map does not contain environment name: " + newEnvironment);
        }
        this.environment = newEnvironment;
        // Keeps the bundled fallback resource in step with the new environment.
        this.setBundledConfigResourceId();
    }

    public void setAdditionalFeatureList(List<AdditionalFeature> additionalFeatureList) {
        this.additionalFeatureList = additionalFeatureList;
    }

    /**
     * Unregister the passed in listener from configuration change events.
     *
     * @param listener listener to unregister.
     */
    public void unRegisterForConfigurationChange(Object listener) {
        // Needs an earlier registerForConfigurationChange call, because the bus is only created
        // there.
        bus.unregister(listener);
    }

    /**
     * Register the passed in listener in configuration change events.
     *
     * @param listener listener to register.
     */
    public void registerForConfigurationChange(Object listener) {
        // Created on the first registration; until then loaded configs are not broadcast.
        if (bus == null) {
            bus = new Bus();
        }
        bus.register(listener);
    }

    /**
     * Gets the configuration url.
     *
     * @return the configUrl
     */
    private String getConfigUrl() {
        return environmentToUrl.get(environment);
    }

    /**
     * Getter for ErrorHandler.
     */
    private ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    /**
     * Setter for ErrorHandler.
     */
    private void setErrorHandler(ErrorHandler eh) {
        // Rejected here so every loaded Config receives a non-null handler.
        if (eh == null)
            throw new IllegalArgumentException("Configuration Manager ErrorHandler cannot be null. Consider logging errors to crash reporting tool.");
        this.errorHandler = eh;
    }

    protected boolean isUsingBundled() {
        return usingBundled;
    }

    /**
     * Getter for Config. Initialize configuration if it is not already so.
     */
    public Config getConfiguration(){
        // The first call loads cache or bundle synchronously and starts a download. A newer cloud
        // config arrives later through the bus. If parsing fails, this returns null.
        if (configuration == null)
            loadConfiguration();
        return configuration;
    }

    private void loadConfiguration() {
        //check cached configuration if available
        loadSavedConfig(false);
        loadCloudConfigAsync();
    }

    /**
     * Refresh configuration from the cloud.
     */
    public void refreshConfiguration() {
        //If configuration is not null, it was previously loaded to freshen up the configuration wih the new configuration info.
        if (configuration != null) {
            // Does nothing until getConfiguration has loaded a configuration at least once.
            loadCloudConfigAsync();
        }

    }

    protected JSONObject getSavedConfig() {
        try {
            // Any read or parse failure, from the cache or from the bundle, ends up as a
            // RuntimeException.
            return getJsonObjectFromString(this.loadSavedConfig());
        } catch (Exception e) {
            throw new RuntimeException(this.getEnvironment() + " bundled (fallback) config failed to load.", e);
        }
    }

    /**
     * Load Saved configurtion and return
     */
    protected String loadSavedConfig() {
        // Side effect: usingBundled records where the text came from, and the log in
        // loadSavedConfig(boolean) reads it.
        String storedConfig = this.storage.getString(this.getCacheKey(), null);

        if (storedConfig != null) {
            this.usingBundled = false;
            return storedConfig;
        } else {
            Log.i(this.getCacheKey() + " cached config not found.");
            this.usingBundled = true;
            return loadBundledConfig();
        }
    }

    protected String loadBundledConfig() {
        Log.i("loading " + this.getEnvironment() + " bundled (fallback) config...");
        String bundledConfig = null;
        FileReader reader = new FileReader();
        try {
            // Fails here when no bundled resource matched, since the id is then 0.
            bundledConfig = reader.readFileAsString(this.context.getResources(), bundledConfigResourceId);
        }
        catch (Exception e) {
            throw new RuntimeException(this.getEnvironment() + " bundled (fallback) config failed to load.", e);
        }

        return bundledConfig;

    }

    /**
     * Download the configuration from the cloud asynchronously.
     */
    protected void loadCloudConfigAsync() {
        // An empty string is sent when no etag has been cached yet.
        String cachedEtag = storage.getString(getCachedEtag(), "");
        downloader.download(getConfigUrl(), cachedEtag, new Downloader.DownloadListener() {
            @Override
            public void success(String response, String etag) {
                Log.i(getEnvironment() + " config retrieved from cloud...");
                evaluateNewConfig(response, etag);
            }

            @Override
            public void unmodified() {
                // The cache and the current configuration are left untouched.
                Log.i(getEnvironment() + " config retrieved from cloud and IGNORED: config is not new");
            }

            @Override
            public void failure(String printableException, Exception exception) {
                // Only logged; the configuration already loaded stays in use.
                Log.e(getEnvironment() + " config failed to download from cloud: " + printableException, exception);
            }
        });
    }

    /**
     * Features go onto the current Config once and the list is then dropped. A later reload builds
     * a new Config without them unless the list is set again.
     */
    private void addAdditionalFeatures() {
        if (additionalFeatureList != null) {
            for (AdditionalFeature additionalFeature : additionalFeatureList) {
                configuration.add(additionalFeature);
            }
            //Once additional features have been added using the list, clear the list
            additionalFeatureList = null;
        }

    }

    private void evaluateNewConfig(String config, String newEtag) {

        try {
            getJsonObjectFromString(config);
        } catch (Exception e) {
            Log.e(this.getEnvironment() + " config from cloud could not be parsed and was not cached", e);
            return;
        }

        Log.i("caching " + this.getEnvironment() + " config from cloud with " + this.getCacheKey() + " cache key");

        //Cache the new config and its etag
        this.storage.putString(this.getCacheKey(), config);
        this.storage.putString(getCachedEtag(), newEtag);

        //pass in true so the config post change is broadcasted
        loadSavedConfig(true);
    }

    /**
     * Load saved configuration.
     */
    synchronized protected void loadSavedConfig(boolean broadcast) {

        // Synchronized because it is reached from getConfiguration and from download callbacks. A
        // failure here is thrown, not caught below.
        JSONObject savedConfigJson = getSavedConfig();
        Config config = new Config();

        //Update configuration by parsing serialized config string.
        try {
            config.decode(savedConfigJson);

            // Replaced only after decode succeeds; on a parse error the previous configuration
            // stays.
            this.configuration = config;

            config.setErrorHandler(errorHandler);

            // Add any other features to the configuration.
            addAdditionalFeatures();

            // Broadcasts only after cloud updates, and only if a listener registered; listeners
            // receive this manager.
            if (bus != null && broadcast) {
                bus.post(this);
            }

            //Output the retrieved config
            Log.i(this.getEnvironment() + " config loaded from " + (this.usingBundled ? "bundle" : "cache") + " : ");

            String finalConfigString;

            try {
                finalConfigString = savedConfigJson.toString(2);
                largeLog(finalConfigString);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            Log.e("Failed to update " + this.getEnvironment() + " config due to parsing error", e);
        }
    }

    public static void largeLog(String content) {
        // Logcat truncates long entries, so the text is logged in 4000-character pieces. Example:
        // 9000 characters log as 4000, 4000 and 1000.
        if (content.length() > 4000) {
            Log.i(content.substring(0, 4000));
            largeLog(content.substring(4000));
        } else {
            Log.i(content);
        }
    }

    /**
     * Get json object from JSON string.
     *
     * @param jsonString JSON string
     * @return JSONObject
     * @throws Exception if the string cannot be parsed into a JSONObject
     */
    protected static JSONObject getJsonObjectFromString(String jsonString) throws Exception {
        // Throws ClassCastException when the top-level JSON value is not an object, for example an
        // array.
        return (JSONObject) new JSONTokener(jsonString).nextValue();
    }

    /**
     * Registers an app to listen for installation of dialogs after config update using the exclude list.
     */
    public void registerForInitialDialogCheck(Application application, List<Class> exclusions) {
        // Replaces any checker registered earlier.
        initialDialogChecker = new InitialDialogChecker(application, this, exclusions);
    }

    /**
     * Adds exclusions list to the InitialDialogChecker. An excluded class can still set an initial dialog should it
     * desire to do so
     */
    public void addExclusionsToInitialDialogCheck(List<Class> exclusions){
        // Does nothing until registerForInitialDialogCheck has been called.
        if (initialDialogChecker != null) {
            initialDialogChecker.addExclusions(exclusions);
        }
    }

    /**
     * Removes exclusions from the InitialDialogChecker.
     */
    public void removeExclusionsFromInitialDialogCheck(boolean instanceOf, List<Class> exclusions){
        if (initialDialogChecker != null) {
            initialDialogChecker.removeExclusions(instanceOf, exclusions);
        }
    }

    public static String getConfigFileNameForEnv(Application app, String environment) {
        String appVersionName;
        try {
            PackageManager pm = app.getPackageManager();
            appVersionName = pm.getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Cannot find filename. No app version specified: " + e);
        }
        // Needs no instance. Example: "stage" with versionName "2.3.1" gives
        // "config_android_stage_2_3_1.json".
        String fileName = ConfigurationManager.getFallbackResourceName(environment) + '_' + appVersionName.replace(".", "_") + ".json";
        return fileName;
    }

    /**
     * Handles app specific error logic.
     */
    public interface ErrorHandler {
        /**
         * Passed to each Config as it is loaded.
         */
        void onFeatureNotFound(String featureName, String message);
    }
}
