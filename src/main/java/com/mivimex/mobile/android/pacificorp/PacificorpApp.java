/*
 * Sets up the whole app process once, and again in part whenever the configuration changes. In
 * onCreate it first stores itself and brand-derived values (package name, prefs path, org id,
 * brand type) in statics that the static getters expose. It then registers with the configuration
 * manager, starts analytics, the stitch service manager and other singletons, fills the service
 * locator and creates a notification channel. Because it is registered for configuration changes,
 * onConfigurationChange rebuilds analytics, reloads the stitch services, regenerates the encoded
 * user auth token and recreates the WURestServiceManager service.
 */
package com.mivimex.mobile.android.pacificorp;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.mivimex.mobile.android.pacificorp.activity.SplashActivity;
import com.mivimex.mobile.android.pacificorp.alerts.services.AlertsRepository;
import com.mivimex.mobile.android.pacificorp.manager.AutoLogoutManager;
import com.mivimex.mobile.android.pacificorp.manager.ConfigManager;
import com.mivimex.mobile.android.pacificorp.manager.SelfServiceProxyAuthMgr;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.manager.cfgmgr.BrandType;
import com.mivimex.mobile.android.pacificorp.service.PacRepository;
import com.mivimex.mobile.android.pacificorp.service.ServiceLocator;
import com.mivimex.mobile.android.pacificorp.service.error.PacificorpLogoutMonitor;
import com.mivimex.mobile.android.pacificorp.service.error.ServiceRequestErrorHandler;
import com.mivimex.mobile.android.pacificorp.service.western_union.WURestServiceManager;
import com.mivimex.mobile.android.pacificorp.util.AnimationUtils;
import com.mivimex.mobile.android.pacificorp.util.Log;
import com.mivimex.mobile.core.analytics.FirebaseAnalyticsWrapper;
import com.dalvito.android.cfgmgr.ConfigurationManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class PacificorpApp extends Application {

	private static PacificorpApp singleton;

    /**
     * Set to true only as the last step of onCreate and never cleared in this class.
     */
    public boolean isStartingUp = false;

    public static PacificorpApp getInstance() {
		return singleton;
	}

	public FirebaseAnalyticsWrapper analytics;

	private static Context mContext;
	private static String orgId;
	private static String APP_PREFS;
	private static BrandType BRAND_TYPE;
	public static String PACKAGE_NAME;

	@Override
	public void onCreate() {
	    // Assigned before super.onCreate and the init steps so that code they reach through
	    // getInstance(), such as PacificorpStitchManager.createBuilder, sees this instance and not
	    // null.
	    singleton = this;

		super.onCreate();
		mContext = this;
		PACKAGE_NAME = this.getPackageName();
		APP_PREFS = getString(R.string.prefs_path);
		orgId = getString(R.string.brand_type);
		BRAND_TYPE = BrandType.fromValue(orgId);
		// Configuration registration comes first; the steps after it read the inactivity threshold
		// and feature positions from ConfigManager's config.
		initConfigManager();
		initOtherServices();
		initServiceLocator();
		initNotificationManager();

		isStartingUp = true;
	}

	private void initServiceLocator() {
		ServiceLocator.INSTANCE.put(new AlertsRepository());
		ServiceLocator.INSTANCE.put(new PacRepository());
	}

    private void initOtherServices(){
	    initService();
	    initAnalytics();
        AnimationUtils.setShortAnimationTime(getResources().getInteger(android.R.integer.config_shortAnimTime));
        AnimationUtils.setLongAnimationTime(getResources().getInteger(R.integer.animation_time));

        // The config gives minutes and init receives that value times 60, so a threshold of 15
        // becomes 900 seconds.
        AutoLogoutManager.getInstance().init(ConfigManager.getInstance(this).getConfig().getInactivityThresholdInMinutes() * 60);
        ServiceRequestErrorHandler.useLogoutMonitor(new PacificorpLogoutMonitor());
        SelfServiceProxyAuthMgr.init(this.getApplicationContext());
        WURestServiceManager.getInstance();
        updateEncodedUserAuth();
	}

	private void initNotificationManager() {
		// NotificationChannel exists only from Android 8.0 (API 26), so older devices skip channel
		// creation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = getString(R.string.alerts__gcm_channel_title);
			String description = getString(R.string.alerts__gcm_channel_description);
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(getString(R.string.alerts__gcm_channel), name, importance);
			channel.setDescription(description);
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed here, before onCreate runs, so that classes in secondary dex
		// files can be loaded by the init code.
		MultiDex.install(this);
	}

	public static Context getContext() {
        return mContext;
    }
	public static String getAppPrefs() {
		return APP_PREFS;
	}
	public static BrandType getBrandType(){ return BRAND_TYPE; }

	public static String getOrgId() {
		return orgId;
	}

    private void initConfigManager() {
        // Registering this object is what routes configuration updates to the @Subscribe method
        // onConfigurationChange.
        ConfigManager.getInstance(this).getManager().registerForConfigurationChange(this);

        // SplashActivity is passed as an exception, so the initial dialog check is not shown over
        // the splash screen.
        ArrayList<Class> excludeDialogActivities = new ArrayList<>();
        excludeDialogActivities.add(SplashActivity.class);

        ConfigManager.getInstance(this).getManager().registerForInitialDialogCheck(this, excludeDialogActivities);
    }

    @Subscribe
    public void onConfigurationChange(ConfigurationManager confMgr) {
        Log.d("CONFIG_CHANGE", "Config change triggered");
        initAnalytics();
        initService();
        // reload only rebuilds services if getInstance has already built the manager, which
        // initService does during startup.
        PacificorpStitchManager.reload();
        updateEncodedUserAuth();
        WURestServiceManager.recreateService();
    }

    /**
     * Each call replaces the wrapper and starts a new session, so every configuration change also
     * starts a fresh analytics session.
     */
    private void initAnalytics() {
        analytics = new FirebaseAnalyticsWrapper(this);
        analytics.startSession();
    }

    private void initService(){
		PacificorpStitchManager.getInstance();
    }

    /**
     * The token depends on the config's feature positions and the app_username string, which is
     * why it is rebuilt after every configuration change.
     */
    private void updateEncodedUserAuth(){
        UserManager.getInstance().makeEncodedUserAuthToken(this.getApplicationContext(),
                ConfigManager.getInstance(this).getConfig().getFeaturePositions(),
                getResources().getString(R.string.app_username));
    }
}
