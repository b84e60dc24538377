/*
 * Dagger module that builds the configuration manager's parts from one Context. Each provider is
 * @Singleton, so a component hands out one Downloader and one SharedPreferences. Dagger passes
 * that same preferences instance into providesSharedPreferencesStorage.
 */
package com.dalvito.android.cfgmgr.injection;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvito.android.cfgmgr.service.Downloader;
import com.dalvito.android.cfgmgr.storage.Storage;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Provides what ConfigurationManager needs: a Downloader, and a Storage on the configuration
 * manager's own SharedPreferences file of the given context.
 */
@Module
public class ConfigModule {

    private static final String PREFERENCES_NAME = "com.dalvito.android.cfgmgr";

    private final Context context;

    public ConfigModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    Downloader providesDownloader() {
        return new Downloader();
    }

    @Provides
    @Singleton
    SharedPreferences providesSharedPreferences() {
        // MODE_PRIVATE limits the file to this app. The fixed name means every ConfigModule,
        // whatever context it gets, reads and writes the same stored values.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Provides
    @Singleton
    Storage providesSharedPreferencesStorage(SharedPreferences preferences) {
        return new Storage(preferences);
    }
}
