/*
 * Wires ConfigModule's bindings into an injector for ConfigurationManager. The Builder must
 * receive a module before build, and the constructor then creates providers in dependency order:
 * preferences, the storage that consumes them, the downloader, and last the members injector that
 * takes storage and downloader. Each provider is wrapped in DoubleCheck, so one component instance
 * hands out a single object per binding across all inject calls.
 */
package com.dalvito.android.cfgmgr.injection;

import android.content.SharedPreferences;

import com.dalvito.android.cfgmgr.ConfigurationManager;
import com.dalvito.android.cfgmgr.ConfigurationManager_MembersInjector;
import com.dalvito.android.cfgmgr.service.Downloader;
import com.dalvito.android.cfgmgr.storage.Storage;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Associates Dagger framework configuration with injection calls
 *
 * Use <code>configComponent = DaggerConfigComponent.builder().configModule(new ConfigModule()).build();</code>
 * to obtain an instance of the injector
 */
public final class DaggerConfigComponent implements ConfigComponent {
  private Provider<SharedPreferences> providesSharedPreferencesProvider;

  private Provider<Storage> providesSharedPreferencesStorageProvider;

  private Provider<Downloader> providesDownloaderProvider;

  private MembersInjector<ConfigurationManager> configurationManagerMembersInjector;

  private DaggerConfigComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Must run before the storage provider is built, because that provider captures this field's
    // current value; reversing the order would pass it null.
    this.providesSharedPreferencesProvider =
        DoubleCheck.provider(
            ConfigModule_ProvidesSharedPreferencesFactory.create(builder.configModule));

    this.providesSharedPreferencesStorageProvider =
        DoubleCheck.provider(
            ConfigModule_ProvidesSharedPreferencesStorageFactory.create(
                builder.configModule, providesSharedPreferencesProvider));

    this.providesDownloaderProvider =
        DoubleCheck.provider(ConfigModule_ProvidesDownloaderFactory.create(builder.configModule));

    // Not wrapped in DoubleCheck itself; it only holds the already memoized storage and downloader
    // providers.
    this.configurationManagerMembersInjector =
        ConfigurationManager_MembersInjector.create(
            providesSharedPreferencesStorageProvider, providesDownloaderProvider);
  }

  @Override
  public void inject(ConfigurationManager configurationManager) {
    configurationManagerMembersInjector.injectMembers(configurationManager);
  }

  public static final class Builder {
    private ConfigModule configModule;

    private Builder() {}

    public ConfigComponent build() {
      // A builder that was never given a module fails here with IllegalStateException instead of
      // later, at injection time.
      if (configModule == null) {
        throw new IllegalStateException(ConfigModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerConfigComponent(this);
    }

    public Builder configModule(ConfigModule configModule) {
      // Null is rejected at once, so build can only see a null module if this method was never
      // called.
      this.configModule = Preconditions.checkNotNull(configModule);
      return this;
    }
  }
}
