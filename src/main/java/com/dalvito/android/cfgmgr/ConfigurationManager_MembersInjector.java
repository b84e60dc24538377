/*
 * Fills the two injected fields of a ConfigurationManager, storage and downloader, by asking the
 * matching Provider for a value. The constructor only keeps the two providers, and injectMembers
 * pulls from both on each call. The two static helpers each set a single field from a provider
 * passed in at the call site.
 */
package com.dalvito.android.cfgmgr;

import com.dalvito.android.cfgmgr.service.Downloader;
import com.dalvito.android.cfgmgr.storage.Storage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConfigurationManager_MembersInjector implements MembersInjector<ConfigurationManager> {
  private final Provider<Storage> storageProvider;

  private final Provider<Downloader> downloaderProvider;

  public ConfigurationManager_MembersInjector(Provider<Storage> storageProvider, Provider<Downloader> downloaderProvider) {
    this.storageProvider = storageProvider;
    this.downloaderProvider = downloaderProvider;
  }

  public static MembersInjector<ConfigurationManager> create(Provider<Storage> storageProvider, Provider<Downloader> downloaderProvider) {
    return new ConfigurationManager_MembersInjector(storageProvider, downloaderProvider);
  }

  @Override
  public void injectMembers(ConfigurationManager instance) {
    // Rejects null before any provider is called, so neither provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Storage is set before downloader, so if the downloader provider throws, the instance keeps
    // its new storage but no downloader.
    instance.storage = storageProvider.get();
    instance.downloader = downloaderProvider.get();
  }

  public static void injectStorage(ConfigurationManager instance, Provider<Storage> storageProvider) {
    instance.storage = storageProvider.get();
  }

  public static void injectDownloader(ConfigurationManager instance, Provider<Downloader> downloaderProvider) {
    instance.downloader = downloaderProvider.get();
  }
}
