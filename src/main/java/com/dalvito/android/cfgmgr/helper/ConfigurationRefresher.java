package com.dalvito.android.cfgmgr.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.dalvito.android.cfgmgr.ConfigurationManager;
import com.dalvito.android.cfgmgr.model.Config;

/**
 * Refreshes the configuration from the cloud when an activity starts and the configuration's
 * refreshFrequencyInSeconds has passed since the last load or refresh.
 */
public class ConfigurationRefresher implements Application.ActivityLifecycleCallbacks {

    private final ConfigurationManager configurationManager;
    private long lastRefresh;

    public ConfigurationRefresher(ConfigurationManager configurationManager) {
        this.configurationManager = configurationManager;
        // The first load downloads too, so the first refresh is due one period later.
        this.lastRefresh = SystemClock.elapsedRealtime();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Config config = configurationManager.getConfiguration();
        long now = SystemClock.elapsedRealtime();
        if (config != null && now - lastRefresh >= config.getRefreshFrequencyInSeconds() * 1000L) {
            lastRefresh = now;
            configurationManager.refreshConfiguration();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
