/*
 * Adapts ConfigModule's SharedPreferences method to Dagger's Factory interface; each get call asks
 * the module again, so sharing one instance depends on the caller wrapping this factory, as
 * DaggerConfigComponent does with DoubleCheck.
 */
package com.dalvito.android.cfgmgr.injection;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConfigModule_ProvidesSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final ConfigModule module;

  public ConfigModule_ProvidesSharedPreferencesFactory(ConfigModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    return Preconditions.checkNotNull(
        module.providesSharedPreferences(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharedPreferences> create(ConfigModule module) {
    return new ConfigModule_ProvidesSharedPreferencesFactory(module);
  }

  /** Proxies {@link ConfigModule#providesSharedPreferences()}. */
  public static SharedPreferences proxyProvidesSharedPreferences(ConfigModule instance) {
    // Unlike get, this static proxy passes the module's result through without a null check.
    return instance.providesSharedPreferences();
  }
}
