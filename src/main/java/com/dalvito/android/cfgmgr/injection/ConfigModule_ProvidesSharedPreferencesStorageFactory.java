/*
 * Builds the Storage binding from ConfigModule, feeding it SharedPreferences taken from an
 * injected provider. get first pulls preferences from that provider and then hands them to the
 * module, so producing a Storage always requires the preferences binding as well; a null Storage
 * is rejected with a NullPointerException.
 */
package com.dalvito.android.cfgmgr.injection;

import android.content.SharedPreferences;

import com.dalvito.android.cfgmgr.storage.Storage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConfigModule_ProvidesSharedPreferencesStorageFactory implements Factory<Storage> {
  private final ConfigModule module;

  /**
   * Read on each get call, not at construction; whether every Storage sees the same preferences
   * object depends on the provider passed in.
   */
  private final Provider<SharedPreferences> preferencesProvider;

  public ConfigModule_ProvidesSharedPreferencesStorageFactory(
      ConfigModule module, Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public Storage get() {
    return Preconditions.checkNotNull(
        module.providesSharedPreferencesStorage(preferencesProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Storage> create(
      ConfigModule module, Provider<SharedPreferences> preferencesProvider) {
    return new ConfigModule_ProvidesSharedPreferencesStorageFactory(module, preferencesProvider);
  }

  /**
   * Proxies {@link ConfigModule#providesSharedPreferencesStorage(SharedPreferences)}.
   */
  public static Storage proxyProvidesSharedPreferencesStorage(
      ConfigModule instance, SharedPreferences preferences) {
    return instance.providesSharedPreferencesStorage(preferences);
  }
}
