package com.dalvito.android.cfgmgr.injection;

import com.dalvito.android.cfgmgr.ConfigurationManager;

import javax.inject.Singleton;

import dagger.Component;

/**
 * Injects a ConfigurationManager's Storage and Downloader. DaggerConfigComponent implements it.
 */
@Singleton
@Component(modules = ConfigModule.class)
public interface ConfigComponent {
    void inject(ConfigurationManager configurationManager);
}
