package com.dalvito.android.cfgmgr.model;

/**
 * A feature the app decodes with its own Feature subclass, added to a loaded configuration.
 */
public class AdditionalFeature {

    private final String key;
    private final Class featureClass;

    public AdditionalFeature(String key, Class featureClass) {
        this.key = key;
        this.featureClass = featureClass;
    }

    public String getKey() {
        return key;
    }

    public Class getFeatureClass() {
        return featureClass;
    }
}
