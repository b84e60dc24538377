/*
 * Exposes ConfigModule's Downloader method as a Dagger Factory, so a component can ask for a
 * Downloader through a Provider; each get call asks the module again and rejects a null result.
 */
package com.dalvito.android.cfgmgr.injection;

import com.dalvito.android.cfgmgr.service.Downloader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConfigModule_ProvidesDownloaderFactory implements Factory<Downloader> {
  private final ConfigModule module;

  public ConfigModule_ProvidesDownloaderFactory(ConfigModule module) {
    this.module = module;
  }

  @Override
  public Downloader get() {
    // Preconditions.checkNotNull throws a NullPointerException with this message if the module
    // returns null.
    return Preconditions.checkNotNull(
        module.providesDownloader(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Downloader> create(ConfigModule module) {
    return new ConfigModule_ProvidesDownloaderFactory(module);
  }

  /** Proxies {@link ConfigModule#providesDownloader()}. */
  public static Downloader proxyProvidesDownloader(ConfigModule instance) {
    return instance.providesDownloader();
  }
}
