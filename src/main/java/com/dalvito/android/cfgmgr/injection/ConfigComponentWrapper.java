package com.dalvito.android.cfgmgr.injection;

import android.app.Application;

/**
 * Holds the one ConfigComponent of the application. A component is built for the given
 * application, and again when another application instance asks.
 */
public final class ConfigComponentWrapper {

    private static ConfigComponent component;
    private static Application componentApplication;

    private ConfigComponentWrapper() {
    }

    public static synchronized ConfigComponent getComponent(Application application) {
        if (component == null || componentApplication != application) {
            component = DaggerConfigComponent.builder().configModule(new ConfigModule(application)).build();
            componentApplication = application;
        }
        return component;
    }
}
